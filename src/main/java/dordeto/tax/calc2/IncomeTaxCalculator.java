/*
 * Computes a wage tax, solidarity surcharge and church tax base from a TaxInput and writes them,
 * in cents, into one TaxResult. calculate() turns the period amounts into annual amounts, then
 * runs resolveNoPension, computeDeductions, computeAllowances and computeTaxableIncome, which in
 * turn runs the insurance helpers and then the tariff. computeTaxCents converts each annual amount
 * back to the input period. The helpers pass every intermediate value through instance fields, not
 * parameters or return values, so each step relies on the fields its predecessors set and the call
 * order cannot change. When there is an other payment, the chain runs twice more, and the tax on
 * that payment is the difference between the two annual results.
 */
package dordeto.tax.calc2;

import java.math.BigDecimal;
import java.math.RoundingMode;

import dordeto.ErrorReporter;
import dordeto.tax.calc.TaxInput;
import dordeto.tax.calc.TaxResult;

/**
 * Berechnet die Lohnsteuer (ESt26).
 *
 * Das Ergebnis wird in einem eigenen {@link TaxResult} gesammelt und von
 * {@link #calculate()} zurückgegeben.
 */
public final class IncomeTaxCalculator {

    /**
     * Shared BigDecimal constants for the scaling, period conversion and rounding steps.
     */
    private static final BigDecimal D_0 = BigDecimal.ZERO;
    private static final BigDecimal D_1 = BigDecimal.ONE;
    private static final BigDecimal D_2 = BigDecimal.valueOf(2);
    private static final BigDecimal D_7 = BigDecimal.valueOf(7);
    private static final BigDecimal D_12 = BigDecimal.valueOf(12);
    private static final BigDecimal D_100 = BigDecimal.valueOf(100);
    private static final BigDecimal D_360 = BigDecimal.valueOf(360);
    private static final BigDecimal D_700 = BigDecimal.valueOf(700);
    private static final BigDecimal D_10000 = BigDecimal.valueOf(10000);

    /**
     * May be null. reportError then throws instead of reporting.
     */
    private final ErrorReporter messageSink;
    private final TaxInput input;

    /**
     * A single result object. Every call to calculate() fills and returns this same instance.
     */
    private final TaxResult result = new TaxResult();

    /**
     * The working state of one calculation. Each helper reads and overwrites these fields, so a
     * value here is only valid between the step that sets it and the next step that overwrites it.
     */
    private BigDecimal factor;
    private BigDecimal childAllowances;
    private BigDecimal privateInsuranceContribution;
    private BigDecimal privateInsuranceSubsidy;
    private BigDecimal ageRelief = D_0;
    private BigDecimal employeeLumpSum = D_0;
    private BigDecimal periodAmount = D_0;
    private BigDecimal unemploymentRate = D_0;
    private BigDecimal healthCeiling = D_0;
    private BigDecimal pensionCeiling = D_0;
    private BigDecimal difference = D_0;
    private BigDecimal singleParentRelief = D_0;
    private BigDecimal pensionAllowance = D_0;
    private BigDecimal otherPaymentPensionAllowance = D_0;
    private BigDecimal pensionAllowanceSupplement = D_0;
    private BigDecimal otherPaymentPensionAllowanceSupplement = D_0;
    private BigDecimal basicAllowance = D_0;
    private BigDecimal alternativeTax = D_0;
    private BigDecimal surchargeBase = D_0;
    private BigDecimal yearAllowance = D_0;
    private BigDecimal yearAddition = D_0;
    private BigDecimal amountCents = D_0;
    private BigDecimal childAllowanceAmount = D_0;
    private BigDecimal healthRateEmployee = D_0;
    /**
     * 1, or 2 for tax class 3. It divides taxable income in computeTaxBase and multiplies the
     * tariff result in computeBasicTax.
     */
    private int splitCount = 1;
    private BigDecimal annualWageTax = D_0;
    private BigDecimal taxWithoutOtherPayment = D_0;
    private BigDecimal taxWithOtherPayment = D_0;
    private BigDecimal minimumTax = D_0;
    private BigDecimal annualSubsidy = D_0;
    private BigDecimal careRateEmployee = D_0;
    private BigDecimal pensionRate = D_0;
    private BigDecimal progressiveSum = D_0;
    private BigDecimal specialExpenseLumpSum = D_0;
    private BigDecimal solidarityThreshold = D_0;
    private BigDecimal solidaritySurcharge = D_0;
    private BigDecimal zoneTax = D_0;
    private BigDecimal otherPaymentSurchargeBase = D_0;
    private BigDecimal incomeAfterDeduction = D_0;
    private BigDecimal incomeTax = D_0;
    private BigDecimal taxHigher = D_0;
    private BigDecimal taxLower = D_0;
    private BigDecimal otherPaymentPensionBase = D_0;
    private BigDecimal savedTax = D_0;
    private BigDecimal insuranceTotal = D_0;
    private BigDecimal unemploymentContribution = D_0;
    private BigDecimal cappedContribution = D_0;
    private BigDecimal healthContribution = D_0;
    private BigDecimal totalContribution = D_0;
    private BigDecimal pensionContribution = D_0;
    private BigDecimal threshold1 = D_0;
    private BigDecimal threshold2 = D_0;
    private BigDecimal threshold3 = D_0;
    private BigDecimal taxableBase = D_0;
    private BigDecimal zoneFactor = D_0;
    private BigDecimal grossAfterDeduction = D_0;
    private BigDecimal annualSalary = D_0;
    private BigDecimal salary = D_0;
    private BigDecimal cappedSalary = D_0;
    private BigDecimal totalDeductions = D_0;
    private BigDecimal pensionBase = D_0;
    private BigDecimal annualPensionBase = D_0;
    private BigDecimal taxableIncome = D_0;
    private BigDecimal splitBase = D_0;
    private BigDecimal baseCopy = D_0;

