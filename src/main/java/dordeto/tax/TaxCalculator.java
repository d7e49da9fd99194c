/*
 * Computes, from one TaxInput, the wage tax, solidarity surcharge, church-tax base and insurance
 * deduction for a pay period, and the same figures for other payments, writing them into one
 * TaxResult. calculate sets rates and ceilings, annualises the period wage, then runs
 * computeTaxable, computeAllowances and computeTaxBase, which chains through the provision and
 * tariff methods to fill incomeTax, and scales annual figures back to the period with
 * convertToPeriod. For other payments the same chain runs twice on annual figures, once without
 * and once with the payment, and the difference is reported. All intermediate values are instance
 * fields shared by the private methods, so each step reads what earlier steps left behind. Each
 * stage catches its own exception, reports a stage code and lets the later stages run.
 */
package dordeto.tax;

import dordeto.ErrorReporter;
import dordeto.dto.TmBetrag;
import dordeto.tax.wage.TaxInput;
import dordeto.tax.wage.TaxResult;

public final class TaxCalculator {

    private ErrorReporter log;
    private TaxInput params;
    /**
     * Created once per instance; every call to calculate fills and returns this same object.
     */
    private TaxResult result = new TaxResult();

    /**
     * Reset to zero by resetAgeRelief and subtracted in computeTaxable.
     */
    private TmBetrag ageRelief;
    /**
     * Whole euros, rebuilt in computeAllowances from a pension part of at most 102 and a wage part
     * of at most 1000.
     */
    private long employeeLumpSum;
    /**
     * Output of convertToPeriod, in cents for the period selected by params.period.
     */
    private long periodAmount;
    private long healthCeiling;
    private long pensionCeiling;
    private long doubledDiff;
    private long singleParentAllowance;
    private TmBetrag pensionAllowance;
    private TmBetrag otherPensionAllowance;
    private long pensionAllowanceSupplement;
    private long otherPensionAllowanceSupplement;
    private long basicAllowance;
    private long capTax;
    private long surchargeBase;
    private TmBetrag yearAllowance;
    private TmBetrag yearAddition;
    /**
     * Input to convertToPeriod, always in cents.
     */
    private long annualAmount;
    private int multiYearMarker;
    private long childAllowance;
    private double employerHealthRate;
    private double employeeHealthRate;
    /**
     * 2 in class 3 and 1 otherwise: computeTax divides the tax base by it and applyTariff
     * multiplies the tax by it.
     */
    private int splitFactor;
    private long annualWageTax;
    private long annualTaxBefore;
    private long annualTaxAfter;
    private long minimumTax;
    private double employerCareRate;
    private double employeeCareRate;
    private double pensionRate;
    private double progressionTerm;
    private long specialExpenseFlat;
    private long solidarityThreshold;
    private TmBetrag annualSolidarity;
    private TmBetrag solidarityCap;
    /**
     * Whole-euro annual tax left by applyTariff or computeClass56Tax.
     */
    private long incomeTax;
    private long taxHigh;
    private long taxLow;
    private double pensionShareFactor;
    private long otherPaymentPensionBase;
    private long savedTax;
    private TmBetrag flatPartCap;
    /**
     * Cents set by selectCent from flatPart and healthCarePart of the latest computeTaxBase pass.
     */
    private long insuranceCents;
    private TmBetrag provisionAllowance;
    private TmBetrag minimumProvision;
    private TmBetrag pensionPart;
    private TmBetrag flatPart;
    private TmBetrag healthCarePart;
    private long class5Limit1;
    private long class5Limit2;
    private long class5Limit3;
    private TmBetrag splitIncome;
    private double progressionFactor;
    private TmBetrag taxableWage;
    private TmBetrag annualWageBase;
    /**
     * Starts as annualWageBase in computeTaxable, is reduced by deductions, and is capped first at
     * pensionCeiling and then at healthCeiling.
     */
    private TmBetrag provisionWage;
    private TmBetrag allowanceSum;
    private TmBetrag taxablePension;
    private TmBetrag annualPensionBase;
    private TmBetrag taxBase;
    private long bracketIncome;
    private long classIncome;
    private long usedAllowance;
    private long usedAllowanceBefore;
    private long usedAllowanceIncrease;
    private long excess;
    private long excessBefore;
    private long excessAfter;

