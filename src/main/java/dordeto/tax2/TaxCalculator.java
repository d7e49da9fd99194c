/*
 * Turns the wage, allowance and addition amounts of a TaxInput into yearly euro amounts, subtracts
 * lump sums and a provision allowance, and applies a piecewise tax formula, which classes 5 and up
 * run through a split-based variant. The yearly results are scaled back to the input period as
 * income tax, insurance contribution, solidarity surcharge and church tax base. A second stage
 * computes the tax on an other payment as the difference between a pass without it and a pass with
 * it. All intermediate values live in instance fields that the private helpers read and overwrite,
 * so their order matters: computePensionAllowances, computeTaxableBase, computeDeductions, then
 * computeTaxable. calculate also writes back into the TaxInput it was given.
 */
package dordeto.tax2;

import dordeto.ErrorReporter;
import dordeto.calc.TaxResult;
import dordeto.dto.TmBetrag;
import dordeto.tax.engine.TaxInput;

/**
 * Calculates German wage tax, solidarity surcharge and related amounts for a
 * given input.
 */
public final class TaxCalculator {
    private ErrorReporter reporter;
    private TaxInput input;
    /**
     * Created once per instance, so repeated calculate calls on the same calculator fill and
     * return the same object.
     */
    private TaxResult result = new TaxResult();
    private TmBetrag ageRelief;
    /**
     * employeeLumpSum is in whole euros. periodAmount is the output of computePeriodAmount.
     */
    private long employeeLumpSum, periodAmount, healthCeiling, pensionCeiling, difference;
    private long singleParentRelief;
    private TmBetrag pensionAllowance, otherPaymentPensionAllowance;
    private long pensionAllowanceSupplement, otherPaymentPensionAllowanceSupplement, basicAllowance, cap, solidarityBase;
    private TmBetrag yearAllowance, yearAddition;
    /**
     * The input of computePeriodAmount. The caller sets it in cents just before each call.
     */
    private long amountInCents;
    private int multiYearMarker;
    private long childAllowanceAmount;
    private double healthRateEmployer, healthRateEmployee;
    /**
     * Either 1 or 2. It is set on every computeDeductions call, and only tax class 3 gives 2.
     */
    private int splitFactor;
    /**
     * annualTax is in euros; previousTax and currentTax hold the first-pass and second-pass tax in
     * cents.
     */
    private long annualTax, previousTax, currentTax, minimum;
    private double careRateEmployer, careRateEmployee, pensionRate, progressionValue;
    private long specialExpenseLumpSum, threshold;
    private TmBetrag annualSolidarity, solidarityCap;
    private long otherPaymentSolidarityBase;
    private TmBetrag netIncome;
    private long incomeTax, upperTax, lowerTax;
    private double pensionShareFactor;
    /**
     * insuranceCents is the output of computeInsuranceCents, in cents.
     */
    private long otherPaymentPensionBase, savedTax, insuranceCents;
    private TmBetrag provisionCap, provisionAllowance, provisionLumpSum, pensionProvision, otherProvision, healthCareProvision;
    /**
     * Euro bounds that only computeSplitTax reads.
     */
    private long lowerBound, middleBound, upperBound;
    private TmBetrag perSplitAmount;
    private double normalized;
    private TmBetrag taxableBase, grossSalary, adjustedSalary, totalDeductions, pensionBase, annualPensionBase;
    private TmBetrag taxableIncome;
    /**
     * tierBase is the euro input that computeHalfTax reads; amountEuro keeps the original amount
     * while computeHalfTax overwrites perSplitAmount.
     */
    private long tierBase, amountEuro, totalCents, firstCents, deltaCents, excessCents, surplus, secondSurplus;

    /**
     * Only stores the reporter and the input; nothing is computed until calculate runs.
     */
    public TaxCalculator(ErrorReporter reporter, TaxInput taxInput) {
        this.reporter = reporter;
        this.input = taxInput;
    }

