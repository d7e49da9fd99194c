package dordeto.tax2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Properties;

import org.junit.jupiter.api.Test;

import dordeto.ErrorReporter;
import dordeto.calc.TaxResult;
import dordeto.dto.TmBetrag;
import dordeto.tax.engine.TaxInput;

/** Lohnsteuer 2021; Monatslohn, gesetzlich versichert, Zusatzbeitrag 1,3 %, keine Kinder. */
class TaxCalculatorTest {

	private static TaxResult rechne(long lohnCent, int steuerklasse) {
		return rechne(eingabe(lohnCent, steuerklasse));
	}

	private static TaxInput eingabe(long lohnCent, int steuerklasse) {
		TaxInput in = new TaxInput();
		// Period 2 is a monthly wage. jahresWochenUndTageslohn overrides it for each row.
		in.periodType = 2;
		in.wage = lohnCent;
		in.taxClass = steuerklasse;
		in.healthRate = 1.3;
		in.childAllowances = new TmBetrag();
		return in;
	}

	private static TaxResult rechne(TaxInput in) {
		return new TaxCalculator(new ErrorReporter(new Properties()), in).calculate();
	}

	/*
	 * 3000,00 im Monat, Jahr 36000; Freibetraege 1000 + 36 = 1036.
	 * Vorsorge: Rente 36000 * 0,84 * 0,093 = 2812,32,
	 * KV/PV 36000 * (0,0765 + 0,01525) = 3303,00, zusammen aufgerundet 6116 (> 2812,32 + 1900).
	 * zvE 28848; y = (28848 - 14753) / 10000 = 1,4095; (208,85 y + 2397) y + 950,96 = 4744,45 -> 4744,
	 * 474400 / 12 -> 39533 Cent. 4744 <= Freigrenze 16956: kein Soli.
	 */
	@Test
	void monatslohnKlasse1() {
		TaxResult r = rechne(300000, 1);
		assertEquals(39533, r.periodIncomeTax);
		assertEquals(0, r.periodSolidaritySurcharge);
	}

	/*
	 * 6500,00: Jahr 78000; Rente 78000 * 0,84 * 0,093 = 6093,36; KV/PV auf 58050 begrenzt = 5326,09
	 * -> 11420. zvE 65544; 0,42 * 65544 - 9136,63 = 18391,85 -> 18391 -> 1839100 / 12 -> 153258 Cent.
	 * Soli min(5,5 % = 1011,51; 11,90 % von 1435 = 170,765 -> 170,77) -> 17077 / 12 -> 1423 Cent.
	 * 10000,00: Jahr 120000; Rente auf 85200 begrenzt: 71568 * 0,093 = 6655,824 -> 6655,82; + 5326,09
	 * -> 11982. zvE 106982; 0,42 * 106982 - 9136,63 = 35795,81 -> 35795 -> 3579500 / 12 -> 298291 Cent.
	 * Soli min(5,5 % = 1968,725 -> 1968,73; 11,90 % von 18839 = 2241,84) -> 196873 / 12 -> 16406 Cent.
	 */
	@Test
	void soliGleitzoneUndVollerSatz() {
		TaxResult gleitzone = rechne(650000, 1);
		// 1839100 / 12 = 153258.33 gives 153258, because period shares are truncated.
		assertEquals(153258, gleitzone.periodIncomeTax);
		// 17077 / 12 = 1423.08 gives 1423.
		assertEquals(1423, gleitzone.periodSolidaritySurcharge);
		TaxResult voll = rechne(1000000, 1);
		// 3579500 / 12 = 298291.67 gives 298291, so the value is truncated, not rounded.
		assertEquals(298291, voll.periodIncomeTax);
		// The full 5.5 % applies here because it is lower than 11.9 % of the excess. 196873 / 12 =
		// 16406.08.
		assertEquals(16406, voll.periodSolidaritySurcharge);
	}

