/*
 * Computes annual and per-period wage tax figures from a TaxInput and fills a TaxResult with
 * amounts in cents. calculate converts the period inputs to annual euro amounts, then drives a
 * fixed chain of private steps that pass values through shared fields. computeTaxableWage sets
 * wageBase and provisionWage, computeAllowances sets totalAllowances and splitCount, and
 * computeTaxBase runs the insurance steps before deriving taxBase and tax through computeBasicTax
 * or computeTaxHigh. roundToUnit turns annual cents into the unit chosen by periodType. When
 * otherPayment is non-zero, the chain runs twice more, without and with that payment, and the
 * result holds the differences.
 */
package dordeto.incometax;

import java.math.BigDecimal;
import java.math.RoundingMode;

import dordeto.ErrorReporter;
import dordeto.calc.TaxInput;
import dordeto.calc.TaxResult;

/**
 * All intermediate figures live in mutable fields that the private steps read and overwrite in
 * turn, so each step's output depends on which step last ran; nothing here is synchronized.
 */
public final class IncomeTaxCalculator {

    // Konstanten
    private static final BigDecimal zero = BigDecimal.ZERO;
    private static final BigDecimal one = BigDecimal.ONE;
    private static final BigDecimal two = BigDecimal.valueOf(2);
    private static final BigDecimal seven = BigDecimal.valueOf(7);
    private static final BigDecimal twelve = BigDecimal.valueOf(12);
    private static final BigDecimal hundred = BigDecimal.valueOf(100);
    private static final BigDecimal threeSixty = BigDecimal.valueOf(360);
    private static final BigDecimal sevenHundred = BigDecimal.valueOf(700);
    private static final BigDecimal tenThousand = BigDecimal.valueOf(10000);

    // Meldungen, Eingabe und Ergebnis-Objekt
    private final ErrorReporter messageSink;
    /**
     * Read throughout and also written: calculate sets periodType to 1 and defaults months to 12,
     * and the caller sees both changes.
     */
    private final TaxInput input;
    /**
     * Filled field by field and returned as is; if an exception is caught midway, the fields set
     * before it keep their values.
     */
    private final TaxResult result = new TaxResult();

    /**
     * Multiplies each annual tax before it is floored to whole euros, including the other-payment
     * difference.
     */
    private BigDecimal factor;
    /**
     * Scaled by 9600 or 4800 per tax class in computeAllowances to give childAllowanceAmount.
     */
    private BigDecimal childAllowances;
    /**
     * Treated as a monthly amount; computeTotalInsurance multiplies it by twelve.
     */
    private BigDecimal privateInsuranceContribution;

    // Steuer-Variablen
    private BigDecimal ageRelief = zero;
    private BigDecimal employeeLumpSum = zero;
    private BigDecimal periodAmount = zero;
    private BigDecimal healthCeiling = zero;
    private BigDecimal pensionCeiling = zero;
    private BigDecimal difference = zero;
    private BigDecimal singleParentRelief = zero;
    private BigDecimal pensionAllowance = zero;
    private BigDecimal otherPaymentPensionAllowance = zero;
    private BigDecimal pensionAllowanceSupplement = zero;
    private BigDecimal otherPaymentPensionAllowanceSupplement = zero;
    private BigDecimal basicAllowance = zero;
    private BigDecimal tempTax = zero;
    private BigDecimal solidarityBase = zero;
    private BigDecimal yearAllowance = zero;
    private BigDecimal yearAddition = zero;
    private BigDecimal cents = zero;
    private BigDecimal childAllowanceAmount = zero;
    private BigDecimal healthRateEmployer = zero;
    private BigDecimal healthRateEmployee = zero;
    /**
     * Set by computeAllowances to 1, or 2 for taxClass 3; taxBase is divided by it and
     * computeBasicTax multiplies the tax back by it.
     */
    private int splitCount = 1;
    private BigDecimal annualWageTax = zero;
    private BigDecimal previousTax = zero;
    private BigDecimal taxValue = zero;
    private BigDecimal minimumTax = zero;
    private BigDecimal careRateEmployer = zero;
    private BigDecimal careRateEmployee = zero;
    private BigDecimal pensionRate = zero;
    private BigDecimal flatAmount = zero;
    private BigDecimal specialExpenseAllowance = zero;
    private BigDecimal threshold = zero;
    private BigDecimal annualSolidarity = zero;
    private BigDecimal solidarityCap = zero;
    private BigDecimal otherPaymentSolidarityBase = zero;
    private BigDecimal otherPaymentSolidarityIncome = zero;
    private BigDecimal tax = zero;
    private BigDecimal taxHigh = zero;
    private BigDecimal taxLow = zero;
    private BigDecimal otherPaymentPensionBase = zero;
    private BigDecimal savedTax = zero;
    private BigDecimal provisionCap = zero;
    private BigDecimal insuranceCents = zero;
    private BigDecimal provisionLumpSum = zero;
    private BigDecimal provisionAllowance = zero;
    private BigDecimal pensionProvision = zero;
    private BigDecimal otherProvision = zero;
    private BigDecimal healthCareProvision = zero;
    private BigDecimal bracketOne = zero;
    private BigDecimal bracketTwo = zero;
    private BigDecimal bracketThree = zero;
    private BigDecimal taxBase = zero;
    private BigDecimal degreeFraction = zero;
    private BigDecimal wageBase = zero;
    private BigDecimal annualWage = zero;
    private BigDecimal provisionWage = zero;
    private BigDecimal totalAllowances = zero;
    private BigDecimal pensionBase = zero;
    private BigDecimal annualPension = zero;
    private BigDecimal taxableIncome = zero;
    private BigDecimal base = zero;
    private BigDecimal taxBaseCopy = zero;