    /**
     * Runs three stages, each in its own try block: period conversion, the regular tax with
     * solidarity surcharge and church tax base, then the other payment pass. A failing stage is reported
     * and the next one still runs with whatever fields were already set.
     */
    public final TaxResult calculate() {
        // Only pension insurance types 0 and 1 set pensionCeiling, pensionRate and pensionShareFactor; for later types
        // computeProvisionAllowance skips the part that reads them.
        if (input.pensionInsuranceType < 2) {
            if (input.pensionInsuranceType == 0) {
                pensionCeiling = 85200;
            } else {
                pensionCeiling = 80400;
            }
            pensionRate = 0.093;
            pensionShareFactor = 0.84;
        }
        healthCeiling = 58050;
        // Half the given rate as a fraction plus a fixed part; for example a healthRate of 1.6
        // gives 1.6 / 2 / 100 + 0.07 = 0.078.
        healthRateEmployee = input.healthRate / 2.0 / 100.0 + 0.07;
        healthRateEmployer = 0.07650000000000001;
        if (input.careRegion == 1) {
            careRateEmployee = 0.02025;
            careRateEmployer = 0.01025;
        } else {
            careRateEmployee = 0.01525;
            careRateEmployer = 0.01525;
        }
        if (input.childless == 1) {
            careRateEmployee += 0.0025;
        }
        lowerBound = 11237;
        middleBound = 28959;
        upperBound = 219690;
        basicAllowance = 9744;
        threshold = 16956;
        try {
            if (input.periodType != 1) {
                if (input.periodType == 2) { // monthly amounts
                    // The wage arrives in cents but is built as euros, so dividing by 100 after
                    // multiplying by 12 yields yearly euros; 300000 cents a month becomes 3000 *
                    // 12 = 36000.
                    grossSalary = new TmBetrag(input.wage).multiplizieren(12L).dividieren(100L);
                    annualPensionBase = TmBetrag.CentStringToTmBetrag(0L);
                    yearAllowance = new TmBetrag(input.allowance).multiplizieren(12L).dividieren(100L);
                    yearAddition = new TmBetrag(input.addition).multiplizieren(12L).dividieren(100L);
                } else if (input.periodType == 3) { // weekly amounts
                    // Weekly values stay in cents, and the long division truncates before
                    // conversion; 70000 cents a week * 360 / 7 = 3600000 cents, which is 36000
                    // euros.
                    grossSalary = TmBetrag.CentStringToTmBetrag(input.wage * 360L / 7L);
                    annualPensionBase = TmBetrag.CentStringToTmBetrag(0L);
                    yearAllowance = TmBetrag.CentStringToTmBetrag(input.allowance * 360L / 7L);
                    yearAddition = TmBetrag.CentStringToTmBetrag(input.addition * 360L / 7L);
                } else {
                    // Any other period type is scaled by 360 periods per year.
                    grossSalary = new TmBetrag(input.wage).multiplizieren(360L).dividieren(100L);
                    annualPensionBase = TmBetrag.CentStringToTmBetrag(0L);
                    yearAllowance = new TmBetrag(input.allowance).multiplizieren(360L).dividieren(100L);
                    yearAddition = new TmBetrag(input.addition).multiplizieren(360L).dividieren(100L);
                }
            } else { // yearly calculation
                // Yearly input only needs the cents-to-euros conversion.
                grossSalary = new TmBetrag(input.wage).dividieren(100L);
                annualPensionBase = TmBetrag.CentStringToTmBetrag(0L);
                yearAllowance = new TmBetrag(input.allowance).dividieren(100L);
                yearAddition = new TmBetrag(input.addition).dividieren(100L);
            }
        } catch (Exception ex) {
            reporter.report( "MRE4JL-1" );
        }
        otherPaymentPensionBase = 0;
        multiYearMarker = 0;
        // Both calls in turn zero ageRelief and the pension allowances, then rebuild taxableBase,
        // pensionBase and a fresh adjustedSalary before deductions are derived.
        computePensionAllowances();
        computeTaxableBase();
        try {
            computeDeductions();
            totalCents = new TmBetrag(employeeLumpSum).plus(pensionAllowance).plus(new TmBetrag(pensionAllowanceSupplement)).toCent();
            computeTaxable();
            excessCents = taxableIncome.toCent() - basicAllowance*100;
            if (excessCents < 0) {
                excessCents = 0;
            }
            // The (long) cast drops any fraction of the factor product; 4000 * 0.9 gives 3600.
            annualTax = (long)(incomeTax * input.factor);
            // annualTax is in euros, while computePeriodAmount expects cents.
            amountInCents = annualTax * 100;
            computePeriodAmount();
            result.periodIncomeTax = periodAmount;
            // computeInsuranceCents reads otherProvision and healthCareProvision, which computeTaxable has just
            // filled through computeProvisionAllowance and applyCap; this call must therefore come after
            // computeTaxable.
            computeInsuranceCents();
            amountInCents = insuranceCents;
            computePeriodAmount();
            result.periodInsuranceContribution = periodAmount;
            if (input.childAllowances.istGroesse(new TmBetrag())) {
                // recalculate with the child allowance deducted
                totalDeductions = totalDeductions.plus(new TmBetrag(childAllowanceAmount));
                // Rebuilds taxableBase and a fresh clone in adjustedSalary, because the first
                // computeTaxable capped the earlier clone.
                computeTaxableBase();
                computeTaxable();
                // The surcharge and the church tax base use this reduced tax, while
                // periodIncomeTax above keeps the tax without the child allowance.
                solidarityBase = (long)(incomeTax * input.factor);
            } else {
                solidarityBase = annualTax;
            }
            // For class 3, splitFactor 2 doubles the threshold to 33912.
            threshold = threshold*splitFactor;
            if (solidarityBase > threshold) {
                // 5.5 % of the tax, but at most 11.90 % of the part above the threshold
                annualSolidarity = TmBetrag.parseDouble(solidarityBase * 0.055);
                // With solidarityBase 20000 and threshold 16956: 5.5 % gives 1100, and the cap is
                // 3044 * 11.90 / 100, about 362.24, so the cap wins.
                solidarityCap = new TmBetrag(solidarityBase - threshold).multiplizieren(new TmBetrag(11L, 90)).dividieren(100L);
                if (solidarityCap.istKleiner(annualSolidarity)) {
                    annualSolidarity = solidarityCap.clone();
                }
                amountInCents = annualSolidarity.toCent();
                computePeriodAmount();
                result.periodSolidaritySurcharge = periodAmount;
            } else {
                result.periodSolidaritySurcharge = 0;
            }
            if (input.churchTax > 0) { // calculate church tax base
                // solidarityBase is in euros, and the period conversion needs cents.
                amountInCents = solidarityBase * 100;
                computePeriodAmount();
                result.periodChurchTaxBase = periodAmount;
            } else {
                result.periodChurchTaxBase = 0;
            }
        } catch (Exception ex) {
            reporter.report( "MBERECH-1" );
        }
        try {
            // From here on computePeriodAmount passes amounts through unchanged, because period type 1 is
            // the yearly period.
            input.periodType = 1;
            if (input.months == 0) {
                input.months = 12;
            }
            // Without an other payment every other-payment result is zero and the two-pass
            // comparison is skipped.
            if (input.otherPayment == 0) {
                result.otherPaymentInsuranceContribution = 0;
                currentTax = 0;
                result.otherPaymentIncomeTax = 0;
                result.otherPaymentChurchTaxBase = 0;
                result.otherPaymentSolidaritySurcharge=0;
            } else {
                // first pass: without the other payment
                grossSalary = new TmBetrag(input.annualWage).dividieren(100L);
                // All annual amounts are in cents and converted to euros here, just as the yearly
                // branch above does.
                annualPensionBase = new TmBetrag(input.annualPension).dividieren(100L);
                yearAllowance = new TmBetrag(input.annualAllowance).dividieren(100L);
                yearAddition = new TmBetrag(input.annualAddition).dividieren(100L);
                // annualPensionBase may be nonzero here; in that case computePensionAllowances
                // only reports and leaves the allowances as they were.
                computePensionAllowances();
                computeTaxableBase();
                // Must follow computeTaxableBase, which overwrites adjustedSalary with a fresh
                // copy of grossSalary.
                adjustedSalary = adjustedSalary.minus(new TmBetrag(input.annualDeduction).dividieren(100L));
                computeDeductions();
                firstCents = new TmBetrag(employeeLumpSum).plus(pensionAllowance).plus(new TmBetrag(pensionAllowanceSupplement)).toCent();
                computeTaxable();
                surplus = taxableIncome.minus(new TmBetrag(basicAllowance)).toCent();
                if (surplus < 0) {
                    surplus = 0;
                }
                // The first-pass tax, kept in cents for the difference below.
                previousTax = incomeTax * 100;
                computeInsuranceCents();
                result.otherPaymentInsuranceContribution = insuranceCents;
                // second pass: including the other payment
                grossSalary = new TmBetrag(input.annualWage + input.otherPayment).dividieren(100L);
                // A zero pension base makes computePensionAllowances take its reset branch instead
                // of reporting.
                annualPensionBase = new TmBetrag(0L).dividieren(100L);
                otherPaymentPensionBase = input.deathBenefit;
                computePensionAllowances();
                // computePensionAllowances has just reset otherPaymentPensionAllowance, so pensionAllowance is a zero amount again
                // here.
                pensionAllowance = otherPaymentPensionAllowance.clone();
                computeTaxableBase();
                adjustedSalary = adjustedSalary.minus(new TmBetrag(input.annualDeduction).dividieren(100L));
                adjustedSalary = adjustedSalary.minus(new TmBetrag(input.otherPaymentDeduction).dividieren(100L));
                // Taken after the reset in computePensionAllowances, so it is zero here, and
                // computeDeductions then applies its class rules to it.
                pensionAllowanceSupplement = otherPaymentPensionAllowanceSupplement;
                computeDeductions();
                deltaCents = new TmBetrag(employeeLumpSum).plus(pensionAllowance).plus(new TmBetrag(pensionAllowanceSupplement)).toCent() - firstCents;
                computeTaxable();
                secondSurplus = taxableIncome.minus(new TmBetrag(basicAllowance)).toCent();
                if (secondSurplus < 0) {
                    secondSurplus = 0;
                }
                computeInsuranceCents();
                // The earlier result.otherPaymentInsuranceContribution held the first pass value; this keeps only the
                // increase caused by the other payment.
                result.otherPaymentInsuranceContribution = insuranceCents - result.otherPaymentInsuranceContribution;
                currentTax = incomeTax * 100;
                // The cents difference becomes euros, is scaled by the factor, rounded down and
                // turned back into cents; 500000 - 420000 = 80000 cents gives 800 euros, and a
                // factor of 1.0 gives 80000 again.
                result.otherPaymentIncomeTax = new TmBetrag(currentTax - previousTax).dividieren(100L).multiplizieren(input.factor).abrunden() * 100;
                if (result.otherPaymentIncomeTax < 0) {
                    result.otherPaymentIncomeTax = 0;
                }
                if (input.childAllowances.istGroesse(new TmBetrag())) {
                    // Uses the second-pass taxable income, not the recomputed base from the first
                    // stage.
                    netIncome = taxableIncome.minus(new TmBetrag(childAllowanceAmount));
                } else {
                    netIncome = taxableIncome.clone();
                }
                if (netIncome.istKleiner(new TmBetrag(1L))) {
                    netIncome = new TmBetrag();
                    perSplitAmount = new TmBetrag();
                } else {
                    // splitFactor is still the value from the second-pass computeDeductions.
                    perSplitAmount = new TmBetrag(netIncome.dividieren(splitFactor).abrunden());
                }
                if (input.taxClass < 5) {
                    computeBracketTax();
                } else { // splittingverfahren
                    computeSplitTax();
                }
                otherPaymentSolidarityBase = TmBetrag.parseDouble(incomeTax * input.factor).abrunden();
                if (otherPaymentSolidarityBase > threshold) {
                    // The surcharge is 5.5 % of the other-payment tax in cents, so 80000 cents
                    // gives 4400, that is 44 euros, again returned in cents.
                    result.otherPaymentSolidaritySurcharge = TmBetrag.parseDouble(result.otherPaymentIncomeTax * 5.5 / 100.0).dividieren(100L).toCent();
                } else {
                    result.otherPaymentSolidaritySurcharge=0;
                }
                if (input.churchTax>0) { // calculate church tax base
                    // Unlike the regular stage, the church tax base here is the other-payment
                    // income tax itself, already in cents.
                    result.otherPaymentChurchTaxBase = result.otherPaymentIncomeTax;
                } else {
                    result.otherPaymentChurchTaxBase = 0;
                }
            }
        } catch (Exception ex) {
            reporter.report( "MSONST-1" );
        }
        // This also writes the clamped value back into the caller's input.
        if (input.multiYearCompensation < 0) {
            input.multiYearCompensation = 0;
        }
        if (0L > 0L) {
            reporter.report( "not implemented: MVMT" );
        } else {
            result.multiYearIncomeTax = 0;
            result.multiYearSolidaritySurcharge = 0;
            result.multiYearChurchTaxBase = 0;
        }
        return result;
    }