    /**
     * Amounts in whole cents, truncated from BigDecimal values. The remaining fields are floored
     * at 0.
     */
    private long totalCents;
    private long initialTotal;
    private long deltaTotal;
    private long remainingCents;
    private long remainingAfter;
    private long remainingAfterSecond;

    public IncomeTaxCalculator(ErrorReporter messageSink, TaxInput input) {
        this.messageSink = messageSink;
        this.input = input;
    }

    /**
     * @return Ergebnis
     */
    public final TaxResult calculate() {
        try {
            // Multiplies every annual income tax before rounding down, for example 1000 × 0.9 =
            // 900.
            factor = BigDecimal.valueOf(input.factor);
            // A missing value counts as zero, so later comparisons with D_0 never see null.
            childAllowances = input.childAllowances == null ? D_0 : input.childAllowances.toBigDecimal();
            privateInsuranceContribution = input.privateInsuranceContribution == null ? D_0 : input.privateInsuranceContribution.toBigDecimal();
            privateInsuranceSubsidy = input.privateInsuranceSubsidy == null ? D_0 : input.privateInsuranceSubsidy.toBigDecimal();
            // pensionCeiling caps salary for the pension and unemployment contributions.
            // healthCeiling caps it for the statutory health contribution.
            pensionCeiling = new BigDecimal("101400");
            unemploymentRate = new BigDecimal("0.0130");
            pensionRate = new BigDecimal("0.0930");
            healthCeiling = new BigDecimal("69750");
            // Half the additional rate, as a percentage, plus 0.07, with each division truncated
            // to 5 places. For example, a healthRate of 2.5 gives 1.25, then 0.01250, then
            // 0.08250.
            healthRateEmployee = BigDecimal.valueOf(input.healthRate).divide(D_2, 5, RoundingMode.DOWN).divide(D_100, 5, RoundingMode.DOWN).add(new BigDecimal("0.07"));
            // careRegion 1 gives 0.023 and any other value gives 0.018. computeHealthContribution
            // adds this to healthRateEmployee.
            if (input.careRegion == 1) {
                careRateEmployee = new BigDecimal("0.023");
            } else {
                careRateEmployee = new BigDecimal("0.018");
            }

            // careSurcharge 1 adds 0.006, which gives 0.029 or 0.024.
            if (input.careSurcharge == 1) {
                careRateEmployee = careRateEmployee.add(new BigDecimal("0.006"));
            } else {
                careRateEmployee = careRateEmployee.subtract(BigDecimal.valueOf(0).multiply(new BigDecimal("0.0025")));
            }
            // threshold1 to threshold3 bound the bands in computeProgressiveTax. basicAllowance is
            // the zero-tax limit in computeBasicTax. solidarityThreshold is multiplied by
            // splitCount before it is used.
            threshold1 = new BigDecimal("14071");
            threshold2 = new BigDecimal("34939");
            threshold3 = new BigDecimal("222260");
            basicAllowance = new BigDecimal("12348");
            solidarityThreshold = new BigDecimal("20350");

            // Inputs are unscaled cents read at scale 2, so 250000 becomes 2500.00. Period 1 keeps
            // the value, period 2 multiplies by 12, and any value other than 1 to 3 multiplies by
            // 360. computeTaxCents reverses the conversion for the same period.
            if (input.period == 1) {
                annualSalary = BigDecimal.valueOf(input.wage, 2);
                annualPensionBase = BigDecimal.valueOf(input.pension, 2);
                yearAllowance = BigDecimal.valueOf(input.allowance, 2);
                yearAddition = BigDecimal.valueOf(input.addition, 2);
            } else if (input.period == 2) {
                annualSalary = BigDecimal.valueOf(input.wage * 12L, 2);
                annualPensionBase = BigDecimal.valueOf(input.pension * 12L, 2);
                yearAllowance = BigDecimal.valueOf(input.allowance * 12L, 2);
                yearAddition = BigDecimal.valueOf(input.addition * 12L, 2);
            } else if (input.period == 3) {
                annualSalary = new BigDecimal(input.wage).multiply(D_360).divide(D_700, 2, RoundingMode.DOWN);
                annualPensionBase = new BigDecimal(input.pension).multiply(D_360).divide(D_700, 2, RoundingMode.DOWN);
                yearAllowance = new BigDecimal(input.allowance).multiply(D_360).divide(D_700, 2, RoundingMode.DOWN);
                yearAddition = new BigDecimal(input.addition).multiply(D_360).divide(D_700, 2, RoundingMode.DOWN);
            } else {
                // default
                annualSalary = BigDecimal.valueOf(input.wage * 360L, 2);
                annualPensionBase = BigDecimal.valueOf(input.pension * 360L, 2);
                yearAllowance = BigDecimal.valueOf(input.allowance * 360L, 2);
                yearAddition = BigDecimal.valueOf(input.addition * 360L, 2);
            }
            otherPaymentPensionBase = D_0;
            // Must run before computeDeductions, because it sets pensionAllowance and ageRelief,
            // which that method subtracts.
            resolveNoPension();

            // computeDeductions sets grossAfterDeduction, salary and pensionBase.
            // computeAllowances needs pensionBase and grossAfterDeduction to build
            // totalDeductions. computeTaxableIncome needs totalDeductions and salary.
            computeDeductions();

            // Hauptberechnung
            computeAllowances();

            // The sum of the lump sum and the pension allowances, in truncated cents.
            totalCents = employeeLumpSum.add(pensionAllowance).add(pensionAllowanceSupplement).multiply(D_100).setScale(0, RoundingMode.DOWN).longValue();

            computeTaxableIncome();

            // Taxable income above basicAllowance in cents, floored at 0 below.
            remainingCents = taxableIncome.subtract(basicAllowance).multiply(D_100).setScale(0, RoundingMode.DOWN).longValue();
            if (remainingCents < 0) {
                remainingCents = 0;
            }
            // incomeTax comes from the last tariff run inside computeTaxableIncome.
            annualWageTax = incomeTax.multiply(factor).setScale(0, RoundingMode.DOWN);
            // Annual tax in cents, the unit computeTaxCents expects.
            amountCents = annualWageTax.multiply(D_100);
            computeTaxCents();
            // The period share of the annual tax. For example, 1200 per year gives 120000 cents,
            // which is 10000 for period 2.
            result.wageTax = periodAmount.longValue();

            // Second pass that includes the child allowance amount. computeDeductions() resets
            // grossAfterDeduction and salary but not totalDeductions, and computeAllowances() is
            // not called here. The allowance added above therefore survives into
            // computeTaxableIncome(), and the first annualWageTax stays unaffected.
            if (childAllowances.compareTo(D_0) > 0) {
                totalDeductions = totalDeductions.add(childAllowanceAmount);
                computeDeductions();
                computeTaxableIncome();
                // Unlike annualWageTax, this value reflects the child allowance. It is the basis
                // for the solidarity surcharge and the church tax.
                surchargeBase = incomeTax.multiply(factor).setScale(0, RoundingMode.DOWN);
            } else {
                surchargeBase = annualWageTax;
            }

            // Soli
            solidarityThreshold = solidarityThreshold.multiply(BigDecimal.valueOf(splitCount));
            // The lower of 5.5% of the base and 11.9% of the part above the threshold is kept.
            // With splitCount 1 and a base of 21000, that is 1155.00 against 650 × 11.9% = 77.35,
            // so the result is 77.35, or 7735 cents.
            if (surchargeBase.compareTo(solidarityThreshold) > 0) {
                solidaritySurcharge = surchargeBase.multiply(new BigDecimal("5.5")).divide(D_100, 2, RoundingMode.DOWN);
                zoneTax = surchargeBase.subtract(solidarityThreshold).multiply(new BigDecimal("11.9")).divide(D_100, 2, RoundingMode.DOWN);
                if (zoneTax.compareTo(solidaritySurcharge) < 0) {
                    solidaritySurcharge = zoneTax;
                }
                amountCents = solidaritySurcharge.multiply(D_100).setScale(0, RoundingMode.DOWN);
                computeTaxCents();
                result.solidarity = periodAmount.longValue();
            } else {
                result.solidarity = 0;
            }

            if (input.churchTax > 0) {
                // The church tax base is surchargeBase itself in cents, converted to the period.
                amountCents = surchargeBase.multiply(D_100);
                computeTaxCents();
                result.churchTaxBase = periodAmount.longValue();
            } else {
                result.churchTaxBase = 0;
            }

            // These writes change the caller's TaxInput. Period 1 makes later amounts annual.
            input.period = 1;
            if (input.months == 0) {
                input.months = 12;
            }

            // Steuer auf die weitere Zahlung: Differenz der Jahressteuer mit und ohne diese Zahlung
            if (input.otherPayment == 0) {
                // Without an other payment, all three other-payment results are zero.
                taxWithOtherPayment = D_0;
                result.otherWageTax = 0;
                result.otherSolidarity = 0;
                result.otherChurchTaxBase = 0;
            } else {
                // The tax on the other payment is the annual tax with the payment minus the annual
                // tax without it. This first run is the "without" case, and its income tax in
                // cents is kept in taxWithoutOtherPayment.
                annualSalary = BigDecimal.valueOf(input.annualWage, 2);
                annualPensionBase = BigDecimal.valueOf(input.annualPension, 2);
                yearAllowance = BigDecimal.valueOf(input.annualAllowance, 2);
                yearAddition = BigDecimal.valueOf(input.annualAddition, 2);
                resolveNoPension();
                computeDeductions();
                // Must come after computeDeductions(), which sets salary back to annualSalary.
                // Done earlier, annualDeduction would be lost. salary feeds only the insurance
                // caps, not grossAfterDeduction.
                salary = salary.subtract(BigDecimal.valueOf(input.annualDeduction, 2));
                computeAllowances();
                // The lump sum plus the pension allowances of the run without the payment, in
                // cents. deltaTotal measures against it.
                initialTotal = employeeLumpSum.add(pensionAllowance).add(pensionAllowanceSupplement).multiply(D_100).setScale(0, RoundingMode.DOWN).longValue();
                computeTaxableIncome();
                remainingAfter = taxableIncome.subtract(basicAllowance).multiply(D_100).setScale(0, RoundingMode.DOWN).longValue();
                if (remainingAfter < 0) {
                    remainingAfter = 0;
                }
                // Income tax before factor, in cents.
                taxWithoutOtherPayment = incomeTax.multiply(D_100);

                // The run with the payment adds otherPayment to the annual wage. It moves the
                // pension base to otherPaymentPensionBase, taken from deathBenefit. Because
                // annualPensionBase is zero here, resolveNoPension takes its zero branch.
                annualSalary = BigDecimal.valueOf(input.annualWage + input.otherPayment, 2);
                annualPensionBase = BigDecimal.valueOf(0, 2);
                otherPaymentPensionBase = BigDecimal.valueOf(input.deathBenefit, 2);
                resolveNoPension();
                // resolveNoPension() has just zeroed pensionAllowance. It is restored from
                // otherPaymentPensionAllowance before computeDeductions() reads it.
                pensionAllowance = otherPaymentPensionAllowance;
                computeDeductions();
                salary = salary.subtract(BigDecimal.valueOf(input.annualDeduction, 2));
                salary = salary.subtract(BigDecimal.valueOf(input.otherPaymentDeduction, 2));
                // Set before computeAllowances, which caps this value at pensionBase and zeroes it
                // for class 6 and above.
                pensionAllowanceSupplement = otherPaymentPensionAllowanceSupplement;
                computeAllowances();
                // The change in the lump-sum and allowance total caused by the payment, in cents.
                deltaTotal = employeeLumpSum.add(pensionAllowance).add(pensionAllowanceSupplement).multiply(D_100).setScale(0, RoundingMode.DOWN).longValue() - initialTotal;
                computeTaxableIncome();
                remainingAfterSecond = taxableIncome.subtract(basicAllowance).multiply(D_100).setScale(0, RoundingMode.DOWN).longValue();
                if (remainingAfterSecond < 0) {
                    remainingAfterSecond = 0;
                }
                taxWithOtherPayment = incomeTax.multiply(D_100);

                // The difference in cents times factor, truncated to whole units and expressed in
                // cents again. For example, 500000 − 400000 = 100000 cents, and with factor 1 that
                // gives 1000, then 100000.
                result.otherWageTax = taxWithOtherPayment.subtract(taxWithoutOtherPayment).multiply(factor).divide(D_100, 0, RoundingMode.DOWN).multiply(D_100).longValue();
                // The payment may lower the tax. In that case both other-payment amounts are
                // clamped to zero.
                if (result.otherWageTax < 0) {
                    result.otherWageTax = 0;
                    result.otherSolidarity = 0;
                } else {
                    if (childAllowances.compareTo(D_0) > 0) {
                        // Reuses taxableIncome from the run with the payment, reduced by the child
                        // allowance. It then reruns the tariff, which overwrites incomeTax only to
                        // test the surcharge threshold.
                        incomeAfterDeduction = taxableIncome.subtract(childAllowanceAmount);
                    } else {
                        incomeAfterDeduction = taxableIncome;
                    }
                    if (incomeAfterDeduction.compareTo(D_1) < 0) {
                        incomeAfterDeduction = D_0;
                        taxableBase = D_0;
                    } else {
                        taxableBase = incomeAfterDeduction.divide(BigDecimal.valueOf(splitCount), 0, RoundingMode.DOWN);
                    }
                    if (input.taxClass < 5) {
                        computeBasicTax();
                    } else {
                        computeProgressiveTax();
                    }
                    otherPaymentSurchargeBase = incomeTax.multiply(factor).setScale(0, RoundingMode.DOWN);
                    // Soli ausrechnen
                    if (otherPaymentSurchargeBase.compareTo(solidarityThreshold) > 0) {
                        // A flat 5.5% of otherWageTax, truncated. 100000 cents gives 5500.
                        result.otherSolidarity = new BigDecimal(result.otherWageTax).multiply(new BigDecimal("5.5")).divide(D_100, 0, RoundingMode.DOWN).longValue();
                    } else {
                        result.otherSolidarity = 0;
                    }
                }

                if (input.churchTax > 0) {
                    // The church tax base on the other payment is the other wage tax itself.
                    result.otherChurchTaxBase = result.otherWageTax;
                } else {
                    result.otherChurchTaxBase = 0;
                }
            }

            // These flat and extra amounts are set to zero whenever the calculation gets this far.
            result.flatWageTax = 0;
            result.flatSolidarityTax = 0;

            result.flatChurchTax = 0;
            result.extraChurchTax = 0;

            result.extraWageTax = 0;

        } catch (Exception ex) {
            // Any exception is passed on with the prefix "LST2026: ". With a sink present, result
            // is returned with whatever was set before the failure. Without one, reportError
            // throws an IllegalStateException out of calculate.
            reportError("LST2026: " + ex.getMessage());
        }
        return result;
    }

