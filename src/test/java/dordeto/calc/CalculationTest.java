/*
 * Checks the wage tax of Calculation against figures worked out by hand in the comments. Each
 * helper call builds a fresh TaxInput for a monthly wage in cents with a given tax class, a health
 * extra rate of 1.1 and zero child allowances. It then applies the test's changes and runs
 * calculate. The expected period amount is the annual tax in cents divided by the period's share
 * of the year, with the remainder dropped. For example, 530200 / 12 = 44183.33 gives 44183.
 */
package dordeto.calc;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Properties;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import dordeto.ErrorReporter;
import dordeto.dto.TmBetrag;

class CalculationTest {

    private static TaxResult monat(long lohnCent, int steuerklasse) {
        // Passes a change that does nothing, so only the defaults of the other overload apply.
        return monat(lohnCent, steuerklasse, in -> { });
    }

    // Monatslohn, KRV 0 (West), KVZ 1.1 %, ohne Kinder und Kirche; aenderung setzt weitere Eingaben
    private static TaxResult monat(long lohnCent, int steuerklasse, Consumer<TaxInput> aenderung) {
        TaxInput in = new TaxInput();
        // periodType 2 is a month; the tests also use 1 for a year, 3 for a week and 4 for a day.
        in.periodType = 2;
        in.wage = lohnCent;
        in.taxClass = steuerklasse;
        in.healthRate = 1.1;
        in.childAllowances = new TmBetrag();
        // The changes run after the defaults, so a test can override any of them, periodType
        // included.
        aenderung.accept(in);
        return new Calculation(new ErrorReporter(new Properties()), in).calculate();
    }

    @Test
    void monatslohn3000Klasse1() {
        // 36000/Jahr; Tabellenfreibetraege 1000 + 36 = 1036
        // Vorsorge: RV 36000*0.64*0.0935 = 2154.24; KV/PV 36000*(0.081+0.01175) = 3339.00
        // -> ceil(5493.24) = 5494 > ceil(2154.24 + 1900) = 4055
        // zvE 36000 - 1036 - 5494 = 29470; z = 1.5801; (225.4z+2397)z+952.48 = 5302.74 -> 5302
        // 530200 ct / 12 = 44183; Soli min(5.5 % = 291.61, 20 % von 4330 = 866) -> 29161 / 12 = 2430
        TaxResult r = monat(300_000, 1);
        assertEquals(44_183, r.periodIncomeTax);
        assertEquals(2_430, r.periodSolidaritySurcharge);
        // No church tax is set, so its base stays zero.
        assertEquals(0, r.periodChurchTaxBase);
    }

    @Test
    void soliFreigrenzeUndMilderung() {
        // 1400: zvE 16800-1036-2906 = 12858, y = 0.4206, (993.62y+1400)y = 764.62 -> 764 <= 972
        TaxResult r = monat(140_000, 1);
        // 764 euros a year is 76400 cents, and 76400 / 12 = 6366.67 gives 6366.
        assertEquals(6_366, r.periodIncomeTax);
        assertEquals(0, r.periodSolidaritySurcharge);
        // 1500: zvE 18000-1036-2978 = 13986, z = 0.0317 -> 1028.69 -> 1028
        // min(5.5 % = 56.54, 20 % von 56 = 11.20) -> 1120 / 12 = 93
        r = monat(150_000, 1);
        // 102800 / 12 = 8566.67 is cut to 8566.
        assertEquals(8_566, r.periodIncomeTax);
        assertEquals(93, r.periodSolidaritySurcharge);
    }

    @Test
    void splittingInKlasse3() {
        // zvE 29470 wie Klasse 1 (4055 -> ceil(2154.24 + 3000) = 5155 < 5494), halbiert 14735
        // z = 0.1066 -> 1210.56 -> 1210 * 2 = 2420 -> 242000 / 12 = 20166
        // Freigrenze 2 * 972 = 1944: min(133.10, 20 % von 476 = 95.20) -> 9520 / 12 = 793
        TaxResult r = monat(300_000, 3);
        assertEquals(20_166, r.periodIncomeTax);
        assertEquals(793, r.periodSolidaritySurcharge);
    }

    @Test
    void klasse6ZwischenDenGrenzen() {
        // 1500, keine Pauschbetraege: zvE 18000 - 2978 = 15022
        // 125 %: 18777.50 -> 2235, 75 %: 11266.50 -> 433, 2 * 1802 = 3604 > 14 % = 2103
        // 10070: 12587.50 -> 704, 7552.50 -> 0, 1408 < 1409; 1409 + 0.42 * 4952 = 1409 + 2079 = 3488
        // min(3604, 3488) = 3488 -> 348800 / 12 = 29066
        assertEquals(29_066, monat(150_000, 6).periodIncomeTax);
    }

    @Test
    void jahresWochenUndTageslohn() {
        // je 36000 im Jahr wie monatslohn3000Klasse1 -> 5302; Woche 530200 * 7 / 360, Tag 530200 / 360
        assertEquals(530_200, monat(3_600_000, 1, in -> in.periodType = 1).periodIncomeTax);
        // 700,00 a week times 360 / 7 is again 36000 a year; 530200 * 7 / 360 = 10309.4 gives
        // 10309.
        assertEquals(10_309, monat(70_000, 1, in -> in.periodType = 3).periodIncomeTax);
        // 100,00 a day times 360 is 36000 a year; 530200 / 360 = 1472.8 gives 1472.
        assertEquals(1_472, monat(10_000, 1, in -> in.periodType = 4).periodIncomeTax);
    }

    @Test
    void freibetragUndHinzurechnungImMonat() {
        // 100 im Monat sind 1200 im Jahr: zvE 29470 - 1200 = 28270 -> 4932 -> 493200 / 12 = 41100
        assertEquals(41_100, monat(300_000, 1, in -> in.allowance = 10_000).periodIncomeTax);
        // zvE 29470 + 1200 = 30670 -> 5679 -> 567900 / 12 = 47325
        assertEquals(47_325, monat(300_000, 1, in -> in.addition = 10_000).periodIncomeTax);
    }

    @Test
    void faktorverfahrenKlasse4() {
        // Klasse 4 wie Klasse 1: 5302 * 0.8 = 4241.6 -> 4241 -> 424100 / 12 = 35341
        assertEquals(35_341, monat(300_000, 4, in -> in.factor = 0.8).periodIncomeTax);
    }
}
