package dordeto.tax.calc2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Properties;

import org.junit.jupiter.api.Test;

import dordeto.ErrorReporter;
import dordeto.tax.calc.TaxInput;
import dordeto.tax.calc.TaxResult;

/** Lohnsteuer 2026; gesetzlich versichert, Zusatzbeitrag 2,9 %, keine Kinder. */
class IncomeTaxCalculatorTest {

	private static TaxResult rechne(int zeitraum, long lohnCent, int steuerklasse) {
		return rechne(eingabe(zeitraum, lohnCent, steuerklasse));
	}

	private static TaxInput eingabe(int zeitraum, long lohnCent, int steuerklasse) {
		TaxInput in = new TaxInput();
		in.period = zeitraum;
		in.wage = lohnCent;
		in.taxClass = steuerklasse;
		in.healthRate = 2.9;
		// Factor 1.0 leaves the yearly tax unchanged. Only faktorverfahrenKlasse4 sets a different
		// one.
		in.factor = 1.0;
		return in;
	}

	private static TaxResult rechne(TaxInput in) {
		return new IncomeTaxCalculator(new ErrorReporter(new Properties()), in).calculate();
	}

	/**
	 * Runs class 1 with allowance and addition given per period, and returns the period tax in
	 * cents.
	 */
	private static long steuer(int zeitraum, long lohnCent, long freibetrag, long hinzurechnung) {
		TaxInput in = eingabe(zeitraum, lohnCent, 1);
		in.allowance = freibetrag;
		in.addition = hinzurechnung;
		return rechne(in).wageTax;
	}

	/*
	 * 3000,00 im Monat, Jahr 36000; Freibetraege 1230 + 36 = 1266.
	 * Vorsorge: Rente 36000 * 0,093 = 3348,00; KV/PV 36000 * (0,0845 + 0,018) = 3690,00
	 * -> aufgerundet 7038 (> 3348 + min(468 + 3690; 1900)). zvE 27696;
	 * y = (27696 - 17799) / 10000 = 0,9897; (173,10 y + 2397) y + 1034,87 = 3576,73 -> 3576
	 * -> 357600 / 12 = 29800 Cent. 3576 <= Freigrenze 20350: kein Soli.
	 */
	@Test
	void monatslohnKlasse1() {
		TaxResult r = rechne(2, 300000, 1);
		assertEquals(29800, r.wageTax);
		assertEquals(0, r.solidarity);
	}

	/* Dasselbe Jahr 36000 als Woche (70000 * 360 / 700), Tag (10000 * 360) und Jahr: 3576 Euro Steuer. */
	@Test
	void lohnzahlungszeitraumWocheTagJahr() {
		// Period shares are truncated to whole cents: 6953.33 gives 6953 and 993.33 gives 993.
		assertEquals(6953, rechne(3, 70000, 1).wageTax); // 357600 * 7 / 360
		assertEquals(993, rechne(4, 10000, 1).wageTax); // 357600 / 360
		assertEquals(357600, rechne(1, 3600000, 1).wageTax);
	}

	/*
	 * 8000,00: Jahr 96000; Rente 8928,00; KV/PV auf 69750: 7149,37 -> 16078. zvE 78656;
	 * 0,42 * 78656 - 11135,63 = 21899,89 -> 21899 -> 182491 Cent.
	 * Soli min(5,5 % = 1204,44; 11,9 % von 1549 = 184,33) -> 18433 / 12 -> 1536 Cent.
	 * 12000,00: Jahr 144000; Rente auf 101400: 9430,20; + 7149,37 -> 16580; zvE 126154;
	 * 0,42 * 126154 - 11135,63 -> 41849 -> 348741 Cent.
	 * Soli min(5,5 % = 2301,69; 11,9 % von 21499 = 2558,38) -> 230169 / 12 -> 19180 Cent.
	 */
	@Test
	void soliGleitzoneUndVollerSatz() {
		TaxResult gleitzone = rechne(2, 800000, 1);
		assertEquals(182491, gleitzone.wageTax);
		assertEquals(1536, gleitzone.solidarity);
		TaxResult voll = rechne(2, 1200000, 1);
		assertEquals(348741, voll.wageTax);
		assertEquals(19180, voll.solidarity);
	}

	/*
	 * Klasse 3, 12000,00: Vorsorge 16580 wie Klasse 1, zvE 126154 / 2 = 63077; y = 4,5278;
	 * (173,10 y + 2397) y + 1034,87 = 15436,72 -> 15436, mal 2 = 30872 -> 257266 Cent.
	 * 30872 <= 20350 * 2: kein Soli.
	 */
	@Test
	void klasse3SplittingMitDoppelterFreigrenze() {
		TaxResult r = rechne(2, 1200000, 3);
		assertEquals(257266, r.wageTax);
		assertEquals(0, r.solidarity);
	}

	/* Freibetrag und Hinzurechnung je Monat bzw. Tag zaehlen wie ihr 12- bzw. 360-faches im Jahr. */
	@Test
	void freibetragUndHinzurechnungJeMonatUndTag() {
		// The yearly amounts are 12 or 360 times the period amounts, for example 600000 = 12 *
		// 50000 and 72000 = 360 * 200. The yearly tax is split with truncating integer division.
		assertEquals(steuer(1, 3600000, 600000, 120000) / 12, steuer(2, 300000, 50000, 10000));
		assertEquals(steuer(1, 3600000, 360000, 72000) / 360, steuer(4, 10000, 1000, 200));
	}

	/* Faktorverfahren, Klasse 4: Jahressteuer mal 0,8, auf volle Euro abgerundet. */
	@Test
	void faktorverfahrenKlasse4() {
		TaxInput in = eingabe(1, 4500000, 4);
		in.factor = 0.8;
		// The expected value turns cents into whole euros, multiplies by 8 before dividing by 10
		// so truncation happens only once, then turns the result back into cents.
		assertEquals(rechne(1, 4500000, 4).wageTax / 100 * 8 / 10 * 100, rechne(in).wageTax);
	}

	/* Ein Versorgungsbezug je Monat oder Tag wird wie im Jahr als nicht umgesetzt gemeldet, nicht still weggelassen. */
	@Test
	void versorgungsbezugJeMonatUndTagWirdGemeldet() {
		for (int zeitraum : new int[] { 2, 4 }) {
			TaxInput in = eingabe(zeitraum, 10000, 1);
			in.pension = 1000;
			// With a null reporter, the unsupported pension input must surface as an
			// IllegalStateException naming MRE4.
			IllegalStateException e = assertThrows(IllegalStateException.class, () -> new IncomeTaxCalculator(null, in).calculate());
			assertTrue(e.getMessage().contains("MRE4"), e.getMessage());
		}
	}
}