    private long taxFreeCents;
    private long previousTaxFreeCents;
    private long differenceCents;
    private long excessCents;
    private long previousExcessCents;
    private long otherPaymentExcessCents;

    public IncomeTaxCalculator(ErrorReporter messageSink, TaxInput input) {
        this.messageSink = messageSink;
        this.input = input;
    }

    /**
     * Returns the same result object on success and after a reported failure.
     */
    public TaxResult calculate() {
        try {
            factor = BigDecimal.valueOf(input.factor);
            // Null childAllowances or privateInsuranceContribution count as zero.
            childAllowances = input.childAllowances == null ? zero : input.childAllowances.toBigDecimal();
            privateInsuranceContribution = input.privateInsuranceContribution == null ? zero : input.privateInsuranceContribution.toBigDecimal();

            // Only a non-positive pensionInsuranceType sets a ceiling and rate; otherwise both
            // stay zero, and type 1 skips the pension part in computeInsurance.
            if (input.pensionInsuranceType <= 0) {
                pensionCeiling = new BigDecimal(96600);
                pensionRate = new BigDecimal("0.093");
            }
            healthCeiling = new BigDecimal(66150);
            // The input rate is halved and turned from percent to a fraction, each step truncated
            // to five places. Example: healthRate 2 gives 1.00000, then 0.01000, plus 0.07 is
            // 0.08.
            healthRateEmployee = BigDecimal.valueOf(input.healthRate).divide(two, 5, RoundingMode.DOWN).divide(hundred, 5, RoundingMode.DOWN)
                    .add(new BigDecimal("0.07"));
            healthRateEmployer = new BigDecimal("0.0125").add(new BigDecimal("0.07"));
            // careRegion 1 splits the care rate unevenly between employee and employer; every
            // other value gives both 0.018.
            if (input.careRegion == 1) {
                careRateEmployee = new BigDecimal("0.023");
                careRateEmployer = new BigDecimal("0.013");
            } else {
                careRateEmployee = new BigDecimal("0.018");
                careRateEmployer = new BigDecimal("0.018");
            }

            if (input.careSurcharge == 1) {
                careRateEmployee = careRateEmployee.add(new BigDecimal("0.006"));
            } else {
                careRateEmployee = careRateEmployee.subtract(BigDecimal.valueOf(0).multiply(new BigDecimal("0.0025")));
            }
            // The three bracket limits are read only by computeTaxHigh.
            bracketOne = new BigDecimal(13785);
            bracketTwo = new BigDecimal(34240);
            bracketThree = new BigDecimal(222260);

            // computeBasicTax returns zero tax for any taxBase below this value plus one.
            basicAllowance = new BigDecimal(12096);
            threshold = new BigDecimal(19950);

            // Werte je nach Lohnzahlungszeitraum auf Jahresbasis bringen
            if (input.periodType == 1) {
                annualWage = BigDecimal.valueOf(input.wage, 2);
                annualPension = BigDecimal.valueOf(input.pension, 2);
                yearAllowance = BigDecimal.valueOf(input.allowance, 2);
                yearAddition = BigDecimal.valueOf(input.addition, 2);

            } else if (input.periodType == 2) {
                annualWage = BigDecimal.valueOf(input.wage * 12L, 2);
                annualPension = BigDecimal.valueOf(input.pension * 12L, 2);
                yearAllowance = BigDecimal.valueOf(input.allowance * 12L, 2);
                yearAddition = BigDecimal.valueOf(input.addition * 12L, 2);

            } else if (input.periodType == 3) {
                annualWage = new BigDecimal(input.wage).multiply(threeSixty).divide(sevenHundred, 2, RoundingMode.DOWN);
                annualPension = new BigDecimal(input.pension).multiply(threeSixty).divide(sevenHundred, 2, RoundingMode.DOWN);
                yearAllowance = new BigDecimal(input.allowance).multiply(threeSixty).divide(sevenHundred, 2, RoundingMode.DOWN);
                yearAddition = new BigDecimal(input.addition).multiply(threeSixty).divide(sevenHundred, 2, RoundingMode.DOWN);

            } else {
                annualWage = BigDecimal.valueOf(input.wage * 360L, 2);
                annualPension = BigDecimal.valueOf(input.pension * 360L, 2);
                yearAllowance = BigDecimal.valueOf(input.allowance * 360L, 2);
                yearAddition = BigDecimal.valueOf(input.addition * 360L, 2);
            }
            otherPaymentPensionBase = zero;

            // laufender Arbeitslohn
            clearPensionFields();
            computeTaxableWage();
            computeAllowances();

            // Taken before computeTaxBase, which changes provisionWage and provisionAllowance.
            taxFreeCents = employeeLumpSum.add(pensionAllowance).add(pensionAllowanceSupplement).multiply(hundred).setScale(0, RoundingMode.DOWN).longValue();
            computeTaxBase();

            excessCents = taxableIncome.subtract(basicAllowance).multiply(hundred).setScale(0, RoundingMode.DOWN).longValue();
            if (excessCents < 0) {
                excessCents = 0;
            }

            // Example: tax 1200 with factor 1 gives 1200, then 120000 cents, which roundToUnit
            // divides to 10000 cents for a monthly period.
            annualWageTax = tax.multiply(factor).setScale(0, RoundingMode.DOWN);
            cents = annualWageTax.multiply(hundred);
            roundToUnit();
            result.periodIncomeTax = periodAmount.longValue();
            // Zero unless privateInsurance is set; computeInsuranceCents reads otherProvision and
            // healthCareProvision left by the computeTaxBase just run.
            computeInsuranceCents();
            cents = insuranceCents;
            roundToUnit();
            result.periodInsuranceContribution = periodAmount.longValue();

            // Solidarity and church figures use a recomputed tax that includes childAllowanceAmount. The
            // period income tax above does not.
            if (childAllowances.compareTo(zero) > 0) {
                // The added child allowance amount stays in totalAllowances because computeAllowances,
                // which rebuilds it, is not called again before computeTaxBase.
                totalAllowances = totalAllowances.add(childAllowanceAmount);
                computeTaxableWage();
                computeTaxBase();
                // Whole euros after the factor, like annualWageTax, so both branches give the same
                // kind of value.
                solidarityBase = tax.multiply(factor).setScale(0, RoundingMode.DOWN);
            } else {
                solidarityBase = annualWageTax;
            }

            // threshold is scaled in place, so calculate runs once per instance. It uses the
            // splitCount left by the last computeAllowances, 2 for taxClass 3. The scaled value is
            // also used at the other-payment checks.
            threshold = threshold.multiply(BigDecimal.valueOf(splitCount));
            // The surcharge is the smaller of 5.5 % of the base and 11.9 % of its excess over
            // threshold. Example: base 20000, threshold 19950 gives 1100.00 and 5.95, so 5.95 is
            // kept, 595 cents, 49 per month after flooring.
            if (solidarityBase.compareTo(threshold) > 0) {
                annualSolidarity = solidarityBase.multiply(new BigDecimal("5.5")).divide(hundred, 2, RoundingMode.DOWN);
                solidarityCap = solidarityBase.subtract(threshold).multiply(new BigDecimal("11.9")).divide(hundred, 2, RoundingMode.DOWN);
                if (solidarityCap.compareTo(annualSolidarity) < 0) {
                    annualSolidarity = solidarityCap;
                }
                cents = annualSolidarity.multiply(hundred).setScale(0, RoundingMode.DOWN);
                roundToUnit();
                result.periodSolidaritySurcharge = periodAmount.longValue();
            } else {
                result.periodSolidaritySurcharge = 0;
            }

            // The church tax base is the solidarity base itself, in period cents, not a rate
            // applied to it.
            if (input.churchTax > 0) {
                cents = solidarityBase.multiply(hundred);
                roundToUnit();
                result.periodChurchTaxBase = periodAmount.longValue();
            } else {
                result.periodChurchTaxBase = 0;
            }

            // sonstige Bezuege werden jaehrlich berechnet
            input.periodType = 1;
            if (input.months == 0) {
                input.months = 12;
            }

            // Without an other payment every other-payment figure is zero and no further steps
            // run.
            if (input.otherPayment == 0) {
                result.otherPaymentInsuranceContribution = 0;
                taxValue = zero;
                result.otherPaymentIncomeTax = 0;
                result.otherPaymentSolidaritySurcharge = 0;
                result.otherPaymentChurchTaxBase = 0;
            } else {
                // Berechnung ohne sonstigen Bezug
                annualWage = BigDecimal.valueOf(input.annualWage, 2);
                annualPension = BigDecimal.valueOf(input.annualPension, 2);
                yearAllowance = BigDecimal.valueOf(input.annualAllowance, 2);
                yearAddition = BigDecimal.valueOf(input.annualAddition, 2);

                clearPensionFields();
                computeTaxableWage();
                // Subtracted after computeTaxableWage, because that call resets provisionWage.
                // provisionWage only feeds the insurance figures.
                provisionWage = provisionWage.subtract(BigDecimal.valueOf(input.annualDeduction, 2));

                computeAllowances();

                previousTaxFreeCents = employeeLumpSum.add(pensionAllowance).add(pensionAllowanceSupplement).multiply(hundred).setScale(0, RoundingMode.DOWN).longValue();
                computeTaxBase();

                previousExcessCents = taxableIncome.subtract(basicAllowance).multiply(hundred).setScale(0, RoundingMode.DOWN).longValue();
                if (previousExcessCents < 0) {
                    previousExcessCents = 0;
                }
                // Kept in cents without the factor; the factor is applied once to the difference
                // below.
                previousTax = tax.multiply(hundred);

                computeInsuranceCents();
                // Holds the insurance figure without the payment for now; it is replaced by the
                // difference after the second run.
                result.otherPaymentInsuranceContribution = insuranceCents.longValue();

                // Berechnung mit sonstigem Bezug
                annualWage = BigDecimal.valueOf(input.annualWage + input.otherPayment, 2);
                annualPension = BigDecimal.valueOf(0, 2);
                otherPaymentPensionBase = BigDecimal.valueOf(input.deathBenefit, 2);

                clearPensionFields();
                // Carries the other-payment pension values into the fields the shared steps read.
                pensionAllowance = otherPaymentPensionAllowance;
                computeTaxableWage();
                provisionWage = provisionWage.subtract(BigDecimal.valueOf(input.annualDeduction, 2))
                        .subtract(BigDecimal.valueOf(input.otherPaymentDeduction, 2));

                pensionAllowanceSupplement = otherPaymentPensionAllowanceSupplement;
                computeAllowances();

                differenceCents = employeeLumpSum.add(pensionAllowance).add(pensionAllowanceSupplement).multiply(hundred).setScale(0, RoundingMode.DOWN).longValue()
                        - previousTaxFreeCents;

                computeTaxBase();

                otherPaymentExcessCents = taxableIncome.subtract(basicAllowance).multiply(hundred).setScale(0, RoundingMode.DOWN).longValue();

                if (otherPaymentExcessCents < 0) {
                    otherPaymentExcessCents = 0;
                }

                computeInsuranceCents();
                // The contribution caused by the payment is the total with it minus the total
                // without it.
                result.otherPaymentInsuranceContribution = insuranceCents.longValue() - result.otherPaymentInsuranceContribution;

                taxValue = tax.multiply(hundred);
                // The tax difference is multiplied by factor, floored to whole euros and returned
                // to cents. Example: 30000 cents with factor 0.955 gives 28650, then 286, then
                // 28600.
                result.otherPaymentIncomeTax = taxValue.subtract(previousTax).multiply(factor).divide(hundred, 0, RoundingMode.DOWN).multiply(hundred).longValue();

                // A payment that lowers the tax yields zero tax and zero surcharge, never a
                // negative amount.
                if (result.otherPaymentIncomeTax < 0) {
                    result.otherPaymentIncomeTax = 0;
                    result.otherPaymentSolidaritySurcharge = 0;
                } else {
                    // totalAllowances from the second run holds no child allowance, so it is taken
                    // from the income here to test the surcharge the same way as the running wage.
                    if (childAllowances.compareTo(zero) > 0) {
                        otherPaymentSolidarityIncome = taxableIncome.subtract(childAllowanceAmount);
                    } else {
                        otherPaymentSolidarityIncome = taxableIncome;
                    }

                    // The surcharge check uses the base without the child allowance amount, divided per
                    // splitCount, as at 479 to 483.
                    if (otherPaymentSolidarityIncome.compareTo(one) < 0) {
                        otherPaymentSolidarityIncome = zero;
                        taxBase = zero;
                    } else {
                        taxBase = otherPaymentSolidarityIncome.divide(BigDecimal.valueOf(splitCount), 0, RoundingMode.DOWN);
                    }

                    if (input.taxClass < 5) {
                        computeBasicTax();
                        otherPaymentSolidarityBase = tax.multiply(factor).setScale(0, RoundingMode.DOWN);
                        // threshold was already multiplied by splitCount earlier in calculate.
                        // Unlike the running wage, no 11.9 % cap applies here: the full 5.5 % of
                        // the cent amount is taken, 30000 giving 1650.
                        if (otherPaymentSolidarityBase.compareTo(threshold) > 0) {
                            // Solidaritaetszuschlag: 5,5 % der Lohnsteuer
                            result.otherPaymentSolidaritySurcharge = new BigDecimal(result.otherPaymentIncomeTax).multiply(new BigDecimal("5.5")).divide(hundred, 0, RoundingMode.DOWN).longValue();
                        } else {
                            result.otherPaymentSolidaritySurcharge = 0;
                        }
                    } else {
                        computeTaxHigh();
                        otherPaymentSolidarityBase = tax.multiply(factor).setScale(0, RoundingMode.DOWN);
                        if (otherPaymentSolidarityBase.compareTo(threshold) > 0) {
                            // Solidaritaetszuschlag: 5,5 % der Lohnsteuer
                            result.otherPaymentSolidaritySurcharge = new BigDecimal(result.otherPaymentIncomeTax).multiply(new BigDecimal("5.5")).divide(hundred, 0, RoundingMode.DOWN).longValue();
                        } else {
                            result.otherPaymentSolidaritySurcharge = 0;
                        }
                    }
                }
                // The church base for the payment equals its income tax in cents.
                if (input.churchTax > 0) {
                    result.otherPaymentChurchTaxBase = result.otherPaymentIncomeTax;
                } else {
                    result.otherPaymentChurchTaxBase = 0;
                }
            }
            // Multi-year figures are always reported as zero.
            result.multiYearIncomeTax = 0;
            result.multiYearSolidaritySurcharge = 0;
            result.multiYearChurchTaxBase = 0;

        } catch (Exception ex) {
            reportError("LST2025: " + ex.getMessage());
        }
        return result;
    }

