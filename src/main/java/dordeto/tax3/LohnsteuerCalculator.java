/*
 * Computes one year's wage tax, the solidarity surcharge, the church-tax base and the insurance
 * allowance from cent amounts in a TaxInput, then converts each annual cent amount to the pay
 * period. The calculate method sets the rates and limits, scales the period amounts up to a year
 * and runs a fixed chain of helpers: pension setup, deductions, allowances, then taxable income,
 * which in turn computes the provision allowance and the tariff tax. The helpers pass nothing as
 * arguments and return nothing; they read and overwrite shared instance fields, so each one
 * depends on the fields left by the helpers run before it. A one-off extra payment is taxed by
 * running the chain twice on annual values, without and with the payment, and taking the
 * difference. Errors go through reportError, which either passes them to the listener or throws.
 */
package dordeto.tax3;

import java.math.BigDecimal;
import java.math.RoundingMode;

import dordeto.ErrorReporter;
import dordeto.calc.TaxInput;
import dordeto.calc.TaxResult;

/**
 * Wage-tax (Lohnsteuer) calculator for the 2023 income-tax tariff.
 * <p>
 * Handles the basic tariff, the splitting tariff, the separate procedure for
 * tax types 5 and 6 and the solidarity surcharge with its transition zone.
 */
public final class LohnsteuerCalculator {
    private static final BigDecimal zero = BigDecimal.ZERO;
    private static final BigDecimal one = BigDecimal.ONE;
    private static final BigDecimal two = BigDecimal.valueOf(2);
    private static final BigDecimal seven = BigDecimal.valueOf(7);
    private static final BigDecimal twelve = BigDecimal.valueOf(12);
    private static final BigDecimal hundred = BigDecimal.valueOf(100);
    /**
     * Weekly figures use these two values: cents × 360 / 700 gives annual euros, because it
     * combines × 360/7 with the division by 100, and annual cents × 7 / 360 gives the weekly
     * share.
     */
    private static final BigDecimal threeHundredSixty = BigDecimal.valueOf(360);
    private static final BigDecimal sevenHundred = BigDecimal.valueOf(700);
    private static final BigDecimal tenThousand = BigDecimal.valueOf(10_000);

    /**
     * When this is null, reportError throws instead of reporting.
     */
    private final ErrorReporter listener;
    private final TaxInput input;
    /**
     * Filled step by step during calculate and returned even when a step fails.
     */
    private final TaxResult result = new TaxResult();
    /**
     * Set once in the constructor from the version and read in computeAllowances.
     */
    private final BigDecimal employeeLumpSum;
    private final BigDecimal singleParentReliefAmount;
    /**
     * Multiplies every annual tax before truncation: taxAmount, bemessungsgrundlage, the
     * extra-payment tax and taxCheck.
     */
    private BigDecimal factor;
    /**
     * A count of allowances that computeAllowances multiplies by a per-allowance amount. A null
     * input gives zero, which skips the child-allowance branches in calculate.
     */
    private BigDecimal childAllowances;
    private BigDecimal privateInsuranceContribution;
    private BigDecimal ageRelief = zero;
    private BigDecimal werbungskosten = zero;
    /**
     * Output of computePeriodAmount; its input is annualAmount, in cents.
     */
    private BigDecimal periodAmount = zero;
    private BigDecimal healthInsuranceCeiling = zero;
    private BigDecimal pensionCeiling = zero;
    private BigDecimal zoneTaxDifference = zero;
    private BigDecimal singleParentRelief = zero;
    private BigDecimal pensionAllowance = zero;
    private BigDecimal otherPaymentPensionAllowance = zero;
    private BigDecimal pensionDeduction = zero;
    private BigDecimal otherPaymentPensionDeduction = zero;
    private BigDecimal grundfreibetrag = zero;
    private BigDecimal taxAboveThreshold = zero;
    private BigDecimal bemessungsgrundlage = zero;
    private BigDecimal yearAllowance = zero;
    private BigDecimal yearAddition = zero;
    private BigDecimal annualAmount = zero;
    private BigDecimal childAllowanceAmount = zero;
    private BigDecimal kvBeitragsSatzArbeitgeber = zero;
    private BigDecimal kvBeitragsSatz = zero;
    /**
     * Set to 2 only for tax type 3 in computeAllowances. It divides the taxable income before the
     * tariff and multiplies the tariff result afterwards.
     */
    private int splitFactorCount = 1;
    private BigDecimal taxAmount = zero;
    /**
     * Annual tax in cents from the first and second passes of the extra-payment calculation,
     * before factor is applied.
     */
    private BigDecimal taxCents = zero;
    private BigDecimal taxCentsWithOtherPayment = zero;
    private BigDecimal minimumTax = zero;
    private BigDecimal pflegeSatzArbeitgeber = zero;
    private BigDecimal pflegeSatz = zero;
    private BigDecimal versorgungsSatz = zero;
    private BigDecimal tableValue = zero;
    private BigDecimal specialExpenseLumpSum = zero;
    private BigDecimal grenzbetrag = zero;
    private BigDecimal annualSolidarity = zero;
    private BigDecimal solidarityCap = zero;
    private BigDecimal taxCheck = zero;
    private BigDecimal taxableRest = zero;
    private BigDecimal incomeTax = zero;
    private BigDecimal taxHigh = zero;
    private BigDecimal taxLow = zero;
    private BigDecimal versorgungsFaktor = zero;
    private BigDecimal otherPaymentPensionBase = zero;
    private BigDecimal comparisonTax = zero;
    /**
     * vorsorgeSum holds the pension share plus the capped 12 % share. vorsorgeMax holds the larger
     * of that and the insurance-based sum, and it is what is subtracted from income. vorsorgeCents
     * holds the reported contribution in cents.
     */
    private BigDecimal vorsorgeCap = zero;
    private BigDecimal vorsorgeCents = zero;
    private BigDecimal vorsorgeMax = zero;
    private BigDecimal vorsorgeSum = zero;
    private BigDecimal versorgungsBeitrag = zero;
    private BigDecimal kvBeitrag = zero;
    private BigDecimal kvPvBeitrag = zero;
    /**
     * Zone limits used only by computeUpperTax for tax types 5 and 6.
     */
    private BigDecimal zone1Limit = zero;
    private BigDecimal zone2Limit = zero;
    private BigDecimal zone3Limit = zero;
    private BigDecimal taxBase = zero;
    private BigDecimal progressionDelta = zero;
    private BigDecimal adjustedIncome = zero;
    private BigDecimal grossIncome = zero;
    private BigDecimal contributionBase = zero;
    private BigDecimal deductionSum = zero;
    private BigDecimal pensionBase = zero;
    private BigDecimal annualPensionBase = zero;
    private BigDecimal taxableIncome = zero;
    private BigDecimal zoneIncome = zero;
    private BigDecimal roundedBase = zero;
    /**
     * Amounts in whole cents, truncated from BigDecimal euro values; negative excess values are
     * clamped to zero.
     */
    private long workAllowanceCents;
    private long firstAllowanceCents;
    private long allowanceDeltaCents;
    private long excessIncomeCents;
    private long firstExcessIncomeCents;
    private long secondExcessIncomeCents;

