/*
 * Serializable invoice line whose getters and setters Lombok generates; preis, faktor and summe
 * start as zero amounts, so a new line never holds null amounts.
 */
package dordeto.dto;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class RechnungspositionDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private int idRechnung;
	private String name;
	private String kennung;
	private TmBetrag preis = new TmBetrag();
	private String einheit;
	private TmBetrag faktor = new TmBetrag();
	private TmBetrag summe = new TmBetrag();
}