    /**
     * Only a zero annualPension is handled. Otherwise the message is reported and the four fields
     * keep their earlier values. ageRelief is always reset.
     */
    private void clearPensionFields() {
        if (annualPension.compareTo(zero) == 0) {
            pensionAllowanceSupplement = zero;
            pensionAllowance = zero;
            otherPaymentPensionAllowanceSupplement = zero;
            otherPaymentPensionAllowance = zero;
        } else {
            // Without a messageSink this throws, which ends calculate through its catch block.
            reportError("not implemented: MRE4 (Versorgungsbez\u00fcge)");
        }
        ageRelief = zero;
    }

    /**
     * Resets provisionWage to annualWage, which undoes the caps that computeInsurance and
     * computeTotalInsurance apply. Run it again before every computeTaxBase.
     */
    private void computeTaxableWage() {
        // Example: 40000 wage, no pension, 1000 allowance and 200 addition give 39200; a negative
        // result is raised to zero.
        wageBase = annualWage.subtract(pensionAllowance).subtract(ageRelief).subtract(yearAllowance).add(yearAddition);
        if (wageBase.compareTo(zero) < 0) {
            wageBase = zero;
        }
        // The uncapped wage; computeInsurance and computeTotalInsurance lower it to their
        // ceilings.
        provisionWage = annualWage;
        pensionBase = annualPension.subtract(pensionAllowance);
        if (pensionBase.compareTo(zero) < 0) {
            pensionBase = zero;
        }
    }