    /**
     * Only stores the references. calculate later writes to params itself, changing period, months
     * and multiYearCompensation.
     */
    public TaxCalculator(ErrorReporter log, TaxInput params) {
        this.log = log;
        this.params = params;
    }

    public final TaxResult calculate() {
        // Types 0 and 1 set the pension ceiling and rates. For 2 and above these fields keep their
        // defaults, and computeProvisionAllowance skips the pension part.
        if (this.params.pensionInsuranceType < 2) {
            if (this.params.pensionInsuranceType == 0) {
                this.pensionCeiling = 78000L;
            } else {
                this.pensionCeiling = 69600L;
            }
            this.pensionRate = 0.0935;
            this.pensionShareFactor = 0.72;
        }
        this.healthCeiling = 53100L;
        // healthRate is taken as a percentage and added to 0.07, so a healthRate of 2 gives 0.09.
        this.employeeHealthRate = this.params.healthRate / 100.0 + 0.07;
        this.employerHealthRate = 0.07;
        // careRegion 1 splits the care rate unevenly between employee and employer. Any other
        // value gives equal shares.
        if (this.params.careRegion == 1) {
            this.employeeCareRate = 0.01775;
            this.employerCareRate = 0.00775;
        } else {
            this.employeeCareRate = 0.01275;
            this.employerCareRate = 0.01275;
        }
        // The surcharge raises only the employee share.
        if (this.params.careSurcharge == 1) {
            this.employeeCareRate += 0.0025;
        }
        // Euro limits used by computeClass56Tax to pick its route.
        this.class5Limit1 = 10440L;
        this.class5Limit2 = 27475L;
        this.class5Limit3 = 208426L;
        // Whole euros. applyTariff returns zero up to and including this value.
        this.basicAllowance = 9000L;
        this.solidarityThreshold = 972L;

        // MRE4JL
        try {
            // params.wage is in cents. Each branch turns it into an annual euro amount: period 1
            // is taken as annual, 2 is multiplied by 12, 3 uses 360 / 7, and any other value by
            // 360. For example, period 2 with 300000 gives 36000.00. The pension base,
            // yearAllowance and yearAddition are zero in this first pass.
            if (this.params.period != 1) {
                if (this.params.period == 2) {
                    this.annualWageBase = new TmBetrag(this.params.wage).multiplizieren(12L).dividieren(100L);
                    this.annualPensionBase = TmBetrag.CentStringToTmBetrag(0L);
                    this.yearAllowance = TmBetrag.CentStringToTmBetrag(0L);
                    this.yearAddition = TmBetrag.CentStringToTmBetrag(0L);
                } else if (this.params.period == 3) {
                    // Period 3 scales the weekly cent wage by 360 / 7, cut to the cent. For example,
                    // 70000 gives 36000.00.
                    this.annualWageBase = TmBetrag.CentStringToTmBetrag(this.params.wage * 360L / 7L);
                    this.annualPensionBase = TmBetrag.CentStringToTmBetrag(0L);
                    this.yearAllowance = TmBetrag.CentStringToTmBetrag(0L);
                    this.yearAddition = TmBetrag.CentStringToTmBetrag(0L);
                } else {
                    this.annualWageBase = new TmBetrag(this.params.wage).multiplizieren(360L).dividieren(100L);
                    this.annualPensionBase = TmBetrag.CentStringToTmBetrag(0L);
                    this.yearAllowance = TmBetrag.CentStringToTmBetrag(0L);
                    this.yearAddition = TmBetrag.CentStringToTmBetrag(0L);
                }
            } else {
                this.annualWageBase = new TmBetrag(this.params.wage).dividieren(100L);
                this.annualPensionBase = TmBetrag.CentStringToTmBetrag(0L);
                this.yearAllowance = TmBetrag.CentStringToTmBetrag(0L);
                this.yearAddition = TmBetrag.CentStringToTmBetrag(0L);
            }
        } catch (Exception ex) {
            this.log.report("MRE4JL-1");
        }

        // initializeAmounts must follow the assignment of annualPensionBase, because it tests that
        // value before zeroing the pension allowances and the age relief that computeTaxable
        // subtracts.
        this.otherPaymentPensionBase = 0L;
        this.multiYearMarker = 0;
        initializeAmounts();

        // MRE4ABZ
        computeTaxable();

        // MBERECH
        try {
            // MZTABFB
            computeAllowances();
            this.usedAllowance = new TmBetrag(this.employeeLumpSum).plus(this.pensionAllowance).plus(new TmBetrag(this.pensionAllowanceSupplement)).toCent();
            // Fills taxBase and incomeTax from taxableWage and the allowanceSum just computed.
            computeTaxBase();
            // excess is in cents, so basicAllowance is converted from euros by multiplying by 100. A negative
            // value is clamped to zero.
            this.excess = this.taxBase.toCent() - this.basicAllowance * 100L;
            if (this.excess < 0L) {
                this.excess = 0L;
            }
            // The cast truncates the scaled tax to whole euros.
            this.annualWageTax = (long) (this.incomeTax * this.params.factor);
            // convertToPeriod reads annualAmount in cents, so the whole-euro tax is scaled by 100 first.
            this.annualAmount = this.annualWageTax * 100L;
            convertToPeriod();
            this.result.wageTax = this.periodAmount;

            // insuranceCents depends on flatPart and healthCarePart from the computeTaxBase call
            // just made, so it is taken before any recalculation.
            selectCent();
            this.annualAmount = this.insuranceCents;
            convertToPeriod();
            this.result.insuranceDeduction = this.periodAmount;

            // with children the surcharge base is computed again including the child allowance
            if (this.params.childAllowances.istGroesse(new TmBetrag())) {
                // computeTaxable does not touch allowanceSum, so this addition survives into
                // computeTaxBase. computeTaxable does reassign provisionWage from annualWageBase,
                // so capping from the first pass is undone.
                this.allowanceSum = this.allowanceSum.plus(new TmBetrag(this.childAllowance));
                computeTaxable();
                computeTaxBase();
                this.surchargeBase = (long) (this.incomeTax * this.params.factor);
            } else {
                this.surchargeBase = this.annualWageTax;
            }

            // solidarityThreshold is reset above on every call before being multiplied here, so repeated calls
            // do not compound the factor.
            this.solidarityThreshold = this.solidarityThreshold * this.splitFactor;
            if (this.surchargeBase > this.solidarityThreshold) {
                // The surcharge is the lower of 5.5 percent of the base and 20 percent of the part
                // above solidarityThreshold. For example, base 1000 with solidarityThreshold 972 gives 55 against 5.6, so 5.6
                // is used.
                this.annualSolidarity = TmBetrag.parseDouble(this.surchargeBase * 0.055);
                this.solidarityCap = new TmBetrag(this.surchargeBase - this.solidarityThreshold).multiplizieren(20L).dividieren(100L);
                if (this.solidarityCap.istKleiner(this.annualSolidarity)) {
                    this.annualSolidarity = this.solidarityCap.clone();
                }
                // annualSolidarity is in euros, and convertToPeriod needs cents.
                this.annualAmount = this.annualSolidarity.toCent();
                convertToPeriod();
                this.result.solidaritySurcharge = this.periodAmount;
            } else {
                this.result.solidaritySurcharge = 0L;
            }

            // The church-tax base is the surcharge base, moved from whole euros to cents.
            if (this.params.churchTax > 0) {
                this.annualAmount = this.surchargeBase * 100L;
                convertToPeriod();
                this.result.churchTaxBase = this.periodAmount;
            } else {
                this.result.churchTaxBase = 0L;
            }
        } catch (Exception ex) {
            this.log.report("MBERECH-1");
        }

        // MSONST
        try {
            // From here on, period 1 makes convertToPeriod pass annual amounts through unchanged.
            // A months value of zero defaults to 12.
            this.params.period = 1;
            if (this.params.months == 0) {
                this.params.months = 12;
            }
            // Without other payments every other-payment result is zero and the two extra passes
            // are skipped.
            if (this.params.otherPayment == 0L) {
                this.result.otherInsuranceDeduction = 0L;
                this.annualTaxAfter = 0L;
                this.result.otherWageTax = 0L;
                this.result.otherSolidaritySurcharge = 0L;
                this.result.otherChurchTaxBase = 0L;
            } else {
                // annual tax without the other payments
                this.annualWageBase = new TmBetrag(this.params.annualWage).dividieren(100L);
                this.annualPensionBase = new TmBetrag(this.params.annualPension).dividieren(100L);
                this.yearAllowance = new TmBetrag(this.params.annualAllowance).dividieren(100L);
                this.yearAddition = new TmBetrag(this.params.annualAddition).dividieren(100L);
                // initializeAmounts resets pensionAllowance, pensionAllowanceSupplement and the age relief, so these must be
                // restored after it where the second pass needs them.
                initializeAmounts();
                computeTaxable();
                // This must come after computeTaxable, which reassigns provisionWage from
                // annualWageBase. The annual deduction is turned from cents to euros before it is
                // subtracted.
                this.provisionWage = this.provisionWage.minus(new TmBetrag(this.params.annualDeduction).dividieren(100L));
                computeAllowances();
                this.usedAllowanceBefore = new TmBetrag(this.employeeLumpSum).plus(this.pensionAllowance).plus(new TmBetrag(this.pensionAllowanceSupplement)).toCent();
                computeTaxBase();
                this.excessBefore = this.taxBase.minus(new TmBetrag(this.basicAllowance)).toCent();
                if (this.excessBefore < 0L) {
                    this.excessBefore = 0L;
                }
                // Whole-euro tax scaled to cents, so it can be compared with annualTaxAfter.
                this.annualTaxBefore = this.incomeTax * 100L;
                selectCent();
                // The first-pass insurance cents are kept here for a while and subtracted after
                // the second pass.
                this.result.otherInsuranceDeduction = this.insuranceCents;

                // annual tax including the other payments
                this.annualWageBase = new TmBetrag(this.params.annualWage + this.params.otherPayment).dividieren(100L);
                this.annualPensionBase = new TmBetrag(0L).dividieren(100L);
                this.otherPaymentPensionBase = this.params.deathBenefit;
                initializeAmounts();
                // The reset above cleared pensionAllowance, and it is restored from otherPensionAllowance.
                this.pensionAllowance = this.otherPensionAllowance.clone();
                computeTaxable();
                // Both the annual deduction and the other-payment deduction are subtracted, each
                // turned from cents to euros.
                this.provisionWage = this.provisionWage.minus(new TmBetrag(this.params.annualDeduction).dividieren(100L)).minus(new TmBetrag(this.params.otherPaymentDeduction).dividieren(100L));
                // This is set after computeTaxable and before computeAllowances, which caps it and
                // adds it into the allowance sum.
                this.pensionAllowanceSupplement = this.otherPensionAllowanceSupplement;
                computeAllowances();
                // usedAllowanceIncrease is the change in the allowance sum against the first pass, which was stored
                // in usedAllowanceBefore.
                this.usedAllowanceIncrease = new TmBetrag(this.employeeLumpSum).plus(this.pensionAllowance).plus(new TmBetrag(this.pensionAllowanceSupplement)).toCent() - this.usedAllowanceBefore;
                computeTaxBase();
                this.excessAfter = this.taxBase.minus(new TmBetrag(this.basicAllowance)).toCent();
                if (this.excessAfter < 0L) {
                    this.excessAfter = 0L;
                }
                selectCent();
                // The reported insurance deduction is the increase caused by the other
                // payments, not the full amount.
                this.result.otherInsuranceDeduction = this.insuranceCents - this.result.otherInsuranceDeduction;
                this.annualTaxAfter = this.incomeTax * 100L;
                // The cent difference is taken back to euros, scaled by factor, rounded down and
                // turned into cents again. For example, 600000 after and 500000 before with factor
                // 1 give 1000 euros, so 100000 cents. A negative difference is clamped to zero.
                this.result.otherWageTax = new TmBetrag(this.annualTaxAfter - this.annualTaxBefore).dividieren(100L).multiplizieren(this.params.factor).abrunden() * 100L;
                if (this.result.otherWageTax < 0L) {
                    this.result.otherWageTax = 0L;
                }
                // The other-payments surcharge is a flat 5.5 percent, with no solidarityThreshold in
                // this path.
                this.result.otherSolidaritySurcharge = TmBetrag.parseDouble(this.result.otherWageTax * 5.5 / 100.0).dividieren(100L).toCent();
                if (this.params.churchTax > 0) {
                    // The church-tax base for other payments is the other-payment wage tax itself,
                    // in cents.
                    this.result.otherChurchTaxBase = this.result.otherWageTax;
                } else {
                    this.result.otherChurchTaxBase = 0L;
                }
            }
        } catch (Exception ex) {
            this.log.report("MSONST-1");
        }

        // MVMT
        if (this.params.multiYearCompensation < 0L) {
            this.params.multiYearCompensation = 0L;
        }
        // multi-year payments are not supported, so the first branch never runs
        if (0L > 0L) {
            this.log.report("not implemented: MVMT");
        } else {
            this.result.multiYearWageTax = 0L;
            this.result.multiYearSolidaritySurcharge = 0L;
            this.result.multiYearChurchTaxBase = 0L;
        }
        return this.result;
    }

