/*
 * Checks IncomeTaxCalculator on yearly, weekly, monthly and daily wages against hand-computed
 * expectations in cents. Per the worked comments, the wage is scaled to a year, taxed for the year
 * and scaled back to the period. The cases cover solidarity surcharge thresholds, splitting in
 * class 3, allowance and addition per period, and the factor in class 4. They also check that a
 * pension amount is logged through ErrorReporter, or thrown when no reporter is given.
 */
package dordeto.incometax;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import dordeto.ErrorReporter;
import dordeto.calc.TaxInput;
import dordeto.calc.TaxResult;
import dordeto.util.Logger;

class IncomeTaxCalculatorTest {

    /**
     * Every case uses healthRate 2.5; periodType 1 is a year, 2 a month, 3 a week and 4 a day, as
     * the expectations show.
     */
    private static TaxInput input(int periodType, long lohnCents, int taxClass, int pensionInsuranceType) {
        TaxInput in = new TaxInput();
        in.periodType = periodType;
        in.wage = lohnCents;
        in.taxClass = taxClass;
        in.pensionInsuranceType = pensionInsuranceType;
        in.healthRate = 2.5;
        return in;
    }

    private static TaxResult run(TaxInput in) {
        return new IncomeTaxCalculator(new ErrorReporter(new Properties()), in).calculate();
    }

    /**
     * Returns only the period income tax in class 1 for a given allowance and addition in cents,
     * so two periods can be compared.
     */
    private static long steuer(int periodType, long lohnCents, long freibetrag, long hinzurechnung) {
        TaxInput in = input(periodType, lohnCents, 1, 0);
        in.allowance = freibetrag;
        in.addition = hinzurechnung;
        return run(in).periodIncomeTax;
    }

    @Test
    void jahreslohn() {
        // 45000/Jahr, Typ 1, Klasse 0: Pauschbetraege 1230 + 36 = 1266; RV 45000*0.093 = 4185,
        // KV/PV 45000*(0.0825+0.018) = 4522.50 -> ceil(8707.50) = 8708; zvE 45000-1266-8708 = 35026
        // z = (35026-17443)/10000 = 1.7583; (176.64z+2397)z+1015.13 = 5775.88 -> 5775
        TaxResult r = run(input(1, 4_500_000, 1, 0));
        // This is 5775 euro in cents; periodType 1 needs no scaling back.
        assertEquals(577_500, r.periodIncomeTax);
        assertEquals(0, r.periodSolidaritySurcharge);
    }

    @Test
    void wochenlohnWirdAufsJahrUndZurueckGerechnet() {
        // 70000 ct * 360/700 = 36000; ceil(3348 + 3618) = 6966; zvE 36000-1266-6966 = 27768
        // z = 1.0325 -> 3678.34 -> 3678/Jahr = 367800 ct * 7/360 = 7151.67 -> 7151
        assertEquals(7_151, run(input(3, 70_000, 1, 0)).periodIncomeTax);
    }

    @Test
    void solidaritaetszuschlag() {
        // Klasse 1 (keine RV), Lohn >= 66150: ceil(66150*0.1005 = 6648.07) = 6649 -> zvE = Lohn - 7915
        // zvE 73481: 0.42x-10911.92 = 19950.10 -> 19950, nicht ueber der Freigrenze 19950
        assertEquals(0, run(input(1, 8_139_600, 1, 1)).periodSolidaritySurcharge);
        // zvE 73484: 19951.36 -> 19951; min(5.5 % = 1097.30, 11.9 % von 1 = 0.11) = 0.11
        assertEquals(11, run(input(1, 8_139_900, 1, 1)).periodSolidaritySurcharge);
        // zvE 120000: 39488; min(5.5 % = 2171.84, 11.9 % von 19538 = 2325.02) = 2171.84
        TaxResult r = run(input(1, 12_791_500, 1, 1));
        assertEquals(3_948_800, r.periodIncomeTax);
        assertEquals(217_184, r.periodSolidaritySurcharge);
    }

    @Test
    void splittingBeiTyp3() {
        // zvE 120000 (Vorsorge 6649 > 3000) / 2 = 60000: z = 4.2557 -> 14415.17 -> 14415 * 2 = 28830;
        // Freigrenze 2 * 19950 = 39900 -> kein Zuschlag
        TaxResult r = run(input(1, 12_791_500, 3, 1));
        assertEquals(2_883_000, r.periodIncomeTax);
        assertEquals(0, r.periodSolidaritySurcharge);
    }

    @Test
    void freibetragUndHinzurechnungJeMonatUndTag() {
        // Freibetrag (allowance) und Hinzurechnung (addition) zaehlen wie ihr 12- bzw. 360-faches im Jahr
        assertEquals(steuer(1, 3_600_000, 600_000, 120_000) / 12, steuer(2, 300_000, 50_000, 10_000));
        // The daily 1_000 and 200, times 360, give 360_000 and 72_000.
        assertEquals(steuer(1, 3_600_000, 360_000, 72_000) / 360, steuer(4, 10_000, 1_000, 200));
    }

    @Test
    void faktorverfahrenKlasse4() {
        // Jahressteuer mal 0,8, auf volle Euro abgerundet
        TaxInput in = input(1, 4_500_000, 4, 0);
        in.factor = 0.8;
        // Integer steps truncate: cents become euros, times 8 divided by 10 rounds down, then back
        // to cents; 577_500 would give 5775 * 8 / 10 = 4620, so 462_000.
        assertEquals(run(input(1, 4_500_000, 4, 0)).periodIncomeTax / 100 * 8 / 10 * 100, run(in).periodIncomeTax);
    }

    @Test
    void fehlerWerdenGemeldetOderGeworfen() throws Exception {
        Path log = Path.of("target", "lohnsteuer2025-test.log");
        // Deleting the log first keeps text from earlier runs out of the checks below.
        Files.deleteIfExists(log);
        Logger.setLogFile(log.toString());
        TaxInput versorgung = input(1, 4_500_000, 1, 0);
        versorgung.pension = 100_000;
        run(versorgung);
        // Even with null input, calculate returns a result; together with the pension run, it must
        // leave both checked messages in the log.
        assertNotNull(new IncomeTaxCalculator(new ErrorReporter(new Properties()), null).calculate());
        String text = Files.readString(log);
        assertTrue(text.contains("[ESt25] not implemented: MRE4 (Versorgungsbez\u00fcge)"), text);
        assertTrue(text.contains("[ESt25] LST2025: "), text);

        // auch ein Versorgungsbezug je Monat wird gemeldet, nicht still weggelassen
        TaxInput ohneMelder = input(2, 375_000, 1, 0);
        ohneMelder.pension = 10_000;
        // Without a reporter, the same message surfaces as an IllegalStateException instead of a
        // log entry.
        IllegalStateException e = assertThrows(IllegalStateException.class,
                () -> new IncomeTaxCalculator(null, ohneMelder).calculate());
        assertTrue(e.getMessage().contains("not implemented: MRE4"), e.getMessage());
    }
}
