package dordeto.tax;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Properties;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import dordeto.ErrorReporter;
import dordeto.dto.TmBetrag;
import dordeto.tax.wage.TaxInput;
import dordeto.tax.wage.TaxResult;

/** Lohnsteuer 2018; Monatslohn, gesetzlich versichert, Zusatzbeitrag 1,0 %, keine Kinder. */
class TaxCalculatorTest {

	private static TaxResult rechne(long lohnCent, int steuerklasse) {
		// The no-op change keeps the defaults: a monthly wage with the given class.
		return rechne(lohnCent, steuerklasse, in -> { });
	}

	/** aenderung setzt weitere Eingaben, etwa Zeitraum oder Faktor. */
	private static TaxResult rechne(long lohnCent, int steuerklasse, Consumer<TaxInput> aenderung) {
		TaxInput in = new TaxInput();
		in.period = 2;
		in.wage = lohnCent;
		in.taxClass = steuerklasse;
		in.healthRate = 1.0;
		in.childAllowances = new TmBetrag();
		// Applied last, so a change overrides the defaults set above.
		aenderung.accept(in);
		return new TaxCalculator(new ErrorReporter(new Properties()), in).calculate();
	}

	/*
	 * 3000,00 im Monat, Jahr 36000; Freibetraege 1000 + 36 = 1036.
	 * Vorsorge: Rente 36000 * 0,72 * 0,0935 = 2423,52,
	 * KV/PV 36000 * (0,08 + 0,01275) = 3339,00, zusammen aufgerundet 5763 (> 2423,52 + 1900).
	 * zvE 29201; y = (29201 - 13996) / 10000 = 1,5205; (220,13 y + 2397) y + 948,49 = 5102,05 -> 5102,
	 * 510200 / 12 -> 42516 Cent. Soli min(5102 * 5,5 % = 280,61; 20 % von 4130) -> 28061 / 12 -> 2338.
	 */
	@Test
	void monatslohnKlasse1() {
		TaxResult r = rechne(300000, 1);
		assertEquals(42516, r.wageTax);
		assertEquals(2338, r.solidaritySurcharge);
	}

	/*
	 * Klasse 3: Pauschale hoechstens 3000 (-> 5424 < 5763), zvE 29201 / 2 -> 14600; y = 0,0604;
	 * (220,13 y + 2397) y + 948,49 = 1094,07 -> 1094, mal 2 = 2188 -> 218800 / 12 -> 18233 Cent.
	 * Freigrenze 972 * 2 = 1944: min(120,34; 20 % von 244 = 48,80) -> 4880 / 12 -> 406 Cent.
	 */
	@Test
	void klasse3SplittingMitDoppelterFreigrenze() {
		TaxResult r = rechne(300000, 3);
		assertEquals(18233, r.wageTax);
		assertEquals(406, r.solidaritySurcharge);
	}

	/*
	 * 1500,00: Jahr 18000; Rente 12960 * 0,0935 = 1211,76; KV/PV 1669,50 -> 2882, die Pauschale
	 * 1211,76 + 1900 -> 3112 ist groesser. zvE 18000 - 1036 - 3112 = 13852; y = (13852 - 9000) / 10000
	 * = 0,4852; (997,8 y + 1400) y = 914,18 -> 914 <= 972: kein Soli; 91400 / 12 -> 7616 Cent.
	 */
	@Test
	void mindestpauschaleUndSoliFreigrenze() {
		TaxResult r = rechne(150000, 1);
		assertEquals(7616, r.wageTax);
		assertEquals(0, r.solidaritySurcharge);
	}

	/*
	 * Je 36000 im Jahr wie monatslohnKlasse1 -> 5102: Jahr 510200 Cent, Woche 510200 * 7 / 360
	 * -> 9920, Tag 510200 / 360 -> 1417.
	 */
	@Test
	void jahresWochenUndTageslohn() {
		assertEquals(510200, rechne(3600000, 1, in -> in.period = 1).wageTax);
		// 700 euros × 360 / 7 = 36000 a year, and 510200 × 7 / 360 = 9920.4, truncated to 9920.
		assertEquals(9920, rechne(70000, 1, in -> in.period = 3).wageTax);
		assertEquals(1417, rechne(10000, 1, in -> in.period = 4).wageTax);
	}

	/* Klasse 4 wie Klasse 1: 5102 * 0,8 = 4081,6 -> 4081 -> 408100 / 12 -> 34008 Cent. */
	@Test
	void faktorverfahrenKlasse4() {
		// The factor is applied to the annual tax in whole euros, before dividing by 12.
		assertEquals(34008, rechne(300000, 4, in -> in.factor = 0.8).wageTax);
	}
}
