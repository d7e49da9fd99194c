package dordeto.dto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Geldbetrag in Euro und Cent. parseDouble uebernimmt den Wert genau, so dass auch ein Satz wie
 * 0,093 ein Faktor sein kann (66240 × 0,093 = 6160,32); Ergebnisse von multiplizieren und
 * dividieren werden kaufmaennisch auf den Cent gerundet, z.B. 28 × 20 / 100 ist 5,60.
 * toString liefert die Form, die die DAOs speichern ("1234,50"), toPunktstring die XML-Form
 * ("1234.50").
 */
public class TmBetrag implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private BigDecimal wert;

	public TmBetrag() {
		this(0, 0);
	}

	public TmBetrag(long euro) {
		this(euro, 0);
	}

	/** new TmBetrag(1, 25) ist 1,25. */
	public TmBetrag(long euro, long cent) {
		// cent is not limited to 0..99: (1, 150) gives 2,50 and (-1, 25) gives -0,75. euro * 100
		// must fit in a long.
		this(BigDecimal.valueOf(euro * 100 + cent, 2));
	}

	private TmBetrag(BigDecimal wert) {
		this.wert = wert;
	}

	private static TmBetrag gerundet(BigDecimal wert) {
		return new TmBetrag(wert.setScale(2, RoundingMode.HALF_UP));
	}

	public TmBetrag plus(TmBetrag other) {
		// Sums are not rounded. The scale becomes the larger of the two, so 0,093 + 1,00 stays
		// 1,093.
		return new TmBetrag(wert.add(other.wert));
	}

	public TmBetrag minus(TmBetrag other) {
		return new TmBetrag(wert.subtract(other.wert));
	}

	public TmBetrag multiplizieren(long faktor) {
		return gerundet(wert.multiply(BigDecimal.valueOf(faktor)));
	}

	public TmBetrag multiplizieren(double faktor) {
		// valueOf goes through the shortest decimal text of the double, so 0.093 counts as exactly
		// 0,093.
		return gerundet(wert.multiply(BigDecimal.valueOf(faktor)));
	}

	public TmBetrag multiplizieren(TmBetrag faktor) {
		return gerundet(wert.multiply(faktor.wert));
	}

	public TmBetrag dividieren(long divisor) {
		// Rounds to the cent inside the division, so 10 / 3 gives 3,33 instead of throwing.
		// Divisor 0 throws ArithmeticException.
		return gerundet(wert.divide(BigDecimal.valueOf(divisor), 2, RoundingMode.HALF_UP));
	}

	/** ganze Euro, abgerundet, z.B. 206,77 gibt 206. */
	public long abrunden() {
		// FLOOR goes toward minus infinity, so -1,50 gives -2. longValueExact throws beyond the
		// long range.
		return wert.setScale(0, RoundingMode.FLOOR).longValueExact();
	}

	/** ganze Euro, aufgerundet, z.B. 80,01 gibt 81. */
	public long aufrunden() {
		return wert.setScale(0, RoundingMode.CEILING).longValueExact();
	}

	public boolean istGroesse(TmBetrag other) {
		// compareTo ignores scale, so 1,5 and 1,50 count as equal here.
		return wert.compareTo(other.wert) > 0;
	}

	public boolean istKleiner(TmBetrag other) {
		return wert.compareTo(other.wert) < 0;
	}

	public boolean istGleich(TmBetrag other) {
		return wert.compareTo(other.wert) == 0;
	}

	@Override
	public TmBetrag clone() {
		// BigDecimal is immutable, so sharing it keeps the clone independent.
		return new TmBetrag(wert);
	}

	public long toCent() {
		// Rounds half up to whole cents: parseDouble(0.005) gives 1.
		return wert.movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValueExact();
	}

	public double toDouble() {
		return wert.doubleValue();
	}

	public BigDecimal toBigDecimal() {
		return wert.scale() < 2 ? wert.setScale(2) : wert;
	}

	/** der Euro-Teil, z.B. 80,50 gibt 80. */
	public long getEuro() {
		// longValue cuts toward zero, so -80,50 gives -80 and getCent gives -50.
		return wert.longValue();
	}

	/** der Cent-Teil, z.B. 80,50 gibt 50. */
	public long getCent() {
		return wert.movePointRight(2).longValue() - getEuro() * 100;
	}

	public void setEuro(long euro) {
		// Keeps the cents: 80,50 with setEuro(12) gives 12,50.
		wert = wert.subtract(BigDecimal.valueOf(getEuro())).add(BigDecimal.valueOf(euro));
	}

	public void setCent(long cent) {
		// Drops digits past the cent: 80,507 with setCent(5) gives 80,05.
		wert = BigDecimal.valueOf(getEuro() * 100 + cent, 2);
	}

	public String toPunktstring() {
		return wert.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	@Override
	public String toString() {
		return toPunktstring().replace('.', ',');
	}

	/** liest die gespeicherte Form zurueck; nicht lesbarer Text gibt 0. */
	public static TmBetrag parseDbToTmbetrag_OhneException(String text) {
		try {
			// Null, unreadable text or a thousands separator as in 1.234,50 lands in the catch and
			// gives 0,00.
			return gerundet(new BigDecimal(text.trim().replace(',', '.')));
		} catch (RuntimeException e) {
			return new TmBetrag();
		}
	}

	public static TmBetrag parseDouble(double wert) {
		// Not rounded, so the full value survives for use as a factor.
		return new TmBetrag(BigDecimal.valueOf(wert));
	}

	public static TmBetrag CentStringToTmBetrag(long cents) {
		// 12345 gives 123,45.
		return new TmBetrag(BigDecimal.valueOf(cents, 2));
	}
}
