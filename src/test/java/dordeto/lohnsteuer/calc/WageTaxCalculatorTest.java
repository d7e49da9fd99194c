package dordeto.lohnsteuer.calc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Properties;

import org.junit.jupiter.api.Test;

import dordeto.ErrorReporter;

/** Lohnsteuer 2024; gesetzlich versichert, Zusatzbeitrag 1,7 %, keine Kinder. */
class WageTaxCalculatorTest {

	private static TaxResult rechne(int zeitraum, long lohnCent, int steuerklasse) {
		return rechne(eingabe(zeitraum, lohnCent, steuerklasse));
	}

	private static TaxInput eingabe(int zeitraum, long lohnCent, int steuerklasse) {
		TaxInput in = new TaxInput();
		// Period 1 is a year, 2 a month, 3 a week, 4 a day.
		in.period = zeitraum;
		in.wage = lohnCent;
		in.taxClass = steuerklasse;
		// The rate is given in percent, as in the class comment.
		in.healthExtraRate = 1.7;
		// Factor 1.0 leaves the annual tax unscaled, as monatslohnKlasse1 shows.
		// faktorverfahrenKlasse4 overrides it.
		in.factor = 1.0;
		return in;
	}

	private static TaxResult rechne(TaxInput in) {
		return new WageTaxCalculator(new ErrorReporter(new Properties()), in).calculate();
	}

	private static long steuer(int zeitraum, long lohnCent, long freibetrag, long hinzurechnung) {
		TaxInput in = eingabe(zeitraum, lohnCent, 1);
		in.allowance = freibetrag;
		in.addition = hinzurechnung;
		return rechne(in).wageTax;
	}

	/*
	 * 3000,00 im Monat, Jahr 36000; Freibetraege 1230 + 36 = 1266.
	 * Vorsorge: Rente 36000 * 0,093 = 3348,00; KV/PV 36000 * (0,0785 + 0,017) = 3438,00
	 * -> aufgerundet 6786 (> 3348 + 1900). zvE 27948; y = (27948 - 17005) / 10000 = 1,0943;
	 * (181,19 y + 2397) y + 1025,38 = 3865,39 -> 3865 -> 386500 / 12 -> 32208 Cent.
	 * 3865 <= Freigrenze 18130: kein Soli.
	 */
	@Test
	void monatslohnKlasse1() {
		TaxResult r = rechne(2, 300000, 1);
		assertEquals(32208, r.wageTax);
		assertEquals(0, r.solidarity);
	}

	/* Dasselbe Jahr 36000 als Woche (70000 * 360 / 700), Tag (10000 * 360) und Jahr: 3865 Euro Steuer. */
	@Test
	void lohnzahlungszeitraumWocheTagJahr() {
		// 386500 × 7 / 360 = 7515.27, truncated to 7515 cents.
		assertEquals(7515, rechne(3, 70000, 1).wageTax); // 386500 * 7 / 360
		assertEquals(1073, rechne(4, 10000, 1).wageTax); // 386500 / 360
		assertEquals(386500, rechne(1, 3600000, 1).wageTax);
	}

	/*
	 * 8000,00: Jahr 96000; Rente auf 90600: 8425,80; KV/PV auf 62100: 5930,55 -> 14357.
	 * zvE 96000 - 1266 - 14357 = 80377; 0,42 * 80377 - 10602,13 = 23156,21 -> 23156 -> 192966 Cent.
	 * Soli min(5,5 % = 1273,58; 11,9 % von 5026 = 598,09) -> 59809 / 12 -> 4984 Cent.
	 * 12000,00: Jahr 144000; Vorsorge wieder 14357; zvE 128377; 0,42 * 128377 - 10602,13 -> 43316
	 * -> 360966 Cent. Soli min(5,5 % = 2382,38; 11,9 % von 25186 = 2997,13) -> 238238 / 12 -> 19853.
	 */
	@Test
	void soliGleitzoneUndVollerSatz() {
		TaxResult gleitzone = rechne(2, 800000, 1);
		assertEquals(192966, gleitzone.wageTax);
		assertEquals(4984, gleitzone.solidarity);
		TaxResult voll = rechne(2, 1200000, 1);
		assertEquals(360966, voll.wageTax);
		assertEquals(19853, voll.solidarity);
	}

	/*
	 * Klasse 3, 12000,00: Pauschale 8425,80 + 3000 -> 11426 < 14357, zvE 128377 / 2 -> 64188;
	 * y = 4,7183; (181,19 y + 2397) y + 1025,38 = 16368,86 -> 16368, mal 2 = 32736 -> 272800 Cent.
	 * 32736 <= 18130 * 2: kein Soli.
	 */
	@Test
	void klasse3SplittingMitDoppelterFreigrenze() {
		TaxResult r = rechne(2, 1200000, 3);
		assertEquals(272800, r.wageTax);
		assertEquals(0, r.solidarity);
	}

	/* Freibetrag und Hinzurechnung je Monat bzw. Tag zaehlen wie ihr 12- bzw. 360-faches im Jahr. */
	@Test
	void freibetragUndHinzurechnungJeMonatUndTag() {
		// A monthly 50000 cents counts as 600000 a year. A daily 1000 cents counts as 360000 a
		// year.
		assertEquals(steuer(1, 3600000, 600000, 120000) / 12, steuer(2, 300000, 50000, 10000));
		assertEquals(steuer(1, 3600000, 360000, 72000) / 360, steuer(4, 10000, 1000, 200));
	}

	/* Faktorverfahren, Klasse 4: Jahressteuer mal 0,8, auf volle Euro abgerundet. */
	@Test
	void faktorverfahrenKlasse4() {
		TaxInput in = eingabe(1, 4500000, 4);
		in.factor = 0.8;
		// Whole euros × 8 / 10, truncated, back to cents. The factor result must match exactly.
		assertEquals(rechne(1, 4500000, 4).wageTax / 100 * 8 / 10 * 100, rechne(in).wageTax);
	}

	/* Ein Versorgungsbezug je Monat oder Tag wird wie im Jahr als nicht umgesetzt gemeldet, nicht still weggelassen. */
	@Test
	void versorgungsbezugJeMonatUndTagWirdGemeldet() {
		// Covers the month and the day, in addition to the yearly case.
		for (int zeitraum : new int[] { 2, 4 }) {
			TaxInput in = eingabe(zeitraum, 10000, 1);
			in.pension = 1000;
			// A null reporter turns the report into an exception naming MRE4.
			IllegalStateException e = assertThrows(IllegalStateException.class, () -> new WageTaxCalculator(null, in).calculate());
			assertTrue(e.getMessage().contains("MRE4"), e.getMessage());
		}
	}
}
