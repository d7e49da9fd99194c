/*
 * A supplier record, all text except the int id; Lombok generates the accessors.
 */
package dordeto.dto;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class LieferantDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private int idLieferant;
	private String createdt;
	private String createtime;
	private String updatedt;
	private String updatetime;
	private String nummer;
	private String anrede;
	private String name1;
	private String name2;
	private String name3;
	private String lieferantenname;
	private String steuernummer;
	private String internenotiz;
	private String lieferantengruppe;
	private String status;
	private String kommentar;
	/**
	 * adr_1 to adr_7 keep their underscores in the generated accessors, e.g. getAdr_1.
	 */
	private String adr_1;
	private String adr_2;
	private String adr_3;
	private String adr_4;
	private String adr_5;
	private String adr_6;
	private String adr_7;
	private String tel;
	private String mail;
}