    /**
     * Setzt die Versorgungsfreibeträge zurück; Versorgungsbezüge werden nicht unterstützt.
     */
    private void resolveNoPension() {
        // Only an annualPensionBase of exactly zero is handled. Otherwise the error is reported
        // and, if a sink is present, the calculation goes on with the previous pension allowance
        // values unchanged.
        if (annualPensionBase.compareTo(D_0) == 0) {
            pensionAllowanceSupplement = D_0;
            pensionAllowance = D_0;
            otherPaymentPensionAllowanceSupplement = D_0;
            otherPaymentPensionAllowance = D_0;
        } else {
            reportError("not implemented: MRE4 (Versorgungsbez\u00fcge)");
        }
        // ageRelief is reset on both branches, so computeDeductions never subtracts a relief here.
        ageRelief = D_0;
    }

    private void computeDeductions() {
        // The annual wage minus pensionAllowance and yearAllowance, plus yearAddition, never
        // below 0.
        grossAfterDeduction = annualSalary.subtract(pensionAllowance).subtract(ageRelief).subtract(yearAllowance).add(yearAddition);
        if (grossAfterDeduction.compareTo(D_0) < 0) {
            grossAfterDeduction = D_0;
        }
        // Resets salary to the full annual wage. Any deduction applied to salary must be made
        // after this call.
        salary = annualSalary;
        // Floored at 0, so a pensionAllowance larger than the pension base leaves pensionBase at
        // 0.
        pensionBase = annualPensionBase.subtract(pensionAllowance);
        if (pensionBase.compareTo(D_0) < 0) {
            pensionBase = D_0;
        }
    }

