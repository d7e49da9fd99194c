/*
 * An invoice with header, customer copy, amounts, payment and footer fields, as a Lombok bean;
 * MainFrame lists it, exports it as XRechnung or ZUGFeRD and names the XRechnung file from the
 * cleaned number.
 */
package dordeto.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class RechnungDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private int idRechnung;
	private String rechnungsBezeichnung;
	private String rechnungsNummer;
	private String rechnungsDatum;
	private String rechnungsLeistungAb;
	private String rechnungsLeistungBis;
	private String rechnungsZahlungsstatus;
	private String rechnungsZahlenBis;
	private String rechnungsZahlvorschlag;
	private String rechnungsBezahltam;
	private String logoName;
	private String logoPfad;
	private String rechnungsInternenotiz;
	private String rh;
	private String rHzeile0;
	private String rHzeile1;
	private String rHzeile2;
	private String rHzeile3;
	private String rHzeile4;
	private String rHzeile5;
	private String rHzeile6;
	private String rHzeile7;
	private String rHzeile8;
	private String rHzeile9;
	private String kundennummer;
	private String kundenName1;
	private String kundenName2;
	private String kundenStrasse;
	private String kundenPlz;
	private String kundenOrt;
	private String kundenLand;
	private String kundenAnrede;
	private String kundenAnsprechpartner;
	private String kundenMail;
	private String kundenTelefon;
	private String vorlage;
	private String vorlageText1;
	private String vorlageText2;
	/**
	 * The four amounts start as empty TmBetrag objects, so a fresh instance has no null amount; an
	 * instance read back through Java serialization takes the values stored in the stream instead.
	 */
	private TmBetrag betragNetto = new TmBetrag();
	private TmBetrag betragMwstSatz = new TmBetrag();
	private TmBetrag betragMwst = new TmBetrag();
	private TmBetrag betragBrutto = new TmBetrag();
	private String zahlungsmethode;
	private String zahlungsmethodeMitBankdaten;
	private String bankdaten;
	private String bankdatenInhaber;
	private String bankdatenKonto;
	private String bankdatenBlz;
	private String bankdatenBank;
	private String verwendungszweck;
	private String geldkonto;
	private String footer;
	private int footerColAnz;
	private String footerCol1;
	private String footerCol2;
	private String footerCol3;
	private String footerCol4;
	private String postversendet;
	/**
	 * Raw list of positions, empty at first; its element type is not fixed by the declaration.
	 */
	private List rechnungsPositionen = new ArrayList<>();

	/** die Rechnungsnummer nur mit ihren Buchstaben und Ziffern, z.B. "RE-2024/001" gibt "RE2024001". */
	public String getRechnungsNummerOhneSonderzeichen() {
		// \p{L} keeps letters of any script and \p{Nd} decimal digits; everything else, spaces
		// included, is dropped, so "Nr. Ä 7" gives "NrÄ7". A null number throws
		// NullPointerException.
		return rechnungsNummer.replaceAll("[^\\p{L}\\p{Nd}]", "");
	}
}
