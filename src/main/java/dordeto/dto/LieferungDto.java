/*
 * A delivery header with own address, supplier copy, amounts, payment and footer fields, every
 * value a string except idLieferung; Lombok generates the accessors.
 */
package dordeto.dto;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class LieferungDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private int idLieferung;
	private String createdt;
	private String createtime;
	private String updatedt;
	private String updatetime;
	private String lieferungsart;
	private String nummer;
	private String externenummer;
	private String lieferdatum;
	private String zahlungsstatus;
	private String zahlenbis;
	private String bezahltam;
	private String logoname;
	private String logopfad;
	private String meineadrbez;
	/**
	 * Ten own-address lines numbered from 0, like rHzeile0 to rHzeile9 in the invoices.
	 */
	private String meineadr0;
	private String meineadr1;
	private String meineadr2;
	private String meineadr3;
	private String meineadr4;
	private String meineadr5;
	private String meineadr6;
	private String meineadr7;
	private String meineadr8;
	private String meineadr9;
	private String internenotiz;
	private String status;
	/**
	 * The liefenranten prefix stands as spelled, so accessors read getLiefenrantennr and so on;
	 * lieferantenname alone uses the other spelling and is what MainFrame shows.
	 */
	private String liefenrantennr;
	private String lieferantenname;
	private String liefenrantenadr1;
	private String liefenrantenadr2;
	private String liefenrantenadr3;
	private String liefenrantenadr4;
	private String liefenrantenadr5;
	private String liefenrantenadr6;
	private String liefenrantenadr7;
	private String liefenrantenanrede;
	private String liefenrantenname1;
	private String liefenrantenname2;
	private String liefenrantenname3;
	private String liefenrantentel;
	private String liefenrantenmail;
	private String textvorlagebez;
	private String textvorlagetxt1;
	private String textvorlagetxt2;
	/**
	 * netto and brutto are plain strings here, not TmBetrag as in RechnungDto, so MainFrame prints
	 * them as stored.
	 */
	private String netto;
	private String brutto;
	private String zahlungsmethode;
	private String verwendungszweck;
	private String geldkonto;
	private String footerbez;
	/**
	 * footercolanz is a string, while DokumentDto and RechnungDto hold footerColAnz as int.
	 */
	private String footercolanz;
	private String footercol1;
	private String footercol2;
	private String footercol3;
	private String footercol4;
	private String erhaltenInLager;
}