    private void computeAllowances() {
        // Reset so the lump sum is rebuilt from pensionBase and grossAfterDeduction on every call.
        employeeLumpSum = D_0;
        // pensionAllowanceSupplement is limited to pensionBase, truncated to whole units.
        if (pensionBase.compareTo(D_0) >= 0 && pensionBase.compareTo(pensionAllowanceSupplement) < 0) {
            pensionAllowanceSupplement = pensionBase.setScale(0, RoundingMode.DOWN);
        }
        // Below class 6, a positive pensionBase adds its remainder after the supplement, rounded
        // up and capped at 102. For example, 50.20 gives 51. Class 6 and above drop both
        // supplements.
        if (input.taxClass < 6) {
            if (pensionBase.compareTo(D_0) > 0) {
                if (pensionBase.subtract(pensionAllowanceSupplement).compareTo(new BigDecimal(102)) < 0) {
                    employeeLumpSum = pensionBase.subtract(pensionAllowanceSupplement).setScale(0, RoundingMode.UP);
                } else {
                    employeeLumpSum = new BigDecimal(102);
                }
            }
        } else {
            pensionAllowanceSupplement = D_0;
            otherPaymentPensionAllowanceSupplement = D_0;
        }
        if (input.taxClass < 6) {
            if (grossAfterDeduction.compareTo(pensionBase) > 0) {
                // Adds up to 1230 for the part of grossAfterDeduction above pensionBase,
                // rounded up when below the cap.
                if (grossAfterDeduction.subtract(pensionBase).compareTo(new BigDecimal(1230)) < 0) {
                    // For example, a grossAfterDeduction of 800.40 with pensionBase 0 gives 801. A
                    // value of 30000 reaches the cap and adds 1230.
                    employeeLumpSum = employeeLumpSum.add(grossAfterDeduction).subtract(pensionBase).setScale(0, RoundingMode.UP);
                } else {
                    employeeLumpSum = employeeLumpSum.add(new BigDecimal(1230));
                }
            }
        }
        // Splitting
        splitCount = 1;
        if (input.taxClass == 1) {
            specialExpenseLumpSum = new BigDecimal(36);
            // childAllowances times 9756, truncated. Class 4 uses half of that, 4878, and classes
            // 5 and above get none.
            childAllowanceAmount = childAllowances.multiply(new BigDecimal(9756)).setScale(0, RoundingMode.DOWN);
        } else if (input.taxClass == 2) {
            singleParentRelief = new BigDecimal(4260);
            specialExpenseLumpSum = new BigDecimal(36);
            childAllowanceAmount = childAllowances.multiply(new BigDecimal(9756)).setScale(0, RoundingMode.DOWN);
        } else if (input.taxClass == 3) { // Splitting
            splitCount = 2;
            specialExpenseLumpSum = new BigDecimal(36);
            childAllowanceAmount = childAllowances.multiply(new BigDecimal(9756)).setScale(0, RoundingMode.DOWN);
        } else if (input.taxClass == 4) {
            specialExpenseLumpSum = new BigDecimal(36);
            childAllowanceAmount = childAllowances.multiply(new BigDecimal(4878)).setScale(0, RoundingMode.DOWN); // halber Betrag
        } else {
            if (input.taxClass == 5) {
                specialExpenseLumpSum = new BigDecimal(36);
            }
            // Class 6 and above get no child allowance, and class 6 gets no specialExpenseLumpSum
            // either.
            childAllowanceAmount = D_0;
        }
        // Deductions taken from grossAfterDeduction in computeTaxableIncome(), kept at 2 decimal
        // places.
        totalDeductions = singleParentRelief.add(employeeLumpSum).add(specialExpenseLumpSum).add(pensionAllowanceSupplement).setScale(2, RoundingMode.DOWN);
    }

