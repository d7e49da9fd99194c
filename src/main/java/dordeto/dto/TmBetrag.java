package dordeto.dto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Geldbetrag in Euro und Cent, intern als ganze Cent gehalten. Ergebnisse von Multiplikation und
 * Division werden kaufmaennisch auf den Cent gerundet, z.B. 28 × 20 / 100 ist 5,60.
 * toString liefert die Form, die die DAOs speichern ("1234,50"), toPunktstring die XML-Form
 * ("1234.50").
 */
public class TmBetrag implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private long cents;

	public TmBetrag() {
	}

	public TmBetrag(long euro) {
		this.cents = euro * 100;
	}

	/** new TmBetrag(1, 25) ist 1,25. */
	public TmBetrag(long euro, long cent) {
		this.cents = euro * 100 + cent;
	}

	private static TmBetrag ofCents(long cents) {
		TmBetrag betrag = new TmBetrag();
		betrag.cents = cents;
		return betrag;
	}

	private static TmBetrag ofDecimal(BigDecimal euro) {
		return ofCents(euro.movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValueExact());
	}

	public TmBetrag plus(TmBetrag other) {
		return ofCents(cents + other.cents);
	}

	public TmBetrag minus(TmBetrag other) {
		return ofCents(cents - other.cents);
	}

	public TmBetrag multiplizieren(long faktor) {
		return ofCents(cents * faktor);
	}

	public TmBetrag multiplizieren(double faktor) {
		return ofDecimal(toBigDecimal().multiply(BigDecimal.valueOf(faktor)));
	}

	public TmBetrag multiplizieren(TmBetrag faktor) {
		return ofDecimal(toBigDecimal().multiply(faktor.toBigDecimal()));
	}

	public TmBetrag dividieren(long divisor) {
		return ofDecimal(toBigDecimal().divide(BigDecimal.valueOf(divisor), 2, RoundingMode.HALF_UP));
	}

	/** ganze Euro, abgerundet, z.B. 206,77 gibt 206. */
	public long abrunden() {
		return Math.floorDiv(cents, 100);
	}

	/** ganze Euro, aufgerundet, z.B. 80,01 gibt 81. */
	public long aufrunden() {
		return -Math.floorDiv(-cents, 100);
	}

	public boolean istGroesse(TmBetrag other) {
		return cents > other.cents;
	}

	public boolean istKleiner(TmBetrag other) {
		return cents < other.cents;
	}

	public boolean istGleich(TmBetrag other) {
		return cents == other.cents;
	}

	@Override
	public TmBetrag clone() {
		return ofCents(cents);
	}

	public long toCent() {
		return cents;
	}

	public double toDouble() {
		return cents / 100.0;
	}

	public BigDecimal toBigDecimal() {
		return BigDecimal.valueOf(cents, 2);
	}

	public long getEuro() {
		return cents / 100;
	}

	public long getCent() {
		return cents % 100;
	}

	public void setEuro(long euro) {
		cents = euro * 100 + getCent();
	}

	public void setCent(long cent) {
		cents = getEuro() * 100 + cent;
	}

	public String toPunktstring() {
		return toBigDecimal().toPlainString();
	}

	@Override
	public String toString() {
		return toPunktstring().replace('.', ',');
	}

	/** liest die gespeicherte Form zurueck; nicht lesbarer Text gibt 0. */
	public static TmBetrag parseDbToTmbetrag_OhneException(String text) {
		try {
			return ofDecimal(new BigDecimal(text.trim().replace(',', '.')));
		} catch (RuntimeException e) {
			return new TmBetrag();
		}
	}

	public static TmBetrag parseDouble(double wert) {
		return ofDecimal(BigDecimal.valueOf(wert));
	}

	public static TmBetrag CentStringToTmBetrag(long cents) {
		return ofCents(cents);
	}
}
