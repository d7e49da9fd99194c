package dordeto.tax.calc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Properties;

import org.junit.jupiter.api.Test;

import dordeto.ErrorReporter;
import dordeto.dto.TmBetrag;

/** Lohnsteuer 2017; Monatslohn, gesetzlich versichert, Zusatzbeitrag 1,1 %, keine Kinder. */
class TaxCalculatorTest {

	private static TaxResult rechne(long lohnCent, int steuerklasse) {
		return rechne(eingabe(lohnCent, steuerklasse));
	}

	/**
	 * Base input for every case, matching the class doc: period 2 is a monthly wage, health
	 * surcharge rate 1.1 and an empty child allowance amount.
	 */
	private static TaxInput eingabe(long lohnCent, int steuerklasse) {
		TaxInput in = new TaxInput();
		in.period = 2;
		in.wage = lohnCent;
		in.taxClass = steuerklasse;
		in.healthRate = 1.1;
		in.childAllowances = new TmBetrag();
		return in;
	}

	private static TaxResult rechne(TaxInput in) {
		return new TaxCalculator(new ErrorReporter(new Properties()), in).calculate();
	}

	/*
	 * 3000,00 im Monat, Jahr 36000; Freibetraege 1000 + 36 = 1036.
	 * Vorsorge: Rente 36000 * 0,68 * 0,0935 = 2288,88,
	 * KV/PV 36000 * (0,081 + 0,01275) = 3375,00, zusammen aufgerundet 5664 (> 2288,88 + 1900).
	 * zvE 29300; y = (29300 - 13769) / 10000 = 1,5531; (223,76 y + 2397) y + 939,57 = 5202,09 -> 5202,
	 * 520200 / 12 = 43350 Cent. Soli min(5202 * 5,5 % = 286,11; 20 % von 4230) -> 28611 / 12 -> 2384.
	 */
	@Test
	void monatslohnKlasse1() {
		TaxResult r = rechne(300000, 1);
		assertEquals(43350, r.wageTax);
		assertEquals(2384, r.solidarity);
	}

	/*
	 * Klasse 3: Pauschale hoechstens 3000 (-> 5289 < 5664), zvE 29300 / 2 = 14650; y = 0,0881;
	 * (223,76 y + 2397) y + 939,57 = 1152,48 -> 1152, mal 2 = 2304 -> 230400 / 12 = 19200 Cent.
	 * Freigrenze 972 * 2 = 1944: min(126,72; 20 % von 360 = 72,00) -> 7200 / 12 = 600 Cent.
	 */
	@Test
	void klasse3SplittingMitDoppelterFreigrenze() {
		TaxResult r = rechne(300000, 3);
		assertEquals(19200, r.wageTax);
		assertEquals(600, r.solidarity);
	}

	/*
	 * 1400,00: Jahr 16800; Rente 11424 * 0,0935 -> 1068,14; KV/PV 1575,00 -> 2644 < Pauschale 2969.
	 * zvE 12795; y = (12795 - 8820) / 10000 = 0,3975; (1007,27 y + 1400) y = 715,65 -> 715 <= 972:
	 * kein Soli; 71500 / 12 -> 5958 Cent.
	 * 1500,00: Jahr 18000; Rente 12240 * 0,0935 = 1144,44; Pauschale 3045 > 2832; zvE 13919; y = 0,015;
	 * (223,76 y + 2397) y + 939,57 = 975,58 -> 975 -> 97500 / 12 = 8125 Cent;
	 * Soli min(53,625; 20 % von 3 = 0,60) -> 60 / 12 = 5 Cent.
	 */
	@Test
	void soliFreigrenzeUndZwanzigProzentGrenze() {
		TaxResult unter = rechne(140000, 1);
		assertEquals(5958, unter.wageTax);
		assertEquals(0, unter.solidarity);
		TaxResult knappDarueber = rechne(150000, 1);
		assertEquals(8125, knappDarueber.wageTax);
		assertEquals(5, knappDarueber.solidarity);
	}

	/*
	 * Wie monatslohnKlasse1, Jahr 36000 als Jahres-, Wochen- (700 * 360 / 7) und Tageslohn (100 * 360):
	 * Jahressteuer 5202 -> 520200 Cent im Jahr, 520200 * 7 / 360 -> 10115 je Woche, 520200 / 360 -> 1445 je Tag.
	 */
	@Test
	void jahresWochenUndTageslohn() {
		// Rows are {period, wage in cents, expected tax in cents}. Each wage is 36000 a year, so
		// every expected value comes from the same yearly tax of 5202.
		long[][] faelle = { { 1, 3600000, 520200 }, { 3, 70000, 10115 }, { 4, 10000, 1445 } };
		for (long[] f : faelle) {
			TaxInput in = eingabe(f[1], 1);
			// Replaces the monthly period that eingabe set.
			in.period = (int) f[0];
			assertEquals(f[2], rechne(in).wageTax);
		}
	}

	/*
	 * Freibetrag 100,00 im Monat: zvE 29300 - 1200 = 28100; y = 1,4331 -> 4834,26 -> 483400 / 12 -> 40283.
	 * Hinzurechnung 100,00 im Monat: zvE 30500; y = 1,6731 -> 5576,40 -> 557600 / 12 -> 46466.
	 */
	@Test
	void monatsfreibetragUndHinzurechnung() {
		TaxInput frei = eingabe(300000, 1);
		// Allowance and addition are monthly cents. 10000 a month counts as 1200 a year against
		// the taxable income.
		frei.allowance = 10000;
		assertEquals(40283, rechne(frei).wageTax);
		TaxInput hinzu = eingabe(300000, 1);
		hinzu.addition = 10000;
		assertEquals(46466, rechne(hinzu).wageTax);
	}

	/* Klasse 4 mit Faktor 0,8: 5202 * 0,8 = 4161,6 -> 4161 -> 416100 / 12 -> 34675 Cent. */
	@Test
	void faktorverfahren() {
		TaxInput in = eingabe(300000, 4);
		// The factor scales the yearly tax before it is cut to whole euros, so 4161.6 becomes
		// 4161.
		in.factor = 0.8;
		assertEquals(34675, rechne(in).wageTax);
	}
}