    // MRE4
    private void initializeAmounts() {
        // Only a zero pension base is handled: the four pension allowance fields are zeroed. Any
        // other base is reported and leaves them as they were, and the age relief is reset in both
        // cases.
        if (this.annualPensionBase.istGleich(new TmBetrag())) {
            this.pensionAllowanceSupplement = 0L;
            this.pensionAllowance = new TmBetrag();
            this.otherPensionAllowanceSupplement = 0L;
            this.otherPensionAllowance = new TmBetrag();
        } else {
            this.log.report("not implemented: MRE4");
        }
        resetAgeRelief();
    }

    private void resetAgeRelief() {
        this.ageRelief = new TmBetrag();
    }

    // MRE4ABZ
    private void computeTaxable() {
        try {
            // For example, a base of 36000 with yearAllowance 1000 and no other terms gives 35000.
            // A negative result is floored at zero.
            this.taxableWage = this.annualWageBase.minus(this.pensionAllowance).minus(this.ageRelief).minus(this.yearAllowance).plus(this.yearAddition);
            if (this.taxableWage.istKleiner(new TmBetrag())) {
                this.taxableWage = new TmBetrag();
            }
            // Each pass starts provisionWage afresh from annualWageBase, so the earlier in-place
            // capping in computeProvisionAllowance does not carry over.
            this.provisionWage = this.annualWageBase.clone();
            // The pension base is reduced by the pension allowance and floored at zero, like the
            // wage.
            this.taxablePension = this.annualPensionBase.minus(this.pensionAllowance);
            if (this.taxablePension.istKleiner(new TmBetrag())) {
                this.taxablePension = new TmBetrag();
            }
        } catch (Exception ex) {
            this.log.report("MRE4ABZ-1");
        }
    }

