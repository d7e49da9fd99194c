package dordeto.tax.calc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Properties;

import org.junit.jupiter.api.Test;

import dordeto.ErrorReporter;
import dordeto.dto.TmBetrag;

/** Lohnsteuer 2017; Monatslohn, gesetzlich versichert, Zusatzbeitrag 1,1 %, keine Kinder. */
class TaxCalculatorTest {

	private static TaxResult rechne(long lohnCent, int steuerklasse) {
		TaxInput in = new TaxInput();
		in.period = 2;
		in.wage = lohnCent;
		in.taxClass = steuerklasse;
		in.healthSurcharge = 1.1;
		in.childAllowances = new TmBetrag();
		return new TaxCalculator(new ErrorReporter(new Properties()), in).calculate();
	}

	/*
	 * 3000,00 im Monat, Jahr 36000; Freibetraege 1000 + 36 = 1036.
	 * Vorsorge: Rente 36000 * 0,68 * 0,09 (parseDouble rundet 0,0935 auf den Cent) = 2203,20,
	 * KV/PV 36000 * (0,081 + 0,01275) = 3375,00, zusammen aufgerundet 5579 (> 2203,20 + 1900).
	 * zvE 29385; y = (29385 - 13769) / 10000 = 1,5616; (223,76 y + 2397) y + 939,57 = 5228,39 -> 5228,
	 * 522800 / 12 -> 43566 Cent. Soli min(5228 * 5,5 % = 287,54; 20 % von 4256) -> 28754 / 12 -> 2396.
	 */
	@Test
	void monatslohnKlasse1() {
		TaxResult r = rechne(300000, 1);
		assertEquals(43566, r.wageTax);
		assertEquals(2396, r.solidarity);
	}

	/*
	 * Klasse 3: Pauschale hoechstens 3000 (-> 5204 < 5579), zvE 29385 / 2 -> 14692; y = 0,0923;
	 * (223,76 y + 2397) y + 939,57 = 1162,72 -> 1162, mal 2 = 2324 -> 232400 / 12 -> 19366 Cent.
	 * Freigrenze 972 * 2 = 1944: min(127,82; 20 % von 380 = 76,00) -> 7600 / 12 -> 633 Cent.
	 */
	@Test
	void klasse3SplittingMitDoppelterFreigrenze() {
		TaxResult r = rechne(300000, 3);
		assertEquals(19366, r.wageTax);
		assertEquals(633, r.solidarity);
	}

	/*
	 * 1400,00: Jahr 16800; Rente 11424 * 0,09 = 1028,16; KV/PV 1575,00 -> 2604 < Pauschale 2929.
	 * zvE 12835; y = (12835 - 8820) / 10000 = 0,4015; (1007,26 y + 1400) y = 724,47 -> 724 <= 972:
	 * kein Soli; 72400 / 12 -> 6033 Cent.
	 * 1500,00: Jahr 18000; Rente 1101,60; Pauschale 3002 > 2790; zvE 13962; y = 0,0193;
	 * (223,76 y + 2397) y + 939,57 = 985,92 -> 985 -> 98500 / 12 -> 8208 Cent;
	 * Soli min(54,18; 20 % von 13 = 2,60) -> 260 / 12 -> 21 Cent.
	 */
	@Test
	void soliFreigrenzeUndZwanzigProzentGrenze() {
		TaxResult unter = rechne(140000, 1);
		assertEquals(6033, unter.wageTax);
		assertEquals(0, unter.solidarity);
		TaxResult knappDarueber = rechne(150000, 1);
		assertEquals(8208, knappDarueber.wageTax);
		assertEquals(21, knappDarueber.solidarity);
	}
}
