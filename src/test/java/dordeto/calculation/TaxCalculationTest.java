package dordeto.calculation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Properties;

import org.junit.jupiter.api.Test;

import dordeto.ErrorReporter;
import dordeto.dto.TmBetrag;
import dordeto.tax.wage.TaxInput;
import dordeto.tax.wage.TaxResult;

/** Lohnsteuer 2019; Monatslohn, gesetzlich versichert, Zusatzbeitrag 0,9 %, keine Kinder. */
class TaxCalculationTest {

	private static TaxResult rechne(long lohnCent, int steuerklasse) {
		TaxInput in = new TaxInput();
		in.period = 2;
		in.monthlyWage = lohnCent;
		in.taxClass = steuerklasse;
		in.healthSurchargeRate = 0.9;
		in.childAllowances = new TmBetrag();
		return new TaxCalculation(new ErrorReporter(new Properties()), in).calculate();
	}

	/*
	 * 3000,00 im Monat, Jahr 36000; Freibetraege 1000 + 36 = 1036.
	 * Vorsorge: Rente 36000 * 0,76 * 0,09 (parseDouble rundet 0,093 auf den Cent) = 2462,40,
	 * KV/PV 36000 * (0,0745 + 0,01525) = 3231,00, zusammen aufgerundet 5694 (> 2462,40 + 1900).
	 * zvE 29270; y = (29270 - 14254) / 10000 = 1,5016; (216,16 y + 2397) y + 965,58 = 5052,31 -> 5052,
	 * 505200 / 12 = 42100 Cent. Soli min(5052 * 5,5 % = 277,86; 20 % von 4080) -> 27786 / 12 = 2315 Cent.
	 */
	@Test
	void monatslohnKlasse1() {
		TaxResult r = rechne(300000, 1);
		assertEquals(42100, r.wageTax);
		assertEquals(2315, r.solidaritySurcharge);
	}

	/*
	 * Klasse 3: Pauschale hoechstens 3000 (2462,40 + 3000 -> 5463 < 5694), zvE 29270 / 2 = 14635;
	 * y = 0,0381; (216,16 y + 2397) y + 965,58 = 1057,22 -> 1057, mal 2 = 2114 -> 211400 / 12 = 17616.
	 * Freigrenze 972 * 2 = 1944: min(116,27; 20 % von 170 = 34,00) -> 3400 / 12 = 283 Cent.
	 */
	@Test
	void klasse3SplittingMitDoppelterFreigrenze() {
		TaxResult r = rechne(300000, 3);
		assertEquals(17616, r.wageTax);
		assertEquals(283, r.solidaritySurcharge);
	}

	/*
	 * 1500,00: Jahr 18000; Rente 18000 * 0,76 * 0,09 = 1231,20; KV/PV 1615,50 -> 2847, die
	 * Pauschale 1231,20 + 1900 -> 3132 ist groesser. zvE 18000 - 1036 - 3132 = 13832;
	 * y = (13832 - 9168) / 10000 = 0,4664; (980,14 y + 1400) y = 866,17 -> 866 <= 972: kein Soli;
	 * 86600 / 12 -> 7216 Cent.
	 */
	@Test
	void mindestpauschaleUndSoliFreigrenze() {
		TaxResult r = rechne(150000, 1);
		assertEquals(7216, r.wageTax);
		assertEquals(0, r.solidaritySurcharge);
	}
}
