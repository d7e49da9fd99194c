package dordeto.calculation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Properties;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import dordeto.ErrorReporter;
import dordeto.dto.TmBetrag;
import dordeto.tax.wage.TaxInput;
import dordeto.tax.wage.TaxResult;

/** Lohnsteuer 2019; Monatslohn, gesetzlich versichert, Zusatzbeitrag 0,9 %, keine Kinder. */
class TaxCalculationTest {

	private static TaxResult rechne(long lohnCent, int steuerklasse) {
		return rechne(lohnCent, steuerklasse, in -> { });
	}

	/** aenderung setzt weitere Eingaben, etwa Zeitraum, Freibetrag oder Faktor. */
	private static TaxResult rechne(long lohnCent, int steuerklasse, Consumer<TaxInput> aenderung) {
		TaxInput in = new TaxInput();
		// 2 is a month. In jahresWochenUndTageslohn, 1 is a year, 3 a week and 4 a day.
		in.period = 2;
		// In cent.
		in.wage = lohnCent;
		in.taxClass = steuerklasse;
		// Percent: 0.9 is 0,9 %.
		in.healthRate = 0.9;
		in.childAllowances = new TmBetrag();
		// Runs after the defaults and can override any of them.
		aenderung.accept(in);
		return new TaxCalculation(new ErrorReporter(new Properties()), in).calculate();
	}

	/*
	 * 3000,00 im Monat, Jahr 36000; Freibetraege 1000 + 36 = 1036.
	 * Vorsorge: Rente 36000 * 0,76 * 0,093 = 2544,48,
	 * KV/PV 36000 * (0,0745 + 0,01525) = 3231,00, zusammen aufgerundet 5776 (> 2544,48 + 1900).
	 * zvE 29188; y = (29188 - 14254) / 10000 = 1,4934; (216,16 y + 2397) y + 965,58 = 5027,35 -> 5027,
	 * 502700 / 12 -> 41891 Cent. Soli min(5027 * 5,5 % = 276,485; 20 % von 4055) -> 27649 / 12 -> 2304.
	 */
	@Test
	void monatslohnKlasse1() {
		TaxResult r = rechne(300000, 1);
		// 502700 / 12 = 41891.67, cut to whole cents.
		assertEquals(41891, r.wageTax);
		// 27649 / 12 = 2304.08, cut to 2304.
		assertEquals(2304, r.solidaritySurcharge);
	}

	/*
	 * Klasse 3: Pauschale hoechstens 3000 (2544,48 + 3000 -> 5545 < 5776), zvE 29188 / 2 = 14594;
	 * y = 0,034; (216,16 y + 2397) y + 965,58 = 1047,33 -> 1047, mal 2 = 2094 -> 209400 / 12 = 17450.
	 * Freigrenze 972 * 2 = 1944: min(115,17; 20 % von 150 = 30,00) -> 3000 / 12 = 250 Cent.
	 */
	@Test
	void klasse3SplittingMitDoppelterFreigrenze() {
		TaxResult r = rechne(300000, 3);
		assertEquals(17450, r.wageTax);
		assertEquals(250, r.solidaritySurcharge);
	}

	/*
	 * 1500,00: Jahr 18000; Rente 18000 * 0,76 * 0,093 = 1272,24; KV/PV 1615,50 -> 2888, die
	 * Pauschale 1272,24 + 1900 -> 3173 ist groesser. zvE 18000 - 1036 - 3173 = 13791;
	 * y = (13791 - 9168) / 10000 = 0,4623; (980,14 y + 1400) y = 856,70 -> 856 <= 972: kein Soli;
	 * 85600 / 12 -> 7133 Cent.
	 */
	@Test
	void mindestpauschaleUndSoliFreigrenze() {
		TaxResult r = rechne(150000, 1);
		// 85600 / 12 = 7133.33, cut to 7133.
		assertEquals(7133, r.wageTax);
		assertEquals(0, r.solidaritySurcharge);
	}

	/*
	 * Je 36000 im Jahr wie monatslohnKlasse1 -> 5027: Jahr 502700 Cent, Woche 502700 * 7 / 360
	 * -> 9774, Tag 502700 / 360 -> 1396.
	 */
	@Test
	void jahresWochenUndTageslohn() {
		assertEquals(502700, rechne(3600000, 1, in -> in.period = 1).wageTax);
		// A week of 700,00 and a day of 100,00 are each 36000 a year.
		assertEquals(9774, rechne(70000, 1, in -> in.period = 3).wageTax);
		assertEquals(1396, rechne(10000, 1, in -> in.period = 4).wageTax);
	}

	/*
	 * 100,00 im Monat sind 1200 im Jahr: Freibetrag zvE 29188 - 1200 = 27988 -> 4665 -> 466500 / 12
	 * = 38875; Hinzurechnung zvE 30388 -> 5395 -> 539500 / 12 -> 44958 Cent.
	 */
	@Test
	void freibetragUndHinzurechnungImMonat() {
		assertEquals(38875, rechne(300000, 1, in -> in.allowance = 10000).wageTax);
		assertEquals(44958, rechne(300000, 1, in -> in.addition = 10000).wageTax);
	}

	/* Klasse 4 wie Klasse 1: 5027 * 0,8 = 4021,6 -> 4021 -> 402100 / 12 -> 33508 Cent. */
	@Test
	void faktorverfahrenKlasse4() {
		assertEquals(33508, rechne(300000, 4, in -> in.factor = 0.8).wageTax);
	}
}