    // MZTABFB
    private void computeAllowances() {
        try {
            this.employeeLumpSum = 0L;
            // pensionAllowanceSupplement is capped at the whole-euro part of the taxable pension.
            if (!this.taxablePension.istKleiner(new TmBetrag()) && this.taxablePension.getEuro() < this.pensionAllowanceSupplement) {
                this.pensionAllowanceSupplement = this.taxablePension.getEuro();
            }
            // Class 6 gets no pension part in employeeLumpSum, and both supplements are zeroed.
            if (this.params.taxClass < 6) {
                if (this.taxablePension.istGroesse(new TmBetrag())) {
                    // The pension part of employeeLumpSum is the pension after pensionAllowanceSupplement, rounded up and capped
                    // at 102.
                    if (this.taxablePension.minus(new TmBetrag(this.pensionAllowanceSupplement)).istKleiner(new TmBetrag(102L))) {
                        this.employeeLumpSum = this.taxablePension.minus(new TmBetrag(this.pensionAllowanceSupplement)).aufrunden();
                    } else {
                        this.employeeLumpSum = 102L;
                    }
                }
            } else {
                this.pensionAllowanceSupplement = 0L;
                this.otherPensionAllowanceSupplement = 0L;
            }
            if (this.params.taxClass < 6 && this.taxableWage.istGroesse(this.taxablePension)) {
                // The wage excess over the pension adds at most 1000 to employeeLumpSum. A smaller excess is
                // added in full and rounded up.
                if (this.taxableWage.minus(this.taxablePension).istKleiner(new TmBetrag(1000L))) {
                    this.employeeLumpSum = new TmBetrag(this.employeeLumpSum).plus(this.taxableWage).minus(this.taxablePension).aufrunden();
                } else {
                    this.employeeLumpSum += 1000L;
                }
            }
            // splitFactor is reset on every call, so only class 3 doubles it.
            this.splitFactor = 1;
            if (this.params.taxClass == 1) {
                this.specialExpenseFlat = 36L;
                // The child count may be fractional. For example, 1.5 in class 1 gives 11142, and
                // class 4 uses half the rate per child.
                this.childAllowance = this.params.childAllowances.multiplizieren(7428L).getEuro();
            } else if (this.params.taxClass == 2) {
                // singleParentAllowance is assigned only for class 2. Other classes add whatever
                // the field holds, which is zero on a new instance.
                this.singleParentAllowance = 1908L;
                this.specialExpenseFlat = 36L;
                this.childAllowance = this.params.childAllowances.multiplizieren(7428L).getEuro();
            } else if (this.params.taxClass == 3) {
                this.splitFactor = 2;
                this.specialExpenseFlat = 36L;
                this.childAllowance = this.params.childAllowances.multiplizieren(7428L).getEuro();
            } else if (this.params.taxClass == 4) {
                this.specialExpenseFlat = 36L;
                this.childAllowance = this.params.childAllowances.multiplizieren(3714L).getEuro();
            } else {
                if (this.params.taxClass == 5) {
                    this.specialExpenseFlat = 36L;
                }
                this.childAllowance = 0L;
            }
            // Euro sum subtracted from taxableWage in computeTaxBase. For example, class 1 with
            // the full 1000 wage part gives 1000 + 36 = 1036.
            this.allowanceSum = new TmBetrag(this.singleParentAllowance + this.employeeLumpSum + this.specialExpenseFlat + this.pensionAllowanceSupplement);
        } catch (Exception ex) {
            this.log.report("MZTABFB-1");
        }
    }