    /**
     * employeeLumpSum starts at zero on every call. The two parts are capped at 102 and 1230 and
     * rounded up; a gap of 800.40 adds 801.
     */
    private void computeAllowances() {
        employeeLumpSum = zero;

        // pensionAllowanceSupplement is lowered to pensionBase when pensionBase is smaller.
        if (pensionBase.compareTo(zero) >= 0 && pensionBase.compareTo(pensionAllowanceSupplement) < 0) {
            pensionAllowanceSupplement = pensionBase.setScale(0, RoundingMode.DOWN);
        }

        // Tax class 6 gets no lump sum and loses both supplements.
        if (input.taxClass < 6) {
            if (pensionBase.compareTo(zero) > 0) {
                // Example: pensionBase 50.30 with no supplement is below 102, so 51 is used.
                if (pensionBase.subtract(pensionAllowanceSupplement).compareTo(new BigDecimal(102)) < 0) {
                    employeeLumpSum = pensionBase.subtract(pensionAllowanceSupplement).setScale(0, RoundingMode.UP);
                } else {
                    employeeLumpSum = new BigDecimal(102);
                }
            }
        } else {
            pensionAllowanceSupplement = zero;
            otherPaymentPensionAllowanceSupplement = zero;
        }

        // The wage part counts only the amount of wageBase above pensionBase.
        if (input.taxClass < 6 && wageBase.compareTo(pensionBase) > 0) {
            if (wageBase.subtract(pensionBase).compareTo(new BigDecimal(1230)) < 0) {
                employeeLumpSum = employeeLumpSum.add(wageBase).subtract(pensionBase).setScale(0, RoundingMode.UP);
            } else {
                employeeLumpSum = employeeLumpSum.add(new BigDecimal(1230));
            }
        }

        // splitCount is reset on each call; only taxClass 3 divides the base by two.
        splitCount = 1;
        // singleParentRelief is set only for taxClass 2 and otherwise keeps its earlier value,
        // zero at start; taxClass 6 keeps specialExpenseAllowance at its earlier value too.
        if (input.taxClass == 1) {
            specialExpenseAllowance = new BigDecimal(36);
            // Example: childAllowances 0.5 gives 4800. taxClass 4 uses half the rate.
            childAllowanceAmount = childAllowances.multiply(new BigDecimal(9600)).setScale(0, RoundingMode.DOWN);
        } else if (input.taxClass == 2) {
            singleParentRelief = new BigDecimal(4260);
            specialExpenseAllowance = new BigDecimal(36);
            childAllowanceAmount = childAllowances.multiply(new BigDecimal(9600)).setScale(0, RoundingMode.DOWN);
        } else if (input.taxClass == 3) {
            splitCount = 2;
            specialExpenseAllowance = new BigDecimal(36);
            childAllowanceAmount = childAllowances.multiply(new BigDecimal(9600)).setScale(0, RoundingMode.DOWN);
        } else if (input.taxClass == 4) {
            specialExpenseAllowance = new BigDecimal(36);
            childAllowanceAmount = childAllowances.multiply(new BigDecimal(4800)).setScale(0, RoundingMode.DOWN);
        } else {
            if (input.taxClass == 5) {
                specialExpenseAllowance = new BigDecimal(36);
            }
            childAllowanceAmount = zero;
        }
        // Example for taxClass 1 with a 1230 lump sum and no pension: 0 + 1230 + 36 + 0 gives
        // 1266.00.
        totalAllowances = singleParentRelief.add(employeeLumpSum).add(specialExpenseAllowance).add(pensionAllowanceSupplement).setScale(2, RoundingMode.DOWN);
    }

