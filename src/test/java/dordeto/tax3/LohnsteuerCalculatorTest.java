/*
 * Checks LohnsteuerCalculator for annual and monthly wages, allowance and addition scaling, the
 * factor procedure, a private health contribution, the solidarity surcharge around its exemption
 * limit, class 3 splitting and error handling. Every run builds a new calculator with an
 * ErrorReporter over empty Properties and the third argument 4. With a reporter, the unimplemented
 * pension case and a null input are written to the log file, and both calls return. With a null
 * reporter, the pension case throws IllegalStateException.
 */
package dordeto.tax3;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import dordeto.ErrorReporter;
import dordeto.calc.TaxInput;
import dordeto.calc.TaxResult;
import dordeto.dto.TmBetrag;
import dordeto.util.Logger;

class LohnsteuerCalculatorTest {

    /**
     * pensionInsuranceType is the KRV value of the traces: with 0 the pension share of 9.3 %
     * counts, and with 2 the traces count only the capped health and care share. healthRate 1.6
     * gives the KV rate 0.078 used there.
     */
    private static TaxInput input(int periodType, long lohnCents, int taxClass, int pensionInsuranceType) {
        TaxInput in = new TaxInput();
        in.periodType = periodType;
        in.wage = lohnCents;
        in.taxClass = taxClass;
        in.pensionInsuranceType = pensionInsuranceType;
        in.healthRate = 1.6;
        return in;
    }

    private static TaxResult run(TaxInput in) {
        return new LohnsteuerCalculator(new ErrorReporter(new Properties()), in, 4).calculate();
    }

    /**
     * Class 1 and KRV 0; allowance and addition are in cents per period, and the period tax in
     * cents is returned.
     */
    private static long steuer(int periodType, long lohnCents, long freibetrag, long hinzurechnung) {
        TaxInput in = input(periodType, lohnCents, 1, 0);
        in.allowance = freibetrag;
        in.addition = hinzurechnung;
        return run(in).periodIncomeTax;
    }

    @Test
    void jahreslohn() {
        // 40000/Jahr, Typ 1, KRV 0: Pauschbetraege 1230 + 36 = 1266; RV 40000*0.093 = 3720,
        // KV/PV 40000*(0.078+0.01525) = 3730 -> Vorsorge 7450; zvE 40000-1266-7450 = 31284
        // z = (31284-15999)/10000 = 1.5285; (192.59z+2397)z+966.53 = 5080.29 -> 5080
        TaxResult r = run(input(1, 4_000_000, 1, 0));
        // The period is a year, so 5080 euros come back as 508000 cents with no division.
        assertEquals(508_000, r.periodIncomeTax);
        assertEquals(0, r.periodSolidaritySurcharge);
    }

    @Test
    void monatslohnWirdAufsJahrUndZurueckGerechnet() {
        // 2500*12 = 30000; Vorsorge ceil(2790 + 2797.50) = 5588; zvE 30000-1266-5588 = 23146
        // z = 0.7147 -> 2778.04 -> 2778/Jahr = 277800 ct / 12 = 23150
        assertEquals(23_150, run(input(2, 250_000, 1, 0)).periodIncomeTax);
    }

    @Test
    void freibetragUndHinzurechnungWieDerLohnAufsJahr() {
        // Jahr 36000, Freibetrag 2880, Hinzurechnung 720 = Monat 3000/240/60 = Tag 100/8/2
        // zvE 36000 - 2880 + 720 - 1266 - 6705 = 25869; z = 0.987 -> 3519.98 -> 3519
        long jahr = steuer(1, 3_600_000, 288_000, 72_000);
        // 3519 euros is 351900 cents per year.
        assertEquals(351_900, jahr);
        assertEquals(jahr / 12, steuer(2, 300_000, 24_000, 6_000));
        // 351900 / 360 = 977.5, truncated to 977 by the calculator and by the expected value.
        assertEquals(jahr / 360, steuer(4, 10_000, 800, 200));
    }