    /**
     * A zero annualPensionBase resets all allowance values; any other value is only reported and leaves them
     * unchanged.
     */
    private void computePensionAllowances() {
        if (annualPensionBase.istGleich(new TmBetrag())) {
            pensionAllowanceSupplement = 0;
            pensionAllowance = new TmBetrag();
            otherPaymentPensionAllowanceSupplement = 0;
            otherPaymentPensionAllowance = new TmBetrag();
        } else {
            reporter.report( "not implemented: MRE4" );
        }
        // Runs in both branches, so ageRelief is a zero amount whenever computeTaxableBase
        // subtracts it.
        resetDeduction();
    }

    private void resetDeduction() {
        ageRelief = new TmBetrag();
    }

    /**
     * Both taxableBase and pensionBase are clamped at zero, so later subtractions start from
     * nonnegative amounts.
     */
    private void computeTaxableBase() {
        try {
        // With gross 36000, allowance 1000 and addition 500 this gives 35500.
        taxableBase = grossSalary.minus(pensionAllowance).minus(ageRelief).minus(yearAllowance).plus(yearAddition);
        if (taxableBase.istKleiner(new TmBetrag())) {
            taxableBase = new TmBetrag();
        }
        // A copy, so the in-place capping in computeProvisionAllowance changes adjustedSalary but
        // never grossSalary.
        adjustedSalary = grossSalary.clone();
        pensionBase = annualPensionBase.minus(pensionAllowance);
        if (pensionBase.istKleiner(new TmBetrag())) {
            pensionBase = new TmBetrag();
        }
        } catch (Exception ex) {
            reporter.report( "MRE4ABZ-1" );
        }
    }

