/*
 * Serializable record of one contract settlement with Lombok-generated getters and setters.
 * createTimestamp is held as a string, and netto and brutto stay null until set, unlike amounts
 * that start at zero.
 */
package dordeto.dto;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class VertragsabrechnungDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private int idAbrechnung;
	private String nummer;
	private String createTimestamp;
	private String vertragsid;
	private String vertragsnummer;
	private String vertragsart;
	private String ab;
	private String bis;
	private TmBetrag netto;
	private TmBetrag brutto;
	private String kundenNummer;
	private String kundenName;
	private String rechnungsnummer;
	private boolean mailVerschickt;
	private boolean sepaErstellt;
}