    /**
     * Must run after computeTaxable and computeAllowances, whose fields it reads. It leaves
     * taxBase, splitIncome and incomeTax set.
     */
    private void computeTaxBase() {
        computeProvisionAllowance();
        this.taxBase = this.taxableWage.minus(this.allowanceSum).minus(this.provisionAllowance);
        computeTax();
    }

    /**
     * For types 0 and 1 the pension part is 0.72 of the capped provisionWage times 0.0935. For
     * example, 40000 gives 28800 × 0.0935 = 2692.80.
     */
    private void computeProvisionAllowance() {
        if (this.params.pensionInsuranceType > 1) {
            this.pensionPart = new TmBetrag();
        } else {
            // provisionWage is capped at pensionCeiling in place, so the flat part below is computed from the capped
            // value as well.
            if (this.provisionWage.istGroesse(new TmBetrag(this.pensionCeiling))) {
                this.provisionWage.setEuro(this.pensionCeiling);
                this.provisionWage.setCent(0);
            }
            this.pensionPart = TmBetrag.parseDouble(this.pensionShareFactor).multiplizieren(this.provisionWage);
            this.pensionPart = this.pensionPart.multiplizieren(TmBetrag.parseDouble(this.pensionRate));
        }
        // The flat part is 12 percent of provisionWage, capped at 3000 in class 3 and 1900 otherwise. For
        // example, a provisionWage of 20000 gives 2400, which is capped to 1900.
        this.flatPart = this.provisionWage.multiplizieren(new TmBetrag(0L, 12));
        if (this.params.taxClass == 3) {
            this.flatPartCap = new TmBetrag(3000L);
        } else {
            this.flatPartCap = new TmBetrag(1900L);
        }
        if (this.flatPart.istGroesse(this.flatPartCap)) {
            this.flatPart = this.flatPartCap.clone();
        }
        // The pension part and the flat part are summed and rounded up to whole euros, giving the
        // lower bound for provisionAllowance.
        this.minimumProvision = new TmBetrag(this.pensionPart.plus(this.flatPart).aufrunden());
        // This must follow the flat part, because it overwrites provisionAllowance and may lower
        // provisionWage to healthCeiling. The larger of its result and minimumProvision is then
        // kept.
        computeHealthCarePart();
        if (this.minimumProvision.istGroesse(this.provisionAllowance)) {
            this.provisionAllowance = this.minimumProvision.clone();
        }
    }