    /**
     * employeeLumpSum is at most 102 from pensionBase plus at most 1000 from taxableBase, so no more than
     * 1102 in total.
     */
    private void computeDeductions() {
        try {
        employeeLumpSum = 0;
        if (!pensionBase.istKleiner(new TmBetrag())) {
            // pensionAllowanceSupplement is capped at the euro part of pensionBase, so it never exceeds
            // that income.
            if (pensionBase.getEuro() < pensionAllowanceSupplement) {
                pensionAllowanceSupplement = pensionBase.getEuro();
            }
        }
        if (input.taxClass<6) {
            if (pensionBase.istGroesse(new TmBetrag())) {
                // The pension-side part is pensionBase minus the supplement, rounded up, limited
                // to 102; a pensionBase of zero adds nothing.
                if (pensionBase.minus(new TmBetrag(pensionAllowanceSupplement)).istKleiner(new TmBetrag(102L))) {
                    employeeLumpSum = pensionBase.minus(new TmBetrag(pensionAllowanceSupplement)).aufrunden();
                } else {
                    employeeLumpSum = 102;
                }
            }
        } else {
            pensionAllowanceSupplement = 0;
            otherPaymentPensionAllowanceSupplement = 0;
        }
        if (input.taxClass<6 && taxableBase.istGroesse(pensionBase)) {
            // Only the part of taxableBase above pensionBase counts; with 35500 and a zero
            // pensionBase the difference is at least 1000, so 1000 is added.
            if (taxableBase.minus(pensionBase).istKleiner(new TmBetrag(1000L))) {
                employeeLumpSum = new TmBetrag(employeeLumpSum).plus(taxableBase).minus(pensionBase).aufrunden();
            } else {
                employeeLumpSum += 1000;
            }
        }
        splitFactor = 1;
        if (input.taxClass == 1) {
            specialExpenseLumpSum = 36;
            // 8388 euros per unit of childAllowances; 1.5 units give 12582.
            childAllowanceAmount = input.childAllowances.multiplizieren(8388L).getEuro();
        } else if (input.taxClass == 2) {
            // singleParentRelief is set only for class 2 and is never cleared, so after a class-2 run a later
            // run on the same instance keeps 1908 in totalDeductions.
            singleParentRelief = 1908;
            specialExpenseLumpSum = 36;
            childAllowanceAmount = input.childAllowances.multiplizieren(8388L).getEuro();
        } else if (input.taxClass == 3) {
            splitFactor = 2;
            specialExpenseLumpSum = 36;
            childAllowanceAmount = input.childAllowances.multiplizieren(8388L).getEuro();
        } else if (input.taxClass == 4) {
            specialExpenseLumpSum = 36;
            // Class 4 uses half the per-unit amount, so 1.0 unit gives 4194.
            childAllowanceAmount = input.childAllowances.multiplizieren(4194L).getEuro();
        } else if (input.taxClass == 5) {
            specialExpenseLumpSum = 36;
            childAllowanceAmount = 0;
        } else {
            childAllowanceAmount = 0;
        }
        // specialExpenseLumpSum keeps its previous value for tax classes of 6 or higher, because those branches
        // do not set it.
        totalDeductions = new TmBetrag(singleParentRelief + employeeLumpSum + specialExpenseLumpSum + pensionAllowanceSupplement);
        } catch (Exception ex) {
            reporter.report( "MZTABFB-1" );
        }
    }