    /**
     * Creates a new instance of {@code LohnsteuerCalculator}.
     *
     * @param listener receiver for errors (may be {@code null}, errors are then thrown)
     * @param input    tax input; its period type and month count are adjusted during the calculation
     * @param version  calculator version (controls certain limits)
     */
    public LohnsteuerCalculator(final ErrorReporter listener, final TaxInput input, final int version) {
        this.listener = listener;
        this.input = input;

        // limits depend on the calculator version
        if (version >= 4) {
            // Version 4 and above use 1230 and 4260; every lower version uses 1200 and 4008.
            employeeLumpSum = new BigDecimal(1230);
            singleParentReliefAmount = new BigDecimal(4260);
        } else {
            employeeLumpSum = new BigDecimal(1200);
            singleParentReliefAmount = new BigDecimal(4008);
        }
    }

    /**
     * Runs the wage-tax calculation.
     *
     * @return the tax result; on an error it is returned as far as it was filled.
     */
    public TaxResult calculate() {
        try {
            factor = BigDecimal.valueOf(input.factor);
            // Each nullable amount falls back to zero.
            childAllowances = input.childAllowances != null ? input.childAllowances.toBigDecimal() : zero;
            privateInsuranceContribution = input.privateInsuranceContribution != null ? input.privateInsuranceContribution.toBigDecimal() : zero;

            // Only pensionInsuranceType 0 and 1 get pension ceilings. Other types keep zero.
            if (input.pensionInsuranceType < 2) {
                if (input.pensionInsuranceType == 0) {
                    pensionCeiling = new BigDecimal(87600);
                } else {
                    pensionCeiling = new BigDecimal(85200);
                }
                // versorgungsSatz is applied to the capped contribution base in
                // computeProvisionAllowance.
                versorgungsSatz = new BigDecimal("0.093");
                versorgungsFaktor = new BigDecimal("1.00");
            }
            // computeInsuranceBaseLimit applies this ceiling after the pension ceiling, so the
            // health share uses the smaller of the two caps.
            healthInsuranceCeiling = new BigDecimal(59850);

            // half of the health insurance rate plus 7 %
            kvBeitragsSatz = BigDecimal.valueOf(input.healthRate).divide(two, 5, RoundingMode.DOWN).divide(hundred, 5, RoundingMode.DOWN).add(new BigDecimal("0.07"));
            // The employer rate is fixed at 0.078 and is used only when privateInsurance is 2.
            kvBeitragsSatzArbeitgeber = new BigDecimal("0.008").add(new BigDecimal("0.07"));

            // Care region 1 splits the rate unevenly, 0.02025 for the employee and 0.01025 for the
            // employer. Any other region uses 0.01525 for both.
            if (input.careRegion == 1) {
                pflegeSatz = new BigDecimal("0.02025");
                pflegeSatzArbeitgeber = new BigDecimal("0.01025");
            } else {
                pflegeSatz = new BigDecimal("0.01525");
                pflegeSatzArbeitgeber = new BigDecimal("0.01525");
            }
            // The surcharge raises only the employee rate, so the employer rate used for private
            // insurance is unchanged.
            if (input.careSurcharge == 1) {
                pflegeSatz = pflegeSatz.add(new BigDecimal("0.0035"));
            }
            // zone1Limit to zone3Limit serve computeUpperTax, grundfreibetrag is the lower tariff
            // edge in computeBasicTax, and grenzbetrag is the solidarity threshold, scaled by
            // splitFactorCount further down.
            zone1Limit = new BigDecimal(12485);
            zone2Limit = new BigDecimal(31404);
            zone3Limit = new BigDecimal(222260);
            grundfreibetrag = new BigDecimal(10908);
            grenzbetrag = new BigDecimal(17543);

            // Input amounts are cents; scale 2 reads them as euros. Example, monthly: a wage of
            // 350000 becomes 4200000 at scale 2, which is 42000.00 euros.
            if (input.periodType == 1) { // Jahreslohn
                grossIncome = BigDecimal.valueOf(input.wage, 2);
                annualPensionBase = BigDecimal.valueOf(input.pension, 2);
                yearAllowance = BigDecimal.valueOf(input.allowance, 2);
                yearAddition = BigDecimal.valueOf(input.addition, 2);
            } else if (input.periodType == 2) { // Monatsbezug
                grossIncome = BigDecimal.valueOf(input.wage * 12L, 2);
                annualPensionBase = BigDecimal.valueOf(input.pension * 12L, 2);
                yearAllowance = BigDecimal.valueOf(input.allowance * 12L, 2);
                yearAddition = BigDecimal.valueOf(input.addition * 12L, 2);
            } else if (input.periodType == 3) { // Wochenlohn
                // Example: a weekly wage of 70000 cents gives 70000 × 360 / 700 = 36000.00 euros a
                // year.
                grossIncome = new BigDecimal(input.wage).multiply(threeHundredSixty).divide(sevenHundred, 2, RoundingMode.DOWN);
                annualPensionBase = new BigDecimal(input.pension).multiply(threeHundredSixty).divide(sevenHundred, 2, RoundingMode.DOWN);
                yearAllowance = new BigDecimal(input.allowance).multiply(threeHundredSixty).divide(sevenHundred, 2, RoundingMode.DOWN);
                yearAddition = new BigDecimal(input.addition).multiply(threeHundredSixty).divide(sevenHundred, 2, RoundingMode.DOWN);
            } else {
                // Example: a daily wage of 10000 cents gives 3600000 at scale 2, which is 36000.00
                // euros.
                grossIncome = BigDecimal.valueOf(input.wage * 360L, 2); // Tageslohn
                annualPensionBase = BigDecimal.valueOf(input.pension * 360L, 2);
                yearAllowance = BigDecimal.valueOf(input.allowance * 360L, 2);
                yearAddition = BigDecimal.valueOf(input.addition * 360L, 2);
            }
            // Stays zero in the first pass. Only the second extra-payment pass sets it, from the
            // death benefit.
            otherPaymentPensionBase = BigDecimal.ZERO;

            // The order is required: pension amounts feed adjustedIncome and pensionBase,
            // computeAllowances needs pensionBase to build deductionSum, and computeTaxableIncome
            // needs deductionSum.
            setupPensionAmounts();
            computeDeductions();
            computeAllowances();
            // The sum of werbungskosten and both pension amounts, in cents and truncated.
            workAllowanceCents = werbungskosten
                    .add(pensionAllowance)
                    .add(pensionDeduction)
                    .multiply(hundred)
                    .setScale(0, RoundingMode.DOWN)
                    .longValue();
            computeTaxableIncome();
            // taxable income above the basic allowance, in cents
            excessIncomeCents = taxableIncome
                    .subtract(grundfreibetrag)
                    .multiply(hundred)
                    .setScale(0, RoundingMode.DOWN)
                    .longValue();
            if (excessIncomeCents < 0) {
                excessIncomeCents = 0;
            }
            // Annual tax in whole euros, truncated. annualAmount holds the same value in cents for
            // computePeriodAmount.
            taxAmount = incomeTax.multiply(factor).setScale(0, RoundingMode.DOWN);
            annualAmount = taxAmount.multiply(hundred);
            // Converts annualAmount to the pay period given by input.periodType.
            computePeriodAmount();
            result.periodIncomeTax = periodAmount.longValue();

            // Uses the kvBeitrag and kvPvBeitrag left by computeTaxableIncome. The result is zero
            // for statutory insurance.
            computeInsuranceCents();
            annualAmount = vorsorgeCents;
            computePeriodAmount();
            result.periodInsuranceContribution = periodAmount.longValue();

            // Adding childAllowanceAmount straight to deductionSum works only because
            // computeDeductions and computeTaxableIncome leave deductionSum alone. Running
            // computeAllowances in between would rebuild deductionSum and drop the addition.
            if (childAllowances.compareTo(BigDecimal.ZERO) > 0) {
                deductionSum = deductionSum.add(childAllowanceAmount);
                // computeDeductions resets contributionBase to grossIncome, which undoes the caps
                // from the first run, before the tax is recomputed with the child allowances
                // subtracted.
                computeDeductions();
                computeTaxableIncome();
                // This base, the tax after child allowances, drives both the solidarity surcharge
                // and the church-tax base. Without child allowances it equals taxAmount.
                bemessungsgrundlage = incomeTax.multiply(factor).setScale(0, RoundingMode.DOWN);
            } else {
                bemessungsgrundlage = taxAmount;
            }
            // Example: tax type 3 doubles 17543 to 35086. The extra-payment check below compares
            // against this scaled value.
            grenzbetrag = grenzbetrag.multiply(BigDecimal.valueOf(splitFactorCount));

            // solidarity surcharge: 5.5 %, limited by 11.9 % of the amount above the threshold
            if (bemessungsgrundlage.compareTo(grenzbetrag) > 0) {
                // Example: a base of 20000 against 17543 gives 1100.00 at 5.5 %. The cap is 2457 ×
                // 0.119 = 292.38, so 292.38 is used.
                annualSolidarity = bemessungsgrundlage.multiply(new BigDecimal("5.5")).divide(hundred, 2, RoundingMode.DOWN);
                solidarityCap = bemessungsgrundlage.subtract(grenzbetrag).multiply(new BigDecimal("11.9")).divide(hundred, 2, RoundingMode.DOWN);
                if (solidarityCap.compareTo(annualSolidarity) < 0) {
                    annualSolidarity = solidarityCap;
                }
                // Converts euros with cents to whole cents for computePeriodAmount.
                annualAmount = annualSolidarity.multiply(hundred).setScale(0, RoundingMode.DOWN);
                computePeriodAmount();
                result.periodSolidaritySurcharge = periodAmount.longValue();
            } else {
                result.periodSolidaritySurcharge = 0;
            }
            if (input.churchTax > 0) {
                // Whole euros times 100 gives cents.
                annualAmount = bemessungsgrundlage.multiply(hundred);
                computePeriodAmount();
                result.periodChurchTaxBase = periodAmount.longValue();
            } else {
                result.periodChurchTaxBase = 0;
            }

            // the remaining amounts are calculated on an annual basis
            input.periodType = 1;
            // From here on periodType is 1, so any further computePeriodAmount call returns the
            // annual amount unchanged.
            if (input.months == 0) {
                input.months = 12; // Anzahl Monate
            }
            // With no extra payment, every extra-payment output is zero.
            if (input.otherPayment == 0) {
                result.otherPaymentInsuranceContribution = 0;
                taxCentsWithOtherPayment = zero;
                result.otherPaymentIncomeTax = 0;
                result.otherPaymentSolidaritySurcharge = 0;
                result.otherPaymentChurchTaxBase = 0;
            } else {
                // First pass: the annual amounts without the extra payment.
                grossIncome = BigDecimal.valueOf(input.annualWage, 2);
                annualPensionBase = BigDecimal.valueOf(input.annualPension, 2);
                yearAllowance = BigDecimal.valueOf(input.annualAllowance, 2);
                yearAddition = BigDecimal.valueOf(input.annualAddition, 2);
                setupPensionAmounts();
                computeDeductions();
                // This must come after computeDeductions, which would otherwise overwrite it with
                // grossIncome.
                contributionBase = contributionBase.subtract(BigDecimal.valueOf(input.annualDeduction, 2));
                computeAllowances();

                firstAllowanceCents = werbungskosten.add(pensionAllowance).add(pensionDeduction)
                        .multiply(hundred)
                        .setScale(0, RoundingMode.DOWN)
                        .longValue();
                computeTaxableIncome();
                firstExcessIncomeCents = taxableIncome
                        .subtract(grundfreibetrag)
                        .multiply(hundred)
                        .setScale(0, RoundingMode.DOWN)
                        .longValue();
                if (firstExcessIncomeCents < 0) {
                    firstExcessIncomeCents = 0;
                }
                // The first-pass tax in cents, kept for the difference with the second pass.
                taxCents = incomeTax.multiply(hundred);
                computeInsuranceCents();
                // Temporarily holds the first-pass contribution, which is subtracted after the
                // second pass.
                result.otherPaymentInsuranceContribution = vorsorgeCents.longValue();

                // second pass including the extra amount
                grossIncome = BigDecimal.valueOf(input.annualWage + input.otherPayment, 2);
                // Second pass: the wage includes the extra payment. The pension base is zero, and
                // only the death benefit enters through otherPaymentPensionBase.
                annualPensionBase = BigDecimal.valueOf(0, 2);
                otherPaymentPensionBase = BigDecimal.valueOf(input.deathBenefit, 2);
                setupPensionAmounts();
                // This comes after setupPensionAmounts, which zeroes pensionAllowance.
                pensionAllowance = otherPaymentPensionAllowance;
                computeDeductions();
                contributionBase = contributionBase.subtract(BigDecimal.valueOf(input.annualDeduction, 2));
                // Both deductions are subtracted after computeDeductions has reset
                // contributionBase.
                contributionBase = contributionBase.subtract(BigDecimal.valueOf(input.otherPaymentDeduction, 2));
                // Set before computeAllowances, which may still cap it at pensionBase.
                pensionDeduction = otherPaymentPensionDeduction;
                computeAllowances();
                // The rise in deductible allowance amounts, in cents, from the first pass to the
                // second.
                allowanceDeltaCents = werbungskosten.add(pensionAllowance).add(pensionDeduction)
                        .multiply(hundred)
                        .setScale(0, RoundingMode.DOWN)
                        .longValue() - firstAllowanceCents;
                computeTaxableIncome();
                secondExcessIncomeCents = taxableIncome.subtract(grundfreibetrag)
                        .multiply(hundred)
                        .setScale(0, RoundingMode.DOWN)
                        .longValue();
                if (secondExcessIncomeCents < 0) {
                    secondExcessIncomeCents = 0;
                }
                computeInsuranceCents();
                // The difference between this pass and the first pass, whose value was stored in
                // otherPaymentInsuranceContribution above.
                result.otherPaymentInsuranceContribution = vorsorgeCents.longValue() - result.otherPaymentInsuranceContribution;
                // Example: a first pass of 500000 cents and a second pass of 620055 cents with
                // factor 1.0 give a difference of 120055, truncated to 1200 euros, then 120000
                // cents.
                taxCentsWithOtherPayment = incomeTax.multiply(hundred);

                // tax on the extra amount, rounded down to whole euros, in cents
                result.otherPaymentIncomeTax = taxCentsWithOtherPayment
                        .subtract(taxCents)
                        .multiply(factor)
                        .divide(hundred, 0, RoundingMode.DOWN)
                        .multiply(hundred)
                        .longValue();

                // A negative difference means no tax and no surcharge on the extra payment.
                if (result.otherPaymentIncomeTax < 0) {
                    result.otherPaymentIncomeTax = 0;
                    result.otherPaymentSolidaritySurcharge = 0;
                } else {
                    // The test for whether the surcharge applies uses the second-pass taxable
                    // income after child allowances, recomputing the tariff tax directly.
                    if (childAllowances.compareTo(BigDecimal.ZERO) > 0) {
                        taxableRest = taxableIncome.subtract(childAllowanceAmount);
                    } else {
                        taxableRest = taxableIncome;
                    }
                    if (taxableRest.compareTo(BigDecimal.ONE) < 0) {
                        taxableRest = zero;
                        taxBase = zero;
                    } else {
                        // Type 3 halves the rest; computeBasicTax doubles the tariff result again.
                        taxBase = taxableRest.divide(BigDecimal.valueOf(splitFactorCount), 0, RoundingMode.DOWN);
                    }
                    if (input.taxClass < 5) {
                        computeBasicTax();
                    } else {
                        computeUpperTax();
                    }
                    // The surcharge is charged only when this tax exceeds the scaled threshold.
                    taxCheck = incomeTax.multiply(factor).setScale(0, RoundingMode.DOWN);
                    if (taxCheck.compareTo(grenzbetrag) > 0) {
                        // Example: 120000 cents of extra-payment tax gives 120000 × 5.5 / 100 =
                        // 6600 cents.
                        result.otherPaymentSolidaritySurcharge = new BigDecimal(result.otherPaymentIncomeTax)
                                .multiply(new BigDecimal("5.5"))
                                .divide(hundred, 0, RoundingMode.DOWN)
                                .longValue();
                    } else {
                        result.otherPaymentSolidaritySurcharge = 0;
                    }
                }
                if (input.churchTax > 0) {
                    // The church-tax base for the extra payment is its income tax itself.
                    result.otherPaymentChurchTaxBase = result.otherPaymentIncomeTax;
                } else {
                    result.otherPaymentChurchTaxBase = 0;
                }
            }
            // Multi-year amounts are not computed and are reported as zero.
            result.multiYearIncomeTax = 0;
            result.multiYearSolidaritySurcharge = 0;
            result.multiYearChurchTaxBase = 0;
        } catch (final Exception exception) {
            // With a listener the message is reported and the partly filled result is returned.
            // Without one, reportError throws an IllegalStateException out of calculate.
            reportError("LST2023: " + exception.getMessage());
        }
        return result;
    }