    @Test
    void faktorverfahrenKlasse4() {
        // wie jahreslohn: 5080 * 0.8 = 4064
        TaxInput in = input(1, 4_000_000, 4, 0);
        in.factor = 0.8;
        // The factor is applied to the whole-euro annual tax: 5080 × 0.8 = 4064, that is 406400
        // cents.
        assertEquals(406_400, run(in).periodIncomeTax);
    }

    @Test
    void privaterKvBeitragWirdAusgewiesen() {
        // 500/Monat privat: 500*12 = 6000.00 > KV-Anteil 1900 -> 600000 ct im Jahr
        TaxInput in = input(1, 4_000_000, 1, 0);
        in.privateInsurance = 1;
        in.privateInsuranceContribution = new TmBetrag(500);
        // TmBetrag(500) stands for the monthly private premium; the reported yearly contribution
        // is 500 × 12 = 6000 euros, that is 600000 cents.
        assertEquals(600_000, run(in).periodInsuranceContribution);
    }

    @Test
    void solidaritaetszuschlag() {
        // KRV 2, Lohn >= 59850: Vorsorge ceil(59850*0.09325 = 5581.01) = 5582 -> zvE = Lohn - 6848
        // zvE 65515: 0.42x-9972.98 = 17543.32 -> 17543, nicht ueber der Freigrenze 17543
        assertEquals(0, run(input(1, 7_236_300, 1, 2)).periodSolidaritySurcharge);
        // zvE 65517: 17544.16 -> 17544; min(5.5 % = 964.92, 11.9 % von 1 = 0.11) = 0.11
        assertEquals(11, run(input(1, 7_236_500, 1, 2)).periodSolidaritySurcharge);
        // zvE 120000: 40427; min(5.5 % = 2223.48, 11.9 % von 22884 = 2723.19) = 2223.48
        TaxResult r = run(input(1, 12_684_800, 1, 2));
        assertEquals(4_042_700, r.periodIncomeTax);
        // Above the transition zone the 5.5 % rate is lower, and 2223.48 euros is 222348 cents.
        assertEquals(222_348, r.periodSolidaritySurcharge);
    }

    @Test
    void splittingBeiTyp3() {
        // zvE 120000 (wie oben, Vorsorge 5582 > 3000) / 2 = 60000: z = 4.4001 -> 15242.28
        // -> 15242 * 2 = 30484; Freigrenze 2 * 17543 = 35086 -> kein Zuschlag
        TaxResult r = run(input(1, 12_684_800, 3, 2));
        // Same zvE as the class 1 case, but tariff on 60000 doubled: 30484 euros.
        assertEquals(3_048_400, r.periodIncomeTax);
        assertEquals(0, r.periodSolidaritySurcharge);
    }

    @Test
    void fehlerWerdenGemeldetOderGeworfen() throws Exception {
        // The log is deleted before the run, so the later read holds only lines written after this
        // point.
        Path log = Path.of("target", "lohnsteuer2023-test.log");
        Files.deleteIfExists(log);
        Logger.setLogFile(log.toString());
        TaxInput versorgung = input(1, 4_000_000, 1, 0);
        versorgung.pension = 100_000;
        // With a reporter the pension case does not throw; its message goes to the log instead.
        run(versorgung);
        // A null input still yields a non-null result, and its error is logged under the LST2023
        // prefix checked below.
        assertNotNull(new LohnsteuerCalculator(new ErrorReporter(new Properties()), null, 4).calculate());
        String text = Files.readString(log);
        assertTrue(text.contains("[ESt23] not implemented: MRE4 (Versorgungsbez\u00fcge)"), text);
        assertTrue(text.contains("[ESt23] LST2023: "), text);

        // auch ein Versorgungsbezug je Monat wird gemeldet, nicht still weggelassen
        TaxInput ohneMelder = input(2, 350_000, 1, 0);
        ohneMelder.pension = 10_000;
        // Without a reporter the same pension case on a monthly wage throws, and the exception
        // carries the not-implemented text.
        IllegalStateException e = assertThrows(IllegalStateException.class,
                () -> new LohnsteuerCalculator(null, ohneMelder, 4).calculate());
        assertTrue(e.getMessage().contains("not implemented: MRE4"), e.getMessage());
    }
}