    private void computeTaxable() {
        computeProvisionAllowance();
        // provisionAllowance must be set before this line; computeProvisionAllowance sets it through applyCap.
        taxableIncome = taxableBase.minus(totalDeductions).minus(provisionAllowance);
        computeTax();
    }

    private void computeProvisionAllowance() {
        // Pension insurance types 2 and higher add no pension provision.
        if (input.pensionInsuranceType > 1) {
             pensionProvision = new TmBetrag();
        } else {
            // The salary is capped in place at pensionCeiling; applyCap may then lower the same object
            // further to healthCeiling.
            if (adjustedSalary.istGroesse(new TmBetrag(pensionCeiling))) {
                adjustedSalary.setEuro(pensionCeiling);
                adjustedSalary.setCent(0);
            }
            // For a salary of 36000: 0.84 * 36000 = 30240, times 0.093 = 2812.32.
            pensionProvision = TmBetrag.parseDouble(pensionShareFactor).multiplizieren(adjustedSalary);
            pensionProvision = pensionProvision.multiplizieren(TmBetrag.parseDouble(pensionRate));
        }
        // Computed from the salary capped only at pensionCeiling, before applyCap lowers it to
        // healthCeiling; 12 % of 36000 = 4320 is then cut to 1900.
        otherProvision = adjustedSalary.multiplizieren(new TmBetrag(0L, 12));
        if (input.taxClass == 3) {
            provisionCap = new TmBetrag(3000L);
        } else {
            provisionCap = new TmBetrag(1900L);
        }
        if (otherProvision.istGroesse(provisionCap)) {
            otherProvision = provisionCap.clone();
        }
        // 2812.32 + 1900 = 4712.32, rounded up to 4713.
        provisionLumpSum = new TmBetrag(pensionProvision.plus(otherProvision).aufrunden());
        applyCap();
        // The allowance is the larger of the lump sum and the sum that applyCap built from the
        // actual health, care and pension provisions.
        if (provisionLumpSum.istGroesse(provisionAllowance)) {
            provisionAllowance = provisionLumpSum.clone();
        }
    }