    private void computeTaxableIncome() {
        // Runs first, because the next line subtracts insuranceTotal. Example: 40000 − 1266 − 8000
        // gives 30734.00.
        computePensionInsurance();
        taxableIncome = grossAfterDeduction.subtract(totalDeductions).subtract(insuranceTotal).setScale(2, RoundingMode.DOWN);
        // Sets taxableBase and incomeTax from the new taxableIncome.
        computeTaxBase();
    }

    private void computePensionInsurance() {
        // pensionInsuranceType 1 means no pension contribution. Otherwise salary is capped and
        // multiplied by pensionRate. A salary of 120000 gives 101400 × 0.0930 = 9430.20.
        if (input.pensionInsuranceType == 1) {
            pensionContribution = D_0;
        } else {
            if (salary.compareTo(pensionCeiling) > 0) {
                cappedSalary = pensionCeiling;
            } else {
                cappedSalary = salary;
            }
            pensionContribution = cappedSalary.multiply(pensionRate).setScale(2, RoundingMode.DOWN);
        }
        // computeHealthContribution overwrites cappedSalary, so pensionContribution must be fixed
        // before this call.
        computeHealthContribution();
        // Class 6 skips the unemployment step, so insuranceTotal stays at health plus pension.
        if (input.taxClass != 6) {
            computeUnemploymentContribution();
        }
    }