    /**
     * Insurance comes first because the base subtracts provisionAllowance.
     */
    private void computeTaxBase() {
        computeInsurance();
        // Example: wageBase 39200 less 1266 allowances and 9550 provisions gives 28384.00.
        taxableIncome = wageBase.subtract(totalAllowances).subtract(provisionAllowance).setScale(2, RoundingMode.DOWN);
        computeTaxFromBase();
    }

    /**
     * The otherProvision part is 12 % of provisionWage, capped. Example: 20000 gives 2400, capped to 1900, or
     * to 3000 for taxClass 3. provisionWage is capped here and again in computeTotalInsurance, after
     * the otherProvision part is taken.
     */
    private void computeInsurance() {
        if (input.pensionInsuranceType == 1) {
            pensionProvision = zero;
        } else {
            // With pensionRate 0.093, 50000 gives a pension provision of 4650.00.
            if (provisionWage.compareTo(pensionCeiling) > 0) {
                provisionWage = pensionCeiling;
            }
            pensionProvision = provisionWage.multiply(pensionRate).setScale(2, RoundingMode.DOWN);
        }

        otherProvision = provisionWage.multiply(new BigDecimal("0.12")).setScale(2, RoundingMode.DOWN);

        if (input.taxClass == 3) {
            provisionCap = new BigDecimal(3000);
        } else {
            provisionCap = new BigDecimal(1900);
        }

        if (otherProvision.compareTo(provisionCap) > 0) {
            otherProvision = provisionCap;
        }

        // provisionAllowance ends as the larger of this rounded-up sum and the health-care plus
        // pension total from computeTotalInsurance.
        provisionLumpSum = pensionProvision.add(otherProvision).setScale(0, RoundingMode.UP);
        computeTotalInsurance();

        if (provisionLumpSum.compareTo(provisionAllowance) > 0) {
            provisionAllowance = provisionLumpSum;
        }
    }