    private void applyCap() {
        if (adjustedSalary.istGroesse(new TmBetrag(healthCeiling))) {
            adjustedSalary = new TmBetrag(healthCeiling);
        }
        if (input.privateInsurance > 0) {
            if (input.taxClass == 6) {
                healthCareProvision = new TmBetrag();
            } else {
                // A monthly contribution in cents becomes yearly euros; 50000 cents gives 6000.
                healthCareProvision = input.privateInsuranceContribution.multiplizieren(12L).dividieren(100L);
                if (input.privateInsurance == 2) {
                    // Subtracting the employer share can make healthCareProvision negative; nothing here
                    // clamps it.
                    healthCareProvision = healthCareProvision.minus(adjustedSalary.multiplizieren(healthRateEmployer+careRateEmployer));
                }
            }
        } else {
            // With the rates from calculate (0.078 health, 0.01775 care when childless outside
            // care region 1) a 36000 salary gives 0.09575 * 36000 = 3447.
            healthCareProvision = adjustedSalary.multiplizieren(healthRateEmployee+careRateEmployee);
        }
        provisionAllowance = new TmBetrag(healthCareProvision.plus(pensionProvision).aufrunden());
    }

    private void computeTax() {
        // Any taxable income below 1 euro counts as zero, so negative incomes produce no tax.
        if (taxableIncome.istKleiner(new TmBetrag(1L))) {
            taxableIncome = new TmBetrag();
            perSplitAmount = new TmBetrag();
        } else {
            // For class 3 the income is halved before the formula; 60000 becomes 30000.
            perSplitAmount = new TmBetrag(taxableIncome.dividieren(splitFactor).abrunden());
        }
        if (input.taxClass < 5) {
            computeBracketTax();
        } else {
            computeSplitTax();
        }
    }