    // Versorgungsbezüge are not supported; only the zero case is handled
    private void setupPensionAmounts() {
        // With a zero pension base, all four pension amounts are zeroed. ageRelief is reset after
        // both branches.
        if (annualPensionBase.compareTo(zero) == 0) {
            pensionDeduction = zero;
            pensionAllowance = zero;
            otherPaymentPensionDeduction = zero;
            otherPaymentPensionAllowance = zero;
        } else {
            reportError("not implemented: MRE4 (Versorgungsbezüge)");
        }
        ageRelief = zero;
    }

    /**
     * adjustedIncome = grossIncome − pensionAllowance − ageRelief − yearAllowance + yearAddition,
     * floored at zero. Example: 50000 − 1000 + 200 = 49200.
     */
    private void computeDeductions() {
        adjustedIncome = grossIncome
                .subtract(pensionAllowance)
                .subtract(ageRelief)
                .subtract(yearAllowance)
                .add(yearAddition);
        if (adjustedIncome.compareTo(zero) < 0) {
            adjustedIncome = zero;
        }
        // Reset here because computeProvisionAllowance and computeInsuranceBaseLimit cap this
        // field in place.
        contributionBase = grossIncome;
        pensionBase = annualPensionBase.subtract(pensionAllowance);
        if (pensionBase.compareTo(zero) < 0) {
            pensionBase = zero;
        }
    }