    /**
     * Caps provisionWage at the health ceiling, then sets provisionAllowance to the health-care
     * and pension provisions added and rounded up. Example: statutory, 50000 at 0.08 + 0.018 gives
     * 4900.00, plus 4650 is 9550, which beats the 6550 lump sum in computeInsurance.
     */
    private void computeTotalInsurance() {
        if (provisionWage.compareTo(healthCeiling) > 0) {
            provisionWage = healthCeiling;
        }

        // With privateInsurance set, the monthly privateInsuranceContribution is scaled to a year. privateInsurance 2 subtracts the
        // healthRateEmployer and careRateEmployer share of the capped wage.
        if (input.privateInsurance > 0) {
            // Tax class 6 with private insurance counts no health-care provision.
            if (input.taxClass == 6) {
                healthCareProvision = zero;
            } else {
                // Monatsbeitrag auf das Jahr hochrechnen
                healthCareProvision = privateInsuranceContribution.multiply(twelve).setScale(2, RoundingMode.DOWN);
                if (input.privateInsurance == 2) {
                    healthCareProvision = healthCareProvision.subtract(provisionWage.multiply(healthRateEmployer.add(careRateEmployer)).setScale(2, RoundingMode.DOWN));
                }
            }
        } else {
            healthCareProvision = provisionWage.multiply(healthRateEmployee.add(careRateEmployee)).setScale(2, RoundingMode.DOWN);
        }

        provisionAllowance = healthCareProvision.add(pensionProvision).setScale(0, RoundingMode.UP);
    }