    /**
     * Sets healthCarePart and then provisionAllowance as health plus pension part, rounded up to
     * whole euros.
     */
    private void computeHealthCarePart() {
        // provisionWage is replaced by healthCeiling when it is larger, and this capped value also stays for later
        // use.
        if (this.provisionWage.istGroesse(new TmBetrag(this.healthCeiling))) {
            this.provisionWage = new TmBetrag(this.healthCeiling);
        }
        if (this.params.privateInsurance > 0) {
            if (this.params.taxClass == 6) {
                this.healthCarePart = new TmBetrag();
            } else {
                // The private contribution is scaled by 12 and divided by 100 to give annual
                // euros. Class 6 gets zero instead.
                this.healthCarePart = this.params.privateInsuranceContribution.multiplizieren(12L).dividieren(100L);
                if (this.params.privateInsurance == 2) {
                    // Private insurance type 2 deducts the employer-side share computed on the
                    // capped provisionWage.
                    this.healthCarePart = this.healthCarePart.minus(this.provisionWage.multiplizieren(this.employerHealthRate + this.employerCareRate));
                }
            }
        } else {
            // For example, a capped provisionWage of 40000 with rates 0.08 and 0.01275 gives 3710.
            this.healthCarePart = this.provisionWage.multiplizieren(this.employeeHealthRate + this.employeeCareRate);
        }
        this.provisionAllowance = new TmBetrag(this.healthCarePart.plus(this.pensionPart).aufrunden());
    }