    // allowances and lump sums depending on the tax type
    private void computeAllowances() {
        // Rebuilt from zero on every call, so running it again never accumulates.
        werbungskosten = zero;
        // The pension deduction never exceeds the pension base, which is truncated to whole
        // euros.
        if (pensionBase.compareTo(zero) >= 0 && pensionBase.compareTo(pensionDeduction) < 0) {
            pensionDeduction = pensionBase.setScale(0, RoundingMode.DOWN);
        }
        if (input.taxClass < 6) {
            if (pensionBase.compareTo(zero) > 0) {
                // The pension part of werbungskosten is pensionBase − pensionDeduction, rounded
                // up, but at most 102.
                if (pensionBase.subtract(pensionDeduction).compareTo(new BigDecimal(102)) < 0) {
                    werbungskosten = pensionBase.subtract(pensionDeduction).setScale(0, RoundingMode.UP);
                } else {
                    werbungskosten = new BigDecimal(102);
                }
            }
        } else {
            pensionDeduction = zero;
            otherPaymentPensionDeduction = zero;
        }
        // Adds the wage above pensionBase up to employeeLumpSum (1230 from version 4, else
        // 1200), rounded up to whole euros.
        if (input.taxClass < 6 && adjustedIncome.compareTo(pensionBase) > 0) {
            // Example: adjustedIncome 800 with pensionBase 0 gives 800; adjustedIncome 50000 gives
            // the full lump sum of 1230.
            if (adjustedIncome.subtract(pensionBase).compareTo(employeeLumpSum) < 0) {
                werbungskosten = werbungskosten.add(adjustedIncome).subtract(pensionBase).setScale(0, RoundingMode.UP);
            } else {
                werbungskosten = werbungskosten.add(employeeLumpSum);
            }
        }

        // Reset first, so only type 3 ends with 2.
        splitFactorCount = 1;
        if (input.taxClass == 1) {
            specialExpenseLumpSum = new BigDecimal(36);
            // The allowance scales with childAllowances and is truncated to whole euros. Type 4 uses
            // half the amount.
            childAllowanceAmount = childAllowances.multiply(new BigDecimal(8952)).setScale(0, RoundingMode.DOWN);
        } else if (input.taxClass == 2) {
            // singleParentRelief is assigned only here and never reset, so it keeps this value for later
            // calls on the instance.
            singleParentRelief = singleParentReliefAmount;
            specialExpenseLumpSum = new BigDecimal(36);
            childAllowanceAmount = childAllowances.multiply(new BigDecimal(8952)).setScale(0, RoundingMode.DOWN);
        } else if (input.taxClass == 3) {
            splitFactorCount = 2;
            specialExpenseLumpSum = new BigDecimal(36);
            childAllowanceAmount = childAllowances.multiply(new BigDecimal(8952)).setScale(0, RoundingMode.DOWN);
        } else if (input.taxClass == 4) {
            specialExpenseLumpSum = new BigDecimal(36);
            // Example: 1.5 allowances give 1.5 × 4476 = 6714.
            childAllowanceAmount = childAllowances.multiply(new BigDecimal(4476)).setScale(0, RoundingMode.DOWN);
        } else {
            // Types 5 and 6 get no child allowance. Only type 5 gets the 36 lump sum; type 6
            // leaves specialExpenseLumpSum unassigned.
            if (input.taxClass == 5) {
                specialExpenseLumpSum = new BigDecimal(36);
            }
            childAllowanceAmount = zero;
        }
        // childAllowanceAmount is not part of this sum; calculate adds it separately for the
        // surcharge base.
        deductionSum = singleParentRelief
                .add(werbungskosten)
                .add(specialExpenseLumpSum)
                .add(pensionDeduction)
                .setScale(2, RoundingMode.DOWN);
    }

