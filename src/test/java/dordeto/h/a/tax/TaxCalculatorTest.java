package dordeto.h.a.tax;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import dordeto.ErrorReporter;
import dordeto.calc.TaxInput;
import dordeto.calc.TaxResult;
import dordeto.dto.TmBetrag;

class TaxCalculatorTest {

    // Monatslohn, KRV 0 (West), KVZ 1.1 %, ohne Kinder und Kirche
    private static TaxResult monat(long lohnCent, int steuerklasse) {
        return rechne(eingabe(lohnCent, steuerklasse));
    }

    private static TaxInput eingabe(long lohnCent, int steuerklasse) {
        TaxInput in = new TaxInput();
        // Period types as used in these tests: 1 year, 2 month, 3 week, 4 day.
        in.periodType = 2;
        in.wage = lohnCent;
        in.taxClass = steuerklasse;
        // The rate is given in percent. Half of 1.1 %, that is 0.55 %, gives the employee health
        // share 0.0755 used in the comments.
        in.healthRate = 1.1;
        in.childAllowances = new TmBetrag();
        return in;
    }

    private static TaxResult rechne(TaxInput in) {
        return new TaxCalculator(new ErrorReporter(new Properties()), in).calculate();
    }

    @Test
    void monatslohn2500Klasse1() {
        // 30000/Jahr; Tabellenfreibetraege 1000 + 36 = 1036
        // Vorsorge: RV 30000*0.8*0.093 = 2232; KV/PV 30000*(0.0755+0.01525) = 2722.50
        // -> ceil(4954.50) = 4955 > ceil(2232 + 1900) = 4132
        // zvE 30000 - 1036 - 4955 = 24009; z = 0.9477; (212.02z+2397)z+972.79 = 3434.85 -> 3434
        // 343400 ct / 12 = 28616; Soli min(5.5 % = 188.87, 20 % von 2462) -> 18887 / 12 = 1573
        TaxResult r = monat(250_000, 1);
        assertEquals(28_616, r.periodIncomeTax);
        assertEquals(1_573, r.periodSolidaritySurcharge);
        assertEquals(0, r.periodChurchTaxBase);
    }

    @Test
    void soliFreigrenzeUndMilderung() {
        // 1500: zvE 18000-1036-3240 = 13724, y = 0.4316, (972.87y+1400)y = 785.46 -> 785 <= 972
        assertEquals(0, monat(150_000, 1).periodSolidaritySurcharge);
        // 1650: zvE 19800-1036-3374 = 15390, z = 0.0858 -> 1180.01 -> 1180
        // min(5.5 % = 64.90, 20 % von 208 = 41.60) -> 4160 / 12 = 346
        TaxResult r = monat(165_000, 1);
        assertEquals(9_833, r.periodIncomeTax);
        assertEquals(346, r.periodSolidaritySurcharge);
    }

    @Test
    void splittingInKlasse3() {
        // 3000: Vorsorge ceil(36000*0.09075 + 2678.40) = 5946 > ceil(2678.40 + 3000) = 5679
        // zvE 36000 - 1036 - 5946 = 29018, halbiert 14509, y = 0.5101 -> 967.28 -> 967 * 2 = 1934
        // 193400 / 12 = 16116; 1934 liegt ueber 972, aber nicht ueber 2 * 972 = 1944
        TaxResult r = monat(300_000, 3);
        assertEquals(16_116, r.periodIncomeTax);
        assertEquals(0, r.periodSolidaritySurcharge);
    }

    @Test
    void jahresWochenUndTageslohn() {
        // Jahr 36000 als Jahres-, Wochen- (700 * 360 / 7) und Tageslohn (100 * 360), Klasse 1:
        // Vorsorge 5946 wie in splittingInKlasse3, zvE 29018; z = 1.4486 -> 4889.99 -> 4889
        // 488900 ct im Jahr; 488900 * 7 / 360 -> 9506 je Woche; 488900 / 360 -> 1358 je Tag
        long[][] faelle = { { 1, 3_600_000, 488_900 }, { 3, 70_000, 9_506 }, { 4, 10_000, 1_358 } };
        for (long[] f : faelle) {
            TaxInput in = eingabe(f[1], 1);
            in.periodType = (int) f[0];
            // All three cases project to 36000 a year, so they share the annual tax of 4889 euros
            // and differ only in the scaling back down.
            assertEquals(f[2], rechne(in).periodIncomeTax);
        }
    }

    @Test
    void faktorverfahren() {
        // Klasse 4 mit Faktor 0.8: 3434 * 0.8 = 2747.2 -> 2747 -> 274700 / 12 = 22891
        TaxInput in = eingabe(250_000, 4);
        in.factor = 0.8;
        // The factor applies to the annual tax in whole euros before dividing by 12: 3434 × 0.8 =
        // 2747.2, truncated to 2747.
        assertEquals(22_891, rechne(in).periodIncomeTax);
    }

    @Test
    void versorgungsbezugImSonstigenBezugWirdGemeldet() {
        // der zweite Durchgang mit dem sonstigen Bezug nimmt den Versorgungsbezug (otherPaymentPensionCents) auf
        List<String> meldungen = new ArrayList<>();
        TaxInput in = eingabe(250_000, 1);
        in.otherPayment = 100_000;
        in.otherPaymentPension = 50_000;
        // Collects reports in a list instead of passing them on, so the exact messages can be
        // checked.
        new TaxCalculator(new ErrorReporter(new Properties()) {
            @Override
            public void report(String message) {
                meldungen.add(message);
            }
        }, in).calculate();
        // The calculation returns without throwing and reports the pension part exactly once.
        assertEquals(List.of("not implemented: MRE4"), meldungen);
    }
}
