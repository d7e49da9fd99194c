/*
 * One delivery position with article, price, quantity, unit, net, rate, tax and gross amounts and
 * store fields, all strings except the two int ids; Lombok generates the accessors.
 */
package dordeto.dto;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class LiefpositionDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private int idLiefposition;
	/**
	 * MainFrame prints this id first on each Lieferposition line.
	 */
	private int idLieferung;
	private String createdt;
	private String createtime;
	private String updatedt;
	private String updatetime;
	private String artikelid;
	private String artikelname;
	private String artikelnummer;
	private String nettobrutto;
	private String preis;
	private String faktor;
	private String einheit;
	private String betrNetto;
	private String betrSatz;
	private String betrUst;
	private String betrBrutto;
	private String erhaltenInLager;
	private String lager_id;
	private String lagername;
	private String lagerort;
}
