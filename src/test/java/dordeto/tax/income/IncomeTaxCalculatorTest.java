/*
 * Checks the income tax calculator against hand traces for year, month, week and day wages (period
 * types 1 to 4). Each test builds a TaxInput through eingabe, runs a fresh IncomeTaxCalculator and
 * compares results in cents. The traces scale the period wage to a year (×12, ×360/7, ×360), tax
 * it in whole euros, and scale the tax back to the period with integer division. The expected
 * values therefore truncate rather than round. No state is shared between tests.
 */
package dordeto.tax.income;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Properties;

import org.junit.jupiter.api.Test;

import dordeto.ErrorReporter;
import dordeto.calc.TaxInput;
import dordeto.calc.TaxResult;
import dordeto.dto.TmBetrag;

class IncomeTaxCalculatorTest {

    // Lohn je Zeitraum (1 Jahr, 2 Monat, 3 Woche, 4 Tag), KRV 0 (West), KVZ 1.3 %, ohne Kinder und Kirche
    private static TaxInput eingabe(int zeitraum, long lohnCent, int steuerklasse) {
        // Only period, wage, class, health rate and an empty TmBetrag for child allowances are
        // set; every other input keeps its TaxInput default.
        TaxInput in = new TaxInput();
        in.periodType = zeitraum;
        in.wage = lohnCent;
        in.taxClass = steuerklasse;
        in.healthRate = 1.3;
        in.childAllowances = new TmBetrag();
        return in;
    }

    private static TaxResult rechne(TaxInput in) {
        // A new calculator is built for every call, with an ErrorReporter over empty Properties,
        // so no result or setting carries from one call to the next.
        return new IncomeTaxCalculator(new ErrorReporter(new Properties()), in).calculate();
    }

    private static TaxResult monat(long lohnCent, int steuerklasse) {
        return rechne(eingabe(2, lohnCent, steuerklasse));
    }

    /**
     * Always class 1; the allowance and addition are given in cents for the same period as the
     * wage, and the period tax in cents is returned.
     */
    private static long steuer(int zeitraum, long lohnCent, long freibetrag, long hinzurechnung) {
        TaxInput in = eingabe(zeitraum, lohnCent, 1);
        in.allowance = freibetrag;
        in.addition = hinzurechnung;
        return rechne(in).periodIncomeTax;
    }

    @Test
    void monatslohn3000Klasse1() {
        // 36000/Jahr; Tabellenfreibetraege 1000 + 36 = 1036
        // Vorsorge: RV 36000*0.88*0.093 = 2946.24; KV/PV 36000*(0.0765+0.01525) = 3303
        // -> ceil(6249.24) = 6250 > ceil(2946.24 + 1900) = 4847
        // zvE 36000 - 1036 - 6250 = 28714; z = 1.3788; (206.43z+2397)z+938.24 = 4635.67 -> 4635
        // 463500 ct / 12 = 38625; 4635 <= Freigrenze 16956 -> kein Soli
        TaxResult r = monat(300_000, 1);
        // 4635 euros is 463500 cents, and 463500 / 12 = 38625 divides exactly.
        assertEquals(38_625, r.periodIncomeTax);
        assertEquals(0, r.periodSolidaritySurcharge);
        assertEquals(0, r.periodChurchTaxBase);
    }

    @Test
    void jederZeitraumMitFreibetragUndHinzurechnung() {
        // Jahr 36000, Freibetrag 2880, Hinzurechnung 720 = Monat 3000/240/60 = Woche 700/56/14 = Tag 100/8/2
        // zvE 36000 - 2880 + 720 - 1036 - 6250 = 26554; z = 1.1628 -> 4004.58 -> 4004
        long jahr = steuer(1, 3_600_000, 288_000, 72_000);
        assertEquals(400_400, jahr);
        // The expected values are truncated by long division: 400400 / 12 = 33366.
        assertEquals(jahr / 12, steuer(2, 300_000, 24_000, 6_000));
        // A week is 7/360 of a year, so 70000 × 360 / 7 = 3600000 per year, and back 400400 × 7 /
        // 360 = 7785.55, truncated to 7785.
        assertEquals(jahr * 7 / 360, steuer(3, 70_000, 5_600, 1_400));
        assertEquals(jahr / 360, steuer(4, 10_000, 800, 200));
    }

    @Test
    void faktorverfahrenKlasse4() {
        // wie monatslohn3000Klasse1: 4635 * 0.8 = 3708 -> 370800 / 12 = 30900
        TaxInput in = eingabe(2, 300_000, 4);
        in.factor = 0.8;
        assertEquals(30_900, rechne(in).periodIncomeTax);
    }

    @Test
    void soliMilderungUndVoll() {
        // 6500: RV 78000*0.88*0.093 = 6383.52; KV/PV auf 58050: 5326.09 -> 11710
        // zvE 78000-1036-11710 = 65254 -> 0.42x - 9267.53 = 18139.15 -> 18139
        // min(5.5 % = 997.65, 11.9 % von 1183 = 140.78) -> 14078 / 12 = 1173
        TaxResult r = monat(650_000, 1);
        // 1813900 / 12 = 151158.33, truncated to 151158.
        assertEquals(151_158, r.periodIncomeTax);
        // The surcharge is split the same way: 14078 / 12 = 1173.17 gives 1173.
        assertEquals(1_173, r.periodSolidaritySurcharge);
        // 10000: RV auf 84600: 6923.66; + 5326.09 -> 12250; zvE 120000-1036-12250 = 106714
        // -> 35552.35 -> 35552; min(5.5 % = 1955.36, 11.9 % von 18596 = 2212.92) -> 195536 / 12 = 16294
        r = monat(1_000_000, 1);
        // 3555200 / 12 = 296266.67 gives 296266, and 195536 / 12 = 16294.67 gives 16294, so both
        // are cut, not rounded.
        assertEquals(296_266, r.periodIncomeTax);
        assertEquals(16_294, r.periodSolidaritySurcharge);
    }

    @Test
    void splittingInKlasse3() {
        // 10000: zvE 106714 wie Klasse 1 (ceil(6923.66 + 3000) = 9924 < 12250), halbiert 53357
        // z = 3.8431 -> 13199.00 -> 13199 * 2 = 26398 -> 2639800 / 12 = 219983
        // 26398 liegt ueber 16956, aber nicht ueber 2 * 16956 = 33912
        TaxResult r = monat(1_000_000, 3);
        assertEquals(219_983, r.periodIncomeTax);
        // No surcharge, because class 3 compares the doubled tax with the doubled exemption limit.
        assertEquals(0, r.periodSolidaritySurcharge);
    }

    /**
     * In class 6 the tax is the smaller of two values: the doubled tariff difference and the
     * capped value at the lower bound plus 42 % of the excess. The trace shows the second value
     * winning.
     */
    @Test
    void klasse6ZwischenDenGrenzen() {
        // 1500, keine Pauschbetraege: Vorsorge ceil(1473.12 + 1900) = 3374, zvE 18000 - 3374 = 14626
        // 125 %: 18282.50 -> 1766, 75 %: 10969.50 -> 147, 2 * 1619 = 3238 > 14 % = 2047
        // 11480: 14350 -> 803, 8610 -> 0, 1606 < 1607; 1607 + 0.42 * 3146 = 1607 + 1321 = 2928
        // min(3238, 2928) = 2928 -> 292800 / 12 = 24400
        assertEquals(24_400, monat(150_000, 6).periodIncomeTax);
    }
}