    /**
     * The provision allowance runs first because vorsorgeMax is subtracted here.
     */
    private void computeTaxableIncome() {
        computeProvisionAllowance();
        // Example, type 1 without pension: deductionSum = 1230 + 36 = 1266, so 49200 − 1266 − 9313
        // = 38621.00.
        taxableIncome = adjustedIncome
                .subtract(deductionSum)
                .subtract(vorsorgeMax)
                .setScale(2, RoundingMode.DOWN);
        // Sets taxBase and incomeTax from taxableIncome.
        computeTaxBase();
    }

    // Vorsorgepauschale: pension share and capped share of 12 %
    private void computeProvisionAllowance() {
        // versorgungsFaktor and versorgungsSatz are only set for pensionInsuranceType 0 and 1, so other
        // classes get no pension share.
        if (input.pensionInsuranceType > 1) {
            versorgungsBeitrag = zero;
        } else {
            // Caps contributionBase in place, so computeInsuranceBaseLimit starts from the capped
            // value.
            if (contributionBase.compareTo(pensionCeiling) > 0) {
                contributionBase = pensionCeiling;
            }
            // Example: a base of 50000 with factor 1.00 and rate 0.093 gives 4650.00.
            versorgungsBeitrag = versorgungsFaktor.multiply(contributionBase).setScale(2, RoundingMode.DOWN);
            versorgungsBeitrag = versorgungsBeitrag.multiply(versorgungsSatz).setScale(2, RoundingMode.DOWN);
        }
        // 12 % of the base, capped at 3000 for type 3 and 1900 otherwise; 50000 gives 6000.00,
        // capped to 1900.
        kvBeitrag = contributionBase.multiply(new BigDecimal("0.12")).setScale(2, RoundingMode.DOWN);
        if (input.taxClass == 3) {
            vorsorgeCap = new BigDecimal(3000);
        } else {
            vorsorgeCap = new BigDecimal(1900);
        }
        if (kvBeitrag.compareTo(vorsorgeCap) > 0) {
            kvBeitrag = vorsorgeCap;
        }
        // 4650.00 + 1900 rounds up to 6550.
        vorsorgeSum = versorgungsBeitrag.add(kvBeitrag).setScale(0, RoundingMode.UP);
        // This call sets vorsorgeMax outright, so the comparison below keeps the larger value; in
        // the example 9313 beats 6550.
        computeInsuranceBaseLimit();
        if (vorsorgeSum.compareTo(vorsorgeMax) > 0) {
            vorsorgeMax = vorsorgeSum;
        }
    }

