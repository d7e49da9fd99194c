package dordeto.tax2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Properties;

import org.junit.jupiter.api.Test;

import dordeto.ErrorReporter;
import dordeto.dto.TmBetrag;
import dordeto.tax.engine.TaxInput;
import dordeto.tax.engine.TaxResult;

/** Lohnsteuer 2021; Monatslohn, gesetzlich versichert, Zusatzbeitrag 1,3 %, keine Kinder. */
class TaxCalculatorTest {

	private static TaxResult rechne(long lohnCent, int steuerklasse) {
		TaxInput in = new TaxInput();
		in.calculationMode = 2;
		in.monthlyBenefit = lohnCent;
		in.taxClassCode = steuerklasse;
		in.healthInsurancePercent = 1.3;
		in.childAllowanceInput = new TmBetrag();
		return new TaxCalculator(new ErrorReporter(new Properties()), in).calculate();
	}

	/*
	 * 3000,00 im Monat, Jahr 36000; Freibetraege 1000 + 36 = 1036.
	 * Vorsorge: Rente 36000 * 0,84 * 0,09 (parseDouble rundet 0,093 auf den Cent) = 2721,60,
	 * KV/PV 36000 * (0,0765 + 0,01525) = 3303,00, zusammen aufgerundet 6025 (> 2721,60 + 1900).
	 * zvE 28939; y = (28939 - 14753) / 10000 = 1,4186; (208,85 y + 2397) y + 950,96 = 4771,64 -> 4771,
	 * 477100 / 12 -> 39758 Cent. 4771 <= Freigrenze 16956: kein Soli.
	 */
	@Test
	void monatslohnKlasse1() {
		TaxResult r = rechne(300000, 1);
		assertEquals(39758, r.monthlyTaxA);
		assertEquals(0, r.lumpTax);
	}

	/*
	 * 6500,00: Jahr 78000; Rente 78000 * 0,84 * 0,09 = 5896,80; KV/PV auf 58050 begrenzt = 5326,09
	 * -> 11223. zvE 65741; 0,42 * 65741 - 9136,63 = 18474,59 -> 18474 -> 1847400 / 12 = 153950 Cent.
	 * Soli min(5,5 % = 1016,07; 11,90 % von 1518 = 180,64) -> 18064 / 12 -> 1505 Cent.
	 * 10000,00: Jahr 120000; Rente auf 85200 begrenzt: 71568 * 0,09 = 6441,12; + 5326,09 -> 11768.
	 * zvE 107196; 0,42 * 107196 - 9136,63 = 35885,69 -> 35885 -> 3588500 / 12 -> 299041 Cent.
	 * Soli min(5,5 % = 1973,68; 11,90 % von 18929 = 2252,55) -> 197368 / 12 -> 16447 Cent.
	 */
	@Test
	void soliGleitzoneUndVollerSatz() {
		TaxResult gleitzone = rechne(650000, 1);
		assertEquals(153950, gleitzone.monthlyTaxA);
		assertEquals(1505, gleitzone.lumpTax);
		TaxResult voll = rechne(1000000, 1);
		assertEquals(299041, voll.monthlyTaxA);
		assertEquals(16447, voll.lumpTax);
	}

	/*
	 * Klasse 3, 10000,00: Pauschale 6441,12 + 3000 -> 9442 < 11768, zvE 107196 / 2 = 53598;
	 * y = (53598 - 14753) / 10000 = 3,8845; (208,85 y + 2397) y + 950,96 = 13413,52 -> 13413,
	 * mal 2 = 26826 -> 2682600 / 12 = 223550 Cent. 26826 <= 16956 * 2: kein Soli.
	 */
	@Test
	void klasse3SplittingMitDoppelterFreigrenze() {
		TaxResult r = rechne(1000000, 3);
		assertEquals(223550, r.monthlyTaxA);
		assertEquals(0, r.lumpTax);
	}

	/*
	 * Klasse 5, 3000,00: zvE 28939 wie Klasse 1, zwischen 11237 und 28959.
	 * Tarif(36173,75) = 7043, Tarif(21704,25) = 2718 -> 2 * 4325 = 8650 (> 14 % = 4051).
	 * Vergleich bei 11237: Tarif(14046,25) = 785, Tarif(8427,75) = 0 -> max(1570; 1573) = 1573,
	 * + 42 % von 17702 = 7434 -> 9007; der kleinere Wert 8650 gilt -> 865000 / 12 -> 72083 Cent.
	 */
	@Test
	void klasse5NimmtDenKleinerenWert() {
		assertEquals(72083, rechne(300000, 5).monthlyTaxA);
	}
}