    private void computeHealthContribution() {
        if (salary.compareTo(healthCeiling) > 0) {
            cappedSalary = healthCeiling;
        } else {
            cappedSalary = salary;
        }
        if (input.privateInsurance > 0) {
            // Privately insured class 6 contributes nothing for health.
            if (input.taxClass == 6) {
                healthContribution = D_0;
            } else {
                annualSubsidy = privateInsuranceSubsidy.multiply(D_12).setScale(2, RoundingMode.DOWN);
                // Private case: privateInsuranceContribution times 12 minus privateInsuranceSubsidy
                // times 12, never below 0.
                healthContribution = privateInsuranceContribution.multiply(D_12).setScale(2, RoundingMode.DOWN);
                // For example, 500 paid and 200 subsidy per month give 6000 − 2400 = 3600 per
                // year.
                healthContribution = healthContribution.subtract(annualSubsidy);
                if (healthContribution.compareTo(D_0) < 0) {
                    healthContribution = D_0;
                }
            }
        } else {
            // Statutory case: the capped salary times healthRateEmployee plus careRateEmployee,
            // truncated to cents.
            healthContribution = cappedSalary.multiply(healthRateEmployee.add(careRateEmployee)).setScale(2, RoundingMode.DOWN);
        }
        // The first candidate for insuranceTotal, rounded up to whole units.
        // computeUnemploymentContribution may raise it.
        insuranceTotal = healthContribution.add(pensionContribution).setScale(0, RoundingMode.UP);
    }