	/*
	 * Klasse 3, 10000,00: Pauschale 6655,82 + 3000 -> 9656 < 11982, zvE 106982 / 2 = 53491;
	 * y = (53491 - 14753) / 10000 = 3,8738; (208,85 y + 2397) y + 950,96 = 13370,53 -> 13370,
	 * mal 2 = 26740 -> 2674000 / 12 -> 222833 Cent. 26740 <= 16956 * 2: kein Soli.
	 */
	@Test
	void klasse3SplittingMitDoppelterFreigrenze() {
		TaxResult r = rechne(1000000, 3);
		assertEquals(222833, r.periodIncomeTax);
		assertEquals(0, r.periodSolidaritySurcharge);
	}

	/*
	 * Klasse 5, 3000,00: zvE 28848 wie Klasse 1, zwischen 11237 und 28959.
	 * Tarif(36060) = 7006, Tarif(21636) = 2699 -> 2 * 4307 = 8614 (> 14 % = 4038).
	 * Vergleich bei 11237: Tarif(14046,25) = 786, Tarif(8427,75) = 0 -> max(1572; 1573) = 1573,
	 * + 42 % von 17611 = 7396 -> 8969; der kleinere Wert 8614 gilt -> 861400 / 12 -> 71783 Cent.
	 */
	@Test
	void klasse5NimmtDenKleinerenWert() {
		// 861400 / 12 = 71783.33 gives 71783.
		assertEquals(71783, rechne(300000, 5).periodIncomeTax);
	}

	/*
	 * 1500,00: Jahr 18000; Rente 1406,16 + 1900 -> 3307 > KV/PV 3058; zvE 18000 - 1036 - 3307 = 13657;
	 * y = 0,3913; (995,21 y + 1400) y = 700,20 -> 700 -> 70000 / 12 -> 5833 Cent.
	 */
	@Test
	void ersteProgressionszone() {
		// Checks the lower progression formula, which has no constant term. 70000 / 12 = 5833.33
		// gives 5833.
		assertEquals(5833, rechne(150000, 1).periodIncomeTax);
	}

	/*
	 * Wie monatslohnKlasse1, Jahr 36000 als Jahres-, Wochen- (700 * 360 / 7) und Tageslohn (100 * 360):
	 * Jahressteuer 4744 -> 474400 Cent im Jahr, 474400 * 7 / 360 -> 9224 je Woche, 474400 / 360 -> 1317 je Tag.
	 */
	@Test
	void jahresWochenUndTageslohn() {
		// Rows are {period type, wage in cents, expected tax in cents}, all equal to 36000 a year.
		// 474400 / 360 = 1317.78 is truncated to 1317.
		long[][] faelle = { { 1, 3600000, 474400 }, { 3, 70000, 9224 }, { 4, 10000, 1317 } };
		for (long[] f : faelle) {
			TaxInput in = eingabe(f[1], 1);
			in.periodType = (int) f[0];
			assertEquals(f[2], rechne(in).periodIncomeTax);
		}
	}

	/*
	 * Freibetrag 100,00 im Monat: zvE 28848 - 1200 = 27648; y = 1,2895 -> 4389,17 -> 438900 / 12 -> 36575.
	 * Hinzurechnung 100,00 im Monat: zvE 30048; y = 1,5295 -> 5105,85 -> 510500 / 12 -> 42541.
	 */
	@Test
	void monatsfreibetragUndHinzurechnung() {
		TaxInput frei = eingabe(300000, 1);
		// 10000 cents a month counts as 1200 a year against the taxable income.
		frei.allowance = 10000;
		assertEquals(36575, rechne(frei).periodIncomeTax);
		TaxInput hinzu = eingabe(300000, 1);
		hinzu.addition = 10000;
		assertEquals(42541, rechne(hinzu).periodIncomeTax);
	}

	/* Klasse 4 mit Faktor 0,8: 4744 * 0,8 = 3795,2 -> 3795 -> 379500 / 12 -> 31625 Cent. */
	@Test
	void faktorverfahren() {
		TaxInput in = eingabe(300000, 4);
		// 3795.2 is cut to 3795 whole euros before it is turned into cents.
		in.factor = 0.8;
		assertEquals(31625, rechne(in).periodIncomeTax);
	}
}