    private void computeBracketTax() {
        // Amounts up to and including basicAllowance carry no tax.
        if (perSplitAmount.istKleiner(new TmBetrag(basicAllowance+1L))) {
            incomeTax = 0;
        } else if (perSplitAmount.istKleiner(new TmBetrag(14754L))) {
            // For 12000: (12000 - 9744) / 10000 = 0.2256, then (0.2256 * 995.21 + 1400) * 0.2256 =
            // 366.49, rounded down to 366.
            normalized = perSplitAmount.minus(new TmBetrag(basicAllowance)).toDouble()/10000.0;
            progressionValue = normalized*995.21;
            progressionValue += 1400.0;
            incomeTax = TmBetrag.parseDouble(progressionValue*normalized).abrunden();
        } else if (perSplitAmount.istKleiner(new TmBetrag(57919L))) {
            // For 20000: 0.5247 * 208.85 + 2397 = 2506.58, times 0.5247 = 1315.20, plus 950.96 =
            // 2266.16, rounded down to 2266.
            normalized = perSplitAmount.minus(new TmBetrag(14753L)).toDouble()/10000.0;
            progressionValue = normalized*208.85;
            progressionValue += 2397.0;
            progressionValue *= normalized;
            incomeTax = TmBetrag.parseDouble(progressionValue+950.96).abrunden();
        } else if (perSplitAmount.istKleiner(new TmBetrag(274613L))) {
            // For 60000: 25200 - 9136.63 = 16063.37, rounded down to 16063.
            incomeTax = TmBetrag.parseDouble(perSplitAmount.toDouble()*0.42-9136.63).abrunden();
        } else {
            // For 300000: 135000 - 17374.99 = 117625.01, rounded down to 117625.
            incomeTax = TmBetrag.parseDouble(perSplitAmount.toDouble()*0.45-17374.99).abrunden();
        }
        // Scales the per-split tax back to the whole income; computeHalfTax relies on splitFactor
        // being 1, which holds for the classes that reach computeSplitTax.
        incomeTax = incomeTax*splitFactor;
    }