    private void computeUnemploymentContribution() {
        if (salary.compareTo(pensionCeiling) > 0) {
            cappedSalary = pensionCeiling;
        } else {
            cappedSalary = salary;
        }
        // For example, a salary of 50000 gives 650.00.
        unemploymentContribution = unemploymentRate.multiply(cappedSalary).setScale(2, RoundingMode.DOWN);
        cappedContribution = unemploymentContribution.add(healthContribution).setScale(2, RoundingMode.DOWN);
        // Health plus unemployment is capped at 1900. The larger of this total and the earlier
        // insuranceTotal is kept.
        if (cappedContribution.compareTo(new BigDecimal(1900)) > 0) {
            cappedContribution = new BigDecimal(1900);
        }
        // For example, pension 4650 plus capped 1900 gives 6550. That is below a
        // health-plus-pension total of 9675, so 9675 is kept.
        totalContribution = pensionContribution.add(cappedContribution).setScale(0, RoundingMode.UP);
        if (totalContribution.compareTo(insuranceTotal) > 0) {
            insuranceTotal = totalContribution;
        }
    }

    private void computeTaxBase() {
        // Errechnung versteuerndes Einkommen!
        if (taxableIncome.compareTo(D_1) < 0) {
            taxableIncome = D_0;
            taxableBase = D_0;
        } else {
            taxableBase = taxableIncome.divide(BigDecimal.valueOf(splitCount), 0, RoundingMode.DOWN);
        }
        // Classes below 5 use the basic tariff, and classes 5 and 6 use the banded one.
        if (input.taxClass < 5) {
            computeBasicTax();
        } else {
            computeProgressiveTax();
        }
    }

    private void computeProgressiveTax() {
        // Kept in baseCopy because computeSplitTax overwrites taxableBase.
        baseCopy = taxableBase;
        if (baseCopy.compareTo(threshold2) > 0) {
            // higher rate
            splitBase = threshold2;
            // The split tax at threshold2, then 42% of the part up to threshold3 and 45% above it.
            // Each part is truncated.
            computeSplitTax();
            if (baseCopy.compareTo(threshold3) > 0) {
                incomeTax = incomeTax.add(threshold3.subtract(threshold2).multiply(new BigDecimal("0.42")).setScale(0, RoundingMode.DOWN));
                incomeTax = incomeTax.add(baseCopy.subtract(threshold3).multiply(new BigDecimal("0.45")).setScale(0, RoundingMode.DOWN));
            } else {
                incomeTax = incomeTax.add(baseCopy.subtract(threshold2).multiply(new BigDecimal("0.42")).setScale(0, RoundingMode.DOWN));
            }
        } else {
            splitBase = baseCopy;
            computeSplitTax();
            // Above threshold1, the result is the lower of the split tax on the base and the split
            // tax at threshold1 plus 42% of the excess.
            if (baseCopy.compareTo(threshold1) > 0) {
                savedTax = incomeTax; // wegsichern von erster zahl
                splitBase = threshold1;
                computeSplitTax();
                alternativeTax = incomeTax.add(baseCopy.subtract(threshold1).multiply(new BigDecimal("0.42")).setScale(0, RoundingMode.DOWN));
                if (alternativeTax.compareTo(savedTax) < 0) { // hoechstens uebernehmen, falls niedriger
                    incomeTax = alternativeTax;
                } else {
                    incomeTax = savedTax;
                }
            }
        }
    }