    /**
     * A base below 1 becomes zero. Otherwise it is divided by splitCount and floored. taxClass 5
     * and up use computeTaxHigh.
     */
    private void computeTaxFromBase() {
        if (taxableIncome.compareTo(one) < 0) {
            taxableIncome = zero;
            taxBase = zero;
        } else {
            taxBase = taxableIncome.divide(BigDecimal.valueOf(splitCount), 0, RoundingMode.DOWN);
        }

        if (input.taxClass < 5) {
            computeBasicTax();
            return;
        }

        computeTaxHigh();
    }

    /**
     * Above bracketTwo, the spread tax at bracketTwo gets 42 % of the part up to bracketThree and
     * 45 % beyond. Otherwise the spread tax at the base is kept unless, above bracketOne, the
     * spread at bracketOne plus 42 % of the excess is lower. Example: 40000 adds 5760 × 0.42,
     * floored to 2419.
     */
    private void computeTaxHigh() {
        // computeTaxSpread overwrites taxBase, so the original value is kept here for every later
        // comparison.
        taxBaseCopy = taxBase;

        if (taxBaseCopy.compareTo(bracketTwo) > 0) {
            base = bracketTwo;
            computeTaxSpread();
            if (taxBaseCopy.compareTo(bracketThree) > 0) {
                tax = tax.add(bracketThree.subtract(bracketTwo).multiply(new BigDecimal("0.42")).setScale(0, RoundingMode.DOWN));
                tax = tax.add(taxBaseCopy.subtract(bracketThree).multiply(new BigDecimal("0.45")).setScale(0, RoundingMode.DOWN));
            } else {
                tax = tax.add(taxBaseCopy.subtract(bracketTwo).multiply(new BigDecimal("0.42")).setScale(0, RoundingMode.DOWN));
            }
            return;
        }

        base = taxBaseCopy;
        computeTaxSpread();

        if (taxBaseCopy.compareTo(bracketOne) > 0) {
            savedTax = tax;
            base = bracketOne;
            computeTaxSpread();

            tempTax = tax.add(taxBaseCopy.subtract(bracketOne).multiply(new BigDecimal("0.42")).setScale(0, RoundingMode.DOWN));

            if (tempTax.compareTo(savedTax) < 0) {
                tax = tempTax;
            } else {
                tax = savedTax;
            }
        }
    }

