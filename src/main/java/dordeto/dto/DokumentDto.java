/*
 * A document header with its positions, as a Lombok bean with the same customer, header-line and
 * footer fields as RechnungDto.
 */
package dordeto.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DokumentDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private int idDokument;
	private String docArt;
	private String rechnungsart;
	private String status;
	private String docNummer;
	private String betreff;
	private String datum;
	private String logoName;
	private String logoPfad;
	private String internenotiz;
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
	 * Unlike in RechnungDto, the four TmBetrag amounts start as null until set.
	 */
	private TmBetrag betragNetto;
	private TmBetrag betragMwstSatz;
	private TmBetrag betragMwst;
	private TmBetrag betragBrutto;
	private String footer;
	private int footerColAnz;
	private String footerCol1;
	private String footerCol2;
	private String footerCol3;
	private String footerCol4;
	/**
	 * Raw list; MainFrame casts its elements to RechnungspositionDto, so other element types fail
	 * there with ClassCastException.
	 */
	private List rechnungsPositionen = new ArrayList<>();
}