    private void computeTax() {
        // A base under one euro becomes zero. Otherwise it is divided by splitFactor and rounded
        // down, so 50001.50 in class 3 gives 25000.
        if (this.taxBase.istKleiner(new TmBetrag(1L))) {
            this.taxBase = new TmBetrag();
            this.splitIncome = new TmBetrag();
        } else {
            this.splitIncome = new TmBetrag(this.taxBase.dividieren(this.splitFactor).abrunden());
        }
        // Classes below 5 use applyTariff directly, and classes 5 and 6 use computeClass56Tax.
        if (this.params.taxClass < 5) {
            applyTariff();
            return;
        }
        computeClass56Tax();
    }

    /**
     * Picks the tariff zone by splitIncome, computes whole-euro tax rounded down, and multiplies
     * it by splitFactor. For example, 10000 gives a factor of 0.1 and a term of 1499.78, so the
     * tax is 149.978, rounded down to 149.
     */
    private void applyTariff() {
        // Income up to and including basicAllowance carries no tax.
        if (this.splitIncome.istKleiner(new TmBetrag(this.basicAllowance + 1L))) {
            this.incomeTax = 0L;
        } else if (this.splitIncome.istKleiner(new TmBetrag(13997L))) {
            this.progressionFactor = this.splitIncome.minus(new TmBetrag(this.basicAllowance)).toDouble() / 10000.0;
            this.progressionTerm = this.progressionFactor * 997.8;
            this.progressionTerm += 1400.0;
            this.incomeTax = TmBetrag.parseDouble(this.progressionTerm * this.progressionFactor).abrunden();
        } else if (this.splitIncome.istKleiner(new TmBetrag(54950L))) {
            // At the lower edge of this zone the factor is zero, so the tax is the 948.49
            // constant, rounded down to 948.
            this.progressionFactor = this.splitIncome.minus(new TmBetrag(13996L)).toDouble() / 10000.0;
            this.progressionTerm = this.progressionFactor * 220.13;
            this.progressionTerm += 2397.0;
            this.progressionTerm *= this.progressionFactor;
            this.incomeTax = TmBetrag.parseDouble(this.progressionTerm + 948.49).abrunden();
        } else if (this.splitIncome.istKleiner(new TmBetrag(260533L))) {
            this.incomeTax = TmBetrag.parseDouble(this.splitIncome.toDouble() * 0.42 - 8621.75).abrunden();
        } else {
            this.incomeTax = TmBetrag.parseDouble(this.splitIncome.toDouble() * 0.45 - 16437.7).abrunden();
        }
        this.incomeTax *= this.splitFactor;
    }