    private void computeSplitTax() {
        // Twice the tax gap between 1.25 and 0.75 times splitBase, but at least 14% of splitBase.
        // With 10000, the tax at 12500 is 21 and at 7500 it is 0, so the gap gives 42 and the 14%
        // floor of 1400 wins.
        taxableBase = splitBase.multiply(new BigDecimal("1.25")).setScale(0, RoundingMode.DOWN);
        computeBasicTax();
        taxHigher = incomeTax;

        taxableBase = splitBase.multiply(new BigDecimal("0.75")).setScale(0, RoundingMode.DOWN);
        computeBasicTax();
        taxLower = incomeTax;

        difference = taxHigher.subtract(taxLower).multiply(D_2);
        minimumTax = splitBase.multiply(new BigDecimal("0.14")).setScale(0, RoundingMode.DOWN);
        if (minimumTax.compareTo(difference) > 0) {
            incomeTax = minimumTax;
        } else {
            incomeTax = difference;
        }
    }

    private void computeTaxCents() {
        // Converts annual cents to the period, truncated. For 120000 cents, period 2 gives 10000,
        // period 3 gives 120000 × 7 / 360 = 2333, and other periods give 333.
        if (input.period == 1) {
            periodAmount = amountCents;
        } else if (input.period == 2) {
            periodAmount = amountCents.divide(D_12, 0, RoundingMode.DOWN);
        } else if (input.period == 3) {
            periodAmount = amountCents.multiply(D_7).divide(D_360, 0, RoundingMode.DOWN);
        } else {
            periodAmount = amountCents.divide(D_360, 0, RoundingMode.DOWN);
        }
    }

    // Benoetigt: taxableBase
    private void computeBasicTax() {
        // At or below basicAllowance the tax is zero. The band formulas follow, and each truncates
        // to whole units. For example, 20000 gives a zoneFactor of 0.2201, then (0.2201 × 173.10 +
        // 2397) × 0.2201 + 1034.87 = 1570.
        if (taxableBase.compareTo(basicAllowance.add(D_1)) < 0) {
            incomeTax = D_0;
        } else if (taxableBase.compareTo(new BigDecimal(17800)) < 0) {

            zoneFactor = taxableBase.subtract(basicAllowance).divide(D_10000, 6, RoundingMode.DOWN);
            progressiveSum = zoneFactor.multiply(new BigDecimal("914.51"));
            progressiveSum = progressiveSum.add(new BigDecimal(1400));

            incomeTax = progressiveSum.multiply(zoneFactor).setScale(0, RoundingMode.DOWN);
        } else if (taxableBase.compareTo(new BigDecimal(69879)) < 0) {

            zoneFactor = taxableBase.subtract(new BigDecimal(17799)).divide(D_10000, 6, RoundingMode.DOWN);
            progressiveSum = zoneFactor.multiply(new BigDecimal("173.10"));
            progressiveSum = progressiveSum.add(new BigDecimal(2397));
            progressiveSum = progressiveSum.multiply(zoneFactor);
            incomeTax = progressiveSum.add(new BigDecimal("1034.87")).setScale(0, RoundingMode.DOWN);
        } else if (taxableBase.compareTo(new BigDecimal(277826)) < 0) {
            incomeTax = taxableBase.multiply(new BigDecimal("0.42")).subtract(new BigDecimal("11135.63")).setScale(0, RoundingMode.DOWN);
        } else {
            incomeTax = taxableBase.multiply(new BigDecimal("0.45")).subtract(new BigDecimal("19470.38")).setScale(0, RoundingMode.DOWN);
        }
        // Scales the per-person tax back up for splitting. splitCount is 1 except in class 3.
        incomeTax = incomeTax.multiply(BigDecimal.valueOf(splitCount));
    }

    private void reportError(String message) {
        // With a sink, the message is reported and the calculation continues. Without one, it
        // throws.
        if (messageSink != null) {
            messageSink.report("[ESt26] " + message);
        } else {
            throw new IllegalStateException("[ESt26] " + message);
        }
    }
}