    /**
     * tax is the larger of twice the gap between the basic tax at 1.25 × base and at 0.75 × base,
     * and 14 % of base. Example: base 10000 gives 58 at 12500 and 0 at 7500, so the gap is 116 and
     * the 1400 minimum wins.
     */
    private void computeTaxSpread() {
        // taxBase is overwritten by both probes and left at the 0.75 value, so callers must save
        // it first.
        taxBase = base.multiply(new BigDecimal("1.25")).setScale(2, RoundingMode.DOWN);
        computeBasicTax();
        taxHigh = tax;

        taxBase = base.multiply(new BigDecimal("0.75")).setScale(2, RoundingMode.DOWN);
        computeBasicTax();
        taxLow = tax;

        difference = taxHigh.subtract(taxLow).multiply(two);
        minimumTax = base.multiply(new BigDecimal("0.14")).setScale(0, RoundingMode.DOWN);
        if (minimumTax.compareTo(difference) > 0) {
            tax = minimumTax;
        } else {
            tax = difference;
        }
    }

    /**
     * For private insurance the larger of otherProvision and healthCareProvision is returned in
     * whole cents. Example: 1900 and 3000 give 300000; statutory insurance gives zero.
     */
    private void computeInsuranceCents() {
        if (input.privateInsurance > 0) {
            if (otherProvision.compareTo(healthCareProvision) > 0) {
                insuranceCents = otherProvision.multiply(hundred).setScale(0, RoundingMode.DOWN);
            } else {
                insuranceCents = healthCareProvision.multiply(hundred).setScale(0, RoundingMode.DOWN);
            }
        } else {
            insuranceCents = zero;
        }
    }

    /**
     * Divides annual cents by the period count and floors. periodType 1 is passed through; 3
     * multiplies by 7 before dividing by 360, so 360000 cents become 7000 per week.
     */
    private void roundToUnit() {
        if (input.periodType == 1) {
            periodAmount = cents;
            return;
        }

        if (input.periodType == 2) {
            periodAmount = cents.divide(twelve, 0, RoundingMode.DOWN);
            return;
        }

        if (input.periodType == 3) {
            periodAmount = cents.multiply(seven).divide(threeSixty, 0, RoundingMode.DOWN);
            return;
        }

        periodAmount = cents.divide(threeSixty, 0, RoundingMode.DOWN);
    }

    private void computeBasicTax() {
        // bis zum Grundfreibetrag keine Steuer
        if (taxBase.compareTo(basicAllowance.add(one)) < 0) {
            tax = zero;
            return;
        }

        // Zone 2: Progressiv bis 17443
        if (taxBase.compareTo(new BigDecimal(17444)) < 0) {
            degreeFraction = taxBase.subtract(basicAllowance).divide(tenThousand, 6, RoundingMode.DOWN);
            flatAmount = degreeFraction.multiply(new BigDecimal("932.30"));
            flatAmount = flatAmount.add(new BigDecimal(1400));
            tax = flatAmount.multiply(degreeFraction).setScale(0, RoundingMode.DOWN);
        }
        // Zone 3: Progressiv bis 68480
        else if (taxBase.compareTo(new BigDecimal(68481)) < 0) {
            // Example: 30000 gives 1.2557, then (1.2557 × 176.64 + 2397) × 1.2557 + 1015.13 =
            // 4303.57, floored to 4303.
            degreeFraction = taxBase.subtract(new BigDecimal(17443)).divide(tenThousand, 6, RoundingMode.DOWN);
            flatAmount = degreeFraction.multiply(new BigDecimal("176.64"));
            flatAmount = flatAmount.add(new BigDecimal(2397));
            flatAmount = flatAmount.multiply(degreeFraction);
            tax = flatAmount.add(new BigDecimal("1015.13")).setScale(0, RoundingMode.DOWN);
        }
        // Zone 4: Flat 42% (68481-277825)
        else if (taxBase.compareTo(new BigDecimal(277826)) < 0) {
            tax = taxBase.multiply(new BigDecimal("0.42")).subtract(new BigDecimal("10911.92")).setScale(0, RoundingMode.DOWN);
        }
        // Zone 5: Spitzensteuersatz 45% (>=277826)
        else {
            tax = taxBase.multiply(new BigDecimal("0.45")).subtract(new BigDecimal("19246.67")).setScale(0, RoundingMode.DOWN);
        }

        // With splitCount 2 the tax of the halved base is doubled. Example: taxable income 60000
        // gives taxBase 30000, 4303 tax and 8606 in total.
        tax = tax.multiply(BigDecimal.valueOf(splitCount));
    }

    /**
     * With a sink the message is reported and the calculation continues; without one it throws
     * IllegalStateException.
     */
    private void reportError(String message) {
        if (messageSink != null) {
            messageSink.report("[ESt25] " + message);
            return;
        }
        throw new IllegalStateException("[ESt25] " + message);
    }
}