    // health and care insurance share, base capped at the contribution ceiling
    private void computeInsuranceBaseLimit() {
        // 59850 is below both pension ceilings, so after both caps the base is at most 59850.
        if (contributionBase.compareTo(healthInsuranceCeiling) > 0) {
            contributionBase = healthInsuranceCeiling;
        }
        // Private insurance uses twelve times the monthly contribution, and type 6 gets none.
        if (input.privateInsurance > 0) {
            if (input.taxClass == 6) {
                kvPvBeitrag = zero;
            } else {
                kvPvBeitrag = privateInsuranceContribution.multiply(twelve).setScale(2, RoundingMode.DOWN);
                // Type 2 subtracts the employer health and care share of the capped base.
                if (input.privateInsurance == 2) {
                    kvPvBeitrag = kvPvBeitrag.subtract(contributionBase.multiply(kvBeitragsSatzArbeitgeber.add(pflegeSatzArbeitgeber)).setScale(2, RoundingMode.DOWN));
                }
            }
        } else {
            // Example: 50000 × (0.078 + 0.01525) = 4662.50.
            kvPvBeitrag = contributionBase.multiply(kvBeitragsSatz.add(pflegeSatz)).setScale(2, RoundingMode.DOWN);
        }
        // 4662.50 + 4650.00 rounds up to 9313.
        vorsorgeMax = kvPvBeitrag.add(versorgungsBeitrag).setScale(0, RoundingMode.UP);
    }

