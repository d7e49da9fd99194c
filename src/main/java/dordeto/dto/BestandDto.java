/*
 * A stock row as a Lombok bean: @Getter and @Setter generate the accessors, so lager_id is reached
 * as getLager_id; every value except idBestand is a string.
 */
package dordeto.dto;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class BestandDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private int idBestand;
	private String createdt;
	private String createtime;
	private String updatedt;
	private String updatetime;
	private String artikelid;
	private String artikelname;
	private String artikelnummer;
	private String summe;
	private String preis;
	private String faktor;
	private String einheit;
	private String lager_id;
	private String lagername;
	private String lagerort;
}
