/*
 * A customer record with address, contact and bank fields as strings; Lombok generates the
 * accessors, and MainFrame shows kundennr, empfaenger1, plz and ort.
 */
package dordeto.dto;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class KundeDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private int idKunde;
	private String kundennr;
	private String empfaenger1;
	private String empfaenger2;
	private String strasse;
	private String plz;
	private String ort;
	private String land;
	private String kundenAnrede;
	private String kundenAnsprechpartner;
	private String kundenMail;
	private String kundenTelefon;
	private String notiz;
	private String bankInhaber;
	private String bankIBAN;
	private String bankBIC;
	private String bankBankname;
}