    private void computeTaxBase() {
        // Amounts below one euro are taxed as zero.
        if (taxableIncome.compareTo(one) < 0) {
            taxableIncome = zero;
            taxBase = zero;
        } else {
            // income per person in whole euros
            taxBase = taxableIncome.divide(BigDecimal.valueOf(splitFactorCount), 0, RoundingMode.DOWN);
        }
        // Types 1 to 4 use the tariff directly; types 5 and 6 use the zone method.
        if (input.taxClass < 5) {
            computeBasicTax();
        } else {
            computeUpperTax();
        }
    }

    // tax for tax types 5 and 6
    private void computeUpperTax() {
        // computeZoneTax overwrites taxBase and incomeTax, so the income is copied into
        // roundedBase first. All later comparisons use the copy.
        roundedBase = taxBase;
        // Above zone2Limit the result is the zone tax at 31404, plus 42 % of the income up to
        // zone3Limit and 45 % of the income beyond it.
        if (roundedBase.compareTo(zone2Limit) > 0) {
            zoneIncome = zone2Limit;
            computeZoneTax();
            if (roundedBase.compareTo(zone3Limit) > 0) {
                incomeTax = incomeTax.add(zone3Limit.subtract(zone2Limit).multiply(new BigDecimal("0.42")).setScale(0, RoundingMode.DOWN));
                incomeTax = incomeTax.add(roundedBase.subtract(zone3Limit).multiply(new BigDecimal("0.45")).setScale(0, RoundingMode.DOWN));
            } else {
                incomeTax = incomeTax.add(roundedBase.subtract(zone2Limit).multiply(new BigDecimal("0.42")).setScale(0, RoundingMode.DOWN));
            }
        } else {
            // Example: 20000 gives a zone tax of 5088, then 1747 at 12485 plus 42 % of 7515, which
            // is 3156, so 4903. The smaller value, 4903, is used.
            zoneIncome = roundedBase;
            computeZoneTax();
            if (roundedBase.compareTo(zone1Limit) > 0) {
                // The second computeZoneTax call overwrites incomeTax, so the zone tax on the
                // full income is kept here. The smaller of this and the zone-limit tax plus 42 %
                // of the excess is the one that counts.
                comparisonTax = incomeTax;
                zoneIncome = zone1Limit;
                computeZoneTax();
                taxAboveThreshold = incomeTax.add(roundedBase.subtract(zone1Limit).multiply(new BigDecimal("0.42")).setScale(0, RoundingMode.DOWN));
                if (taxAboveThreshold.compareTo(comparisonTax) < 0) {
                    incomeTax = taxAboveThreshold;
                } else {
                    incomeTax = comparisonTax;
                }
            }
        }
    }

