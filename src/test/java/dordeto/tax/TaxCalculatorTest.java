package dordeto.tax;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Properties;

import org.junit.jupiter.api.Test;

import dordeto.ErrorReporter;
import dordeto.dto.TmBetrag;
import dordeto.tax.wage.TaxInput;
import dordeto.tax.wage.TaxResult;

/** Lohnsteuer 2018; Monatslohn, gesetzlich versichert, Zusatzbeitrag 1,0 %, keine Kinder. */
class TaxCalculatorTest {

	private static TaxResult rechne(long lohnCent, int steuerklasse) {
		TaxInput in = new TaxInput();
		in.period = 2;
		in.wage = lohnCent;
		in.taxClass = steuerklasse;
		in.healthSurchargePercent = 1.0;
		in.childCount = new TmBetrag();
		return new TaxCalculator(new ErrorReporter(new Properties()), in).calculate();
	}

	/*
	 * 3000,00 im Monat, Jahr 36000; Freibetraege 1000 + 36 = 1036.
	 * Vorsorge: Rente 36000 * 0,72 * 0,09 (parseDouble rundet 0,0935 auf den Cent) = 2332,80,
	 * KV/PV 36000 * (0,08 + 0,01275) = 3339,00, zusammen aufgerundet 5672 (> 2332,80 + 1900).
	 * zvE 29292; y = (29292 - 13996) / 10000 = 1,5296; (220,13 y + 2397) y + 948,49 = 5129,97 -> 5129,
	 * 512900 / 12 -> 42741 Cent. Soli min(5129 * 5,5 % = 282,10; 20 % von 4157) -> 28210 / 12 -> 2350.
	 */
	@Test
	void monatslohnKlasse1() {
		TaxResult r = rechne(300000, 1);
		assertEquals(42741, r.wageTax);
		assertEquals(2350, r.solidaritySurcharge);
	}

	/*
	 * Klasse 3: Pauschale hoechstens 3000 (-> 5333 < 5672), zvE 29292 / 2 = 14646; y = 0,065;
	 * (220,13 y + 2397) y + 948,49 = 1105,23 -> 1105, mal 2 = 2210 -> 221000 / 12 -> 18416 Cent.
	 * Freigrenze 972 * 2 = 1944: min(121,55; 20 % von 266 = 53,20) -> 5320 / 12 -> 443 Cent.
	 */
	@Test
	void klasse3SplittingMitDoppelterFreigrenze() {
		TaxResult r = rechne(300000, 3);
		assertEquals(18416, r.wageTax);
		assertEquals(443, r.solidaritySurcharge);
	}

	/*
	 * 1500,00: Jahr 18000; Rente 12960 * 0,09 = 1166,40; KV/PV 1669,50 -> 2836, die Pauschale
	 * 1166,40 + 1900 -> 3067 ist groesser. zvE 18000 - 1036 - 3067 = 13897; y = (13897 - 9000) / 10000
	 * = 0,4897; (997,8 y + 1400) y = 924,86 -> 924 <= 972: kein Soli; 92400 / 12 = 7700 Cent.
	 */
	@Test
	void mindestpauschaleUndSoliFreigrenze() {
		TaxResult r = rechne(150000, 1);
		assertEquals(7700, r.wageTax);
		assertEquals(0, r.solidaritySurcharge);
	}
}