    // tax for classes 5 and 6
    private void computeClass56Tax() {
        // Whole euros of splitIncome. splitFactor is 1 for classes 5 and 6, so it equals the tax
        // base.
        this.classIncome = this.splitIncome.getEuro();
        if (this.classIncome > this.class5Limit2) {
            // Income above class5Limit2 is taxed as the bracket amount at class5Limit2, plus 42 percent up to
            // class5Limit3, plus 45 percent beyond it.
            this.bracketIncome = this.class5Limit2;
            computeClass56Bracket();
            if (this.classIncome > this.class5Limit3) {
                this.incomeTax += TmBetrag.parseDouble((this.class5Limit3 - this.class5Limit2) * 0.42).abrunden();
                this.incomeTax += TmBetrag.parseDouble((this.classIncome - this.class5Limit3) * 0.45).abrunden();
                return;
            }
            this.incomeTax += TmBetrag.parseDouble((this.classIncome - this.class5Limit2) * 0.42).abrunden();
            return;
        }
        this.bracketIncome = this.classIncome;
        computeClass56Bracket();
        if (this.classIncome > this.class5Limit1) {
            // savedTax keeps the full-bracket result, because the next computeClass56Bracket call
            // overwrites incomeTax.
            this.savedTax = this.incomeTax;
            this.bracketIncome = this.class5Limit1;
            computeClass56Bracket();
            this.incomeTax += TmBetrag.parseDouble((this.classIncome - this.class5Limit1) * 0.42).abrunden();
            this.capTax = this.incomeTax;
            // When the income lies above class5Limit1, both routes are computed. These are the full
            // bracket formula, and the formula at class5Limit1 plus 42 percent of the excess. The lower
            // of the two is kept.
            if (this.capTax < this.savedTax) {
                this.incomeTax = this.capTax;
                return;
            }
            this.incomeTax = this.savedTax;
        }
    }

    private void computeClass56Bracket() {
        // Overwrites splitIncome and incomeTax. It taxes 1.25 and 0.75 times bracketIncome,
        // doubles the difference and keeps at least 14 percent of bracketIncome. For example,
        // 10000 gives 612 and 0, so 1224, which is raised to the minimum of 1400.
        this.splitIncome = new TmBetrag(this.bracketIncome).multiplizieren(new TmBetrag(1L, 25));
        applyTariff();
        this.taxHigh = this.incomeTax;
        this.splitIncome = new TmBetrag(this.bracketIncome).multiplizieren(new TmBetrag(0L, 75));
        applyTariff();
        this.taxLow = this.incomeTax;
        // The shift by one doubles the difference.
        this.doubledDiff = (this.taxHigh - this.taxLow) << 1;
        this.minimumTax = TmBetrag.parseDouble(this.bracketIncome * 0.14).abrunden();
        if (this.minimumTax > this.doubledDiff) {
            this.incomeTax = this.minimumTax;
            return;
        }
        this.incomeTax = this.doubledDiff;
    }

    // converts the annual amount in annualAmount to the pay period
    private void convertToPeriod() {
        // annualAmount is in cents, and the result is truncated to whole cents. For example,
        // period 2 turns 100001 into 8333. Period 3 multiplies by 7 and divides by 360, and any
        // other period divides by 360.
        if (this.params.period == 1) {
            this.periodAmount = this.annualAmount;
            return;
        }
        if (this.params.period == 2) {
            this.periodAmount = TmBetrag.parseDouble(this.annualAmount / 12.0).getEuro();
            return;
        }
        if (this.params.period == 3) {
            this.periodAmount = TmBetrag.parseDouble(this.annualAmount * 7L / 360L).getEuro();
            return;
        }
        // The division here is on longs, so it truncates before parseDouble. For example, 360000
        // gives 1000.
        this.periodAmount = TmBetrag.parseDouble(this.annualAmount / 360L).getEuro();
    }

    private void selectCent() {
        // Only private insurance yields a deduction: the larger of flatPart and healthCarePart, in
        // cents. Both come from the last computeProvisionAllowance run.
        if (this.params.privateInsurance > 0) {
            if (this.flatPart.istGroesse(this.healthCarePart)) {
                this.insuranceCents = this.flatPart.toCent();
                return;
            }
            this.insuranceCents = this.healthCarePart.toCent();
            return;
        }
        this.insuranceCents = 0L;
    }
}