    // twice the difference of the tariff at 1.25 and 0.75 of the zone income, at least 14 %
    private void computeZoneTax() {
        // Example at 12485: the tariff at 15606.25 gives 873 and at 9363.75 gives 0, so the
        // difference is 1746. The 14 % floor of 1747 is larger and wins.
        taxBase = zoneIncome.multiply(new BigDecimal("1.25")).setScale(2, RoundingMode.DOWN);
        computeBasicTax();
        taxHigh = incomeTax;
        taxBase = zoneIncome.multiply(new BigDecimal("0.75")).setScale(2, RoundingMode.DOWN);
        computeBasicTax();
        taxLow = incomeTax;
        zoneTaxDifference = taxHigh.subtract(taxLow).multiply(two);
        minimumTax = zoneIncome.multiply(new BigDecimal("0.14")).setScale(0, RoundingMode.DOWN);

        if (minimumTax.compareTo(zoneTaxDifference) > 0) {
            incomeTax = minimumTax;
        } else {
            incomeTax = zoneTaxDifference;
        }
    }

    // insurance amount in cents
    private void computeInsuranceCents() {
        // Only private insurance yields a contribution, using the larger of kvBeitrag and
        // kvPvBeitrag in truncated cents.
        if (input.privateInsurance > 0) {
            if (kvBeitrag.compareTo(kvPvBeitrag) > 0) {
                vorsorgeCents = kvBeitrag.multiply(hundred).setScale(0, RoundingMode.DOWN);
            } else {
                vorsorgeCents = kvPvBeitrag.multiply(hundred).setScale(0, RoundingMode.DOWN);
            }
        } else {
            vorsorgeCents = zero;
        }
    }

    // Anpassung Lohnzahlungszeitraum
    private void computePeriodAmount() {
        // Example: 120000 annual cents give 10000 monthly, 120000 × 7 / 360 = 2333 weekly and 333
        // daily, each truncated.
        if (input.periodType == 1) {
            periodAmount = annualAmount;
        } else if (input.periodType == 2) {
            periodAmount = annualAmount.divide(twelve, 0, RoundingMode.DOWN);
        } else if (input.periodType == 3) {
            periodAmount = annualAmount.multiply(seven).divide(threeHundredSixty, 0, RoundingMode.DOWN);
        } else {
            periodAmount = annualAmount.divide(threeHundredSixty, 0, RoundingMode.DOWN);
        }
    }

    // § 32a EStG tariff zones
    private void computeBasicTax() {
        // Bases below 10909 give zero tax.
        if (taxBase.compareTo(grundfreibetrag.add(one)) < 0) {
            incomeTax = zero;
        } else if (taxBase.compareTo(new BigDecimal(16_000)) < 0) {
            progressionDelta = taxBase.subtract(grundfreibetrag).divide(tenThousand, 6, RoundingMode.DOWN);
            tableValue = progressionDelta.multiply(new BigDecimal("979.18"));
            tableValue = tableValue.add(new BigDecimal(1400));
            incomeTax = tableValue.multiply(progressionDelta).setScale(0, RoundingMode.DOWN);
        } else if (taxBase.compareTo(new BigDecimal(62_810)) < 0) {
            progressionDelta = taxBase.subtract(new BigDecimal(15_999)).divide(tenThousand, 6, RoundingMode.DOWN);
            tableValue = progressionDelta.multiply(new BigDecimal("192.59"));
            tableValue = tableValue.add(new BigDecimal(2397));
            tableValue = tableValue.multiply(progressionDelta);
            incomeTax = tableValue.add(new BigDecimal("966.53")).setScale(0, RoundingMode.DOWN);
        } else if (taxBase.compareTo(new BigDecimal(277_826)) < 0) {
            // Example: 100000 × 0.42 − 9972.98 = 32027.02, truncated to 32027.
            incomeTax = taxBase.multiply(new BigDecimal("0.42"))
                    .subtract(new BigDecimal("9972.98"))
                    .setScale(0, RoundingMode.DOWN);
        } else {
            // From 277826 upwards a flat 45 % applies, minus 18307.73.
            incomeTax = taxBase.multiply(new BigDecimal("0.45"))
                    .subtract(new BigDecimal("18307.73"))
                    .setScale(0, RoundingMode.DOWN);
        }
        // For types 5 and 6 splitFactorCount is 1, so computeZoneTax gets unscaled values.
        incomeTax = incomeTax.multiply(BigDecimal.valueOf(splitFactorCount)); // factor 2 for the splitting tariff
    }

    /**
     * Every message gets the same prefix whether it is reported or thrown.
     */
    private void reportError(final String message) {
        if (listener != null) {
            listener.report("[ESt23] " + message);
        } else {
            throw new IllegalStateException("[ESt23] " + message);
        }
    }
}
