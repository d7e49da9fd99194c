/*
 * Serializable direct-debit record for a contract with Lombok-generated getters and setters.
 * Holder, IBAN, BIC, bank and mandate are plain strings, betrag stays null until set, and the flag
 * generiert starts false.
 */
package dordeto.dto;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class VertragslastschriftDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private int idLatschrift;
	private String nummer;
	private String createTimestamp;
	private String vertragsnummer;
	private String abrechnungsnummer;
	private String rechnungsnummer;
	private String mandant;
	private String inhaber;
	private String iban;
	private String bic;
	private String bank;
	private TmBetrag betrag;
	private String waehrung;
	private String sequenz;
	private String dtSignatur;
	private String verwendungszweck;
	private boolean generiert;
	private String dateiName;
}