    private void computeSplitTax() {
        // Read before computeHalfTax overwrites perSplitAmount.
        amountEuro = perSplitAmount.getEuro();
        if (amountEuro > middleBound) {
            tierBase = middleBound;
            // Above middleBound the half tax covers only middleBound; the rest is taxed at 42 % up
            // to upperBound and at 45 % beyond. For 40000 this adds 11041 * 0.42 = 4637.22,
            // rounded down to 4637.
            computeHalfTax();
            if (amountEuro > upperBound) {
                incomeTax += TmBetrag.parseDouble((upperBound-middleBound)*0.42).abrunden();
                incomeTax += TmBetrag.parseDouble((amountEuro-upperBound)*0.45).abrunden();
            } else {
                incomeTax += TmBetrag.parseDouble((amountEuro-middleBound)*0.42).abrunden();
            }
        } else {
            tierBase = amountEuro;
            computeHalfTax();
            if (amountEuro > lowerBound) {
                // Keeps the half tax on the full amount, then compares it with the half tax on
                // lowerBound plus 42 % of the excess; the smaller one is kept.
                savedTax = incomeTax;
                tierBase = lowerBound;
                computeHalfTax();
                incomeTax += TmBetrag.parseDouble((amountEuro-lowerBound)*0.42).abrunden();
                cap = incomeTax;
                if (cap < savedTax) {
                    incomeTax = cap;
                } else {
                    incomeTax = savedTax;
                }
            }
        }
    }

    /**
     * The result is the greater of twice the tax difference between 125 % and 75 % of tierBase
     * and 14 % of tierBase; e.g. 10000 gives a minimum of 1400.
     */
    private void computeHalfTax() {
        // tax on 125 % and on 75 % of the amount
        perSplitAmount = new TmBetrag(tierBase).multiplizieren(new TmBetrag(1L, 25));
        // computeBracketTax overwrites incomeTax, so each result is copied out before the next
        // call.
        computeBracketTax();
        upperTax = incomeTax;
        perSplitAmount = new TmBetrag(tierBase).multiplizieren(new TmBetrag(0L, 75));
        computeBracketTax();
        lowerTax = incomeTax;
        // Subtraction binds tighter than the shift, so this is (upperTax - lowerTax) * 2; for
        // 10000 the taxes on 12500 and 7500 are 461 and 0, giving 922.
        difference = upperTax-lowerTax << 1; // twice the difference
        minimum = TmBetrag.parseDouble(tierBase*0.14).abrunden();
        if (minimum > difference) {
            incomeTax = minimum;
        } else {
            incomeTax = difference;
        }
    }

    private void computePeriodAmount() {
        if (input.periodType == 1) { // yearly period
            periodAmount = amountInCents;
        } else if (input.periodType == 2) { // monthly period
            // Monthly uses double division, so 120000 cents / 12.0 = 10000.0 before the euro part
            // is taken.
            periodAmount = TmBetrag.parseDouble(amountInCents / 12.0).getEuro();
        } else if (input.periodType == 3) { // weekly period
            // Weekly multiplies before the long division, so 360000 * 7 / 360 = 7000 with no
            // fraction lost to an early division.
            periodAmount = TmBetrag.parseDouble(amountInCents * 7L / 360L).getEuro();
        } else {
            // Other periods use long division, dropping any remainder of 360.
            periodAmount = TmBetrag.parseDouble(amountInCents / 360L).getEuro();
        }
    }

    private void computeInsuranceCents() {
        // Only private insurance yields a contribution: the larger of otherProvision and
        // healthCareProvision, in cents; statutory insurance gives 0.
        if (input.privateInsurance > 0) {
            if (otherProvision.istGroesse(healthCareProvision)) {
                insuranceCents = otherProvision.toCent();
            } else {
                insuranceCents = healthCareProvision.toCent();
            }
        } else {
            insuranceCents = 0;
        }
    }
}
