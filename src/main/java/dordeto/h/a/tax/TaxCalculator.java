package dordeto.h.a.tax;

import dordeto.ErrorReporter;
import dordeto.calc.TaxInput;
import dordeto.calc.TaxResult;
import dordeto.dto.TmBetrag;

/**
 * All intermediate values are fields shared between the helpers, so each helper relies on fields
 * set by the helpers called before it. calculate also writes back into input (periodType, months,
 * multiYearCompensation).
 */
public final class TaxCalculator {

    private ErrorReporter errorReporter;
    private TaxInput input;
    private TaxResult result = new TaxResult();

    private long otherPaymentPensionBase;

    private TmBetrag annualWageBase;
    private TmBetrag annualPensionBase;
    private TmBetrag provisionWage;
    private TmBetrag otherPaymentPensionAllowance;
    private TmBetrag yearAllowance;
    private TmBetrag yearAddition;
    private TmBetrag pensionBase;
    private TmBetrag provisionCap;
    private TmBetrag provisionLumpSum;
    private TmBetrag netBase;
    private TmBetrag annualSolidarity;
    private TmBetrag solidarityCap;
    private TmBetrag provisionAllowance;
    private TmBetrag taxableIncome;
    private TmBetrag healthCareProvision;
    private TmBetrag pensionProvision;
    private TmBetrag otherProvision;
    private TmBetrag tableAllowances;
    private TmBetrag taxBase;
    private TmBetrag ageRelief;
    private TmBetrag pensionAllowance;
    private long otherPaymentPensionAllowanceSupplement;

    private int multiYearMarker;
    private long childAllowanceAmount;
    private long singleParentRelief;
    private long employeeLumpSum;
    private long specialExpenseLumpSum;
    private long pensionAllowanceSupplement;
    private long minimumTax;
    private long taxDifference;
    private int splitFactor;
    private double healthRateEmployer;
    private double healthRateEmployee;
    private double careRateEmployer;
    private double careRateEmployee;
    private double pensionRate;
    private long healthCeiling;
    private long solidarityThreshold;
    private long class5Limit1;
    private long class5Limit2;
    private long class5Limit3;
    private double pensionShareFactor;
    private long cap;
    private long solidarityBase;
    private long basicAllowance;
    private long segment;
    private long euroBase;
    private long savedTax;
    private long taxAmount;
    private long upperTax;
    private long lowerTax;
    private long pensionCeiling;
    private long prevTotal;
    private long delta;
    private long excess;
    private long previousExcess;
    private long currentExcess;
    private long periodAmount;
    private long annualAmount;
    private long previousCents;
    private long currentCents;
    private long totalCents;
    private long insuranceCents;
    private double fraction;
    private double intermediate;
    private long annualWageTax;

    public TaxCalculator(ErrorReporter errorReporter, TaxInput input) {
        this.errorReporter = errorReporter;
        this.input = input;
    }

    public final TaxResult calculate() {

        // pensionCeiling, pensionRate and pensionShareFactor are set only for pension insurance types 0 and 1.
        // computeProvisionAllowance reads them only for those classes.
        if (input.pensionInsuranceType < 2) {
            if (input.pensionInsuranceType == 0) {
                pensionCeiling = 82800L;
            } else {
                pensionCeiling = 77400L;
            }
            pensionRate = 0.093;
            pensionShareFactor = 0.8;
        }
        healthCeiling = 56250L;
        healthRateEmployee = 0.07 + input.healthRate / 2.0 / 100.0;
        healthRateEmployer = 0.07550000000000001;
        // With careRegion 1, careRateEmployee is 0.02025 and careRateEmployer is 0.01025; otherwise
        // both are 0.01525. careSurcharge adds 0.0025 to careRateEmployee.
        if (input.careRegion == 1) {
            careRateEmployee = 0.02025;
            careRateEmployer = 0.01025;
        } else {
            careRateEmployee = 0.01525;
            careRateEmployer = 0.01525;
        }
        if (input.careSurcharge == 1) {
            careRateEmployee += 0.0025;
        }
        class5Limit1 = 10898L;
        class5Limit2 = 28526L;
        class5Limit3 = 216400L;
        basicAllowance = 9408L;
        solidarityThreshold = 972L;
        try {
            if (input.periodType != 1) {
                if (input.periodType == 2) {
                    // The wage is scaled to a year. For example, wage 300000 gives
                    // 300000 × 12 / 100 = 36000.
                    annualWageBase = new TmBetrag(input.wage).multiplizieren(12L).dividieren(100L);
                    annualPensionBase = TmBetrag.CentStringToTmBetrag(0L);
                    yearAllowance = TmBetrag.CentStringToTmBetrag(0L);
                    yearAddition = TmBetrag.CentStringToTmBetrag(0L);
                } else if (input.periodType == 3) {
                    annualWageBase = TmBetrag.CentStringToTmBetrag(input.wage * 360L / 7L);
                    annualPensionBase = TmBetrag.CentStringToTmBetrag(0L);
                    yearAllowance = TmBetrag.CentStringToTmBetrag(0L);
                    yearAddition = TmBetrag.CentStringToTmBetrag(0L);
                } else {
                    annualWageBase = new TmBetrag(input.wage).multiplizieren(360L).dividieren(100L);
                    annualPensionBase = TmBetrag.CentStringToTmBetrag(0L);
                    yearAllowance = TmBetrag.CentStringToTmBetrag(0L);
                    yearAddition = TmBetrag.CentStringToTmBetrag(0L);
                }
            } else {
                annualWageBase = new TmBetrag(input.wage).dividieren(100L);
                annualPensionBase = TmBetrag.CentStringToTmBetrag(0L);
                yearAllowance = TmBetrag.CentStringToTmBetrag(0L);
                yearAddition = TmBetrag.CentStringToTmBetrag(0L);
            }
        } catch (Exception ex) {
            errorReporter.report("MRE4JL-1");
        }
        otherPaymentPensionBase = 0L;
        multiYearMarker = 0;
        prepareAmounts();
        computeNet();
        try {
            computeAllowance();
            totalCents = new TmBetrag(employeeLumpSum).plus(pensionAllowance).plus(new TmBetrag(pensionAllowanceSupplement)).toCent();
            computeTaxable();
            excess = taxableIncome.toCent() - basicAllowance * 100L;
            if (excess < 0L) {
                excess = 0L;
            }
            // input.periodType is still the caller's period here, so convertToPeriod converts the
            // annual amount to it. Later, input.periodType is forced to 1 and no period conversion
            // applies.
            annualWageTax = (long) ((double) taxAmount * input.factor);
            annualAmount = annualWageTax * 100L;
            convertToPeriod();
            result.periodIncomeTax = periodAmount;
            // computeInsuranceCents reads otherProvision and healthCareProvision left behind by the
            // most recent computeProvisionAllowance call.
            computeInsuranceCents();
            annualAmount = insuranceCents;
            convertToPeriod();
            result.periodInsuranceContribution = periodAmount;
            // The child-allowance amount is added to tableAllowances. Net and taxable income are
            // then recomputed, and computeNet restores provisionWage, which the first
            // computeTaxable call capped.
            if (input.childAllowances.istGroesse(new TmBetrag())) {
                tableAllowances = tableAllowances.plus(new TmBetrag(childAllowanceAmount));
                computeNet();
                computeTaxable();
                solidarityBase = (long) ((double) taxAmount * input.factor);
            } else {
                solidarityBase = annualWageTax;
            }
            // splitFactor is set by the last computeAllowance call: 2 for taxClass 3, else 1. For
            // example, 972 becomes 1944 for taxClass 3. The field is reset at the start of each
            // calculate call.
            solidarityThreshold *= splitFactor;
            if (solidarityBase > solidarityThreshold) {
                // The result is the smaller of 5.5% of the tax and 20% of the part above
                // solidarityThreshold. For example, with tax 1000 and solidarityThreshold 972, 55
                // is compared with 5.6, and 5.6 is kept.
                annualSolidarity = TmBetrag.parseDouble((double) solidarityBase * 0.055);
                solidarityCap = new TmBetrag(solidarityBase - solidarityThreshold).multiplizieren(20L).dividieren(100L);
                if (solidarityCap.istKleiner(annualSolidarity)) {
                    annualSolidarity = solidarityCap.clone();
                }
                annualAmount = annualSolidarity.toCent();
                convertToPeriod();
                result.periodSolidaritySurcharge = periodAmount;
            } else {
                result.periodSolidaritySurcharge = 0L;
            }
            if (input.churchTax > 0) {
                annualAmount = solidarityBase * 100L;
                convertToPeriod();
                result.periodChurchTaxBase = periodAmount;
            } else {
                result.periodChurchTaxBase = 0L;
            }
        } catch (Exception ex) {
            errorReporter.report("MBERECH-1");
        }
        try {
            input.periodType = 1;
            // A months value of 0 is treated as 12.
            if (input.months == 0) {
                input.months = 12;
            }
            if (input.otherPayment == 0L) {
                result.otherPaymentInsuranceContribution = 0L;
                currentCents = 0L;
                result.otherPaymentIncomeTax = 0L;
                result.otherPaymentSolidaritySurcharge = 0L;
                result.otherPaymentChurchTaxBase = 0L;
            } else {
                // The first pass leaves out otherPayment to get baseline figures (prevTotal,
                // previousCents, first insuranceCents). The second pass adds otherPayment, and the
                // results hold the differences.
                annualWageBase = (new TmBetrag(input.annualWage)).dividieren(100L);
                annualPensionBase = (new TmBetrag(input.annualPension)).dividieren(100L);
                yearAllowance = (new TmBetrag(input.annualAllowance)).dividieren(100L);
                yearAddition = (new TmBetrag(input.annualAddition)).dividieren(100L);
                prepareAmounts();
                computeNet();
                // Applied after computeNet because computeNet resets provisionWage to a copy of
                // annualWageBase and would discard the deduction.
                provisionWage = provisionWage.minus((new TmBetrag(input.annualDeduction)).dividieren(100L));
                computeAllowance();
                prevTotal = (new TmBetrag(employeeLumpSum)).plus(pensionAllowance).plus(new TmBetrag(pensionAllowanceSupplement)).toCent();
                computeTaxable();
                previousExcess = taxableIncome.minus(new TmBetrag(basicAllowance)).toCent();
                if (previousExcess < 0L) {
                    previousExcess = 0L;
                }
                previousCents = taxAmount * 100L;
                computeInsuranceCents();
                result.otherPaymentInsuranceContribution = insuranceCents;
                annualWageBase = (new TmBetrag(input.annualWage + input.otherPayment)).dividieren(100L);
                long annualPensionCents = input.annualPension;
                long otherPaymentPensionCents = input.otherPaymentPension;
                annualPensionBase = (new TmBetrag(annualPensionCents + otherPaymentPensionCents)).dividieren(100L);
                otherPaymentPensionBase = input.deathBenefit;
                prepareAmounts();
                // Must come after prepareAmounts, which zeroes pensionAllowance, and before
                // computeNet, which subtracts it from annualWageBase.
                pensionAllowance = otherPaymentPensionAllowance.clone();
                computeNet();
                provisionWage = provisionWage.minus((new TmBetrag(input.annualDeduction)).dividieren(100L)).minus((new TmBetrag(input.otherPaymentDeduction)).dividieren(100L));
                // Set before computeAllowance, which may still lower it to the euro part of
                // pensionBase.
                pensionAllowanceSupplement = otherPaymentPensionAllowanceSupplement;
                computeAllowance();
                delta = ((new TmBetrag(employeeLumpSum)).plus(pensionAllowance).plus(new TmBetrag(pensionAllowanceSupplement))).toCent() - prevTotal;
                computeTaxable();
                currentExcess = taxableIncome.minus(new TmBetrag(basicAllowance)).toCent();
                if (currentExcess < 0L) {
                    currentExcess = 0L;
                }
                computeInsuranceCents();
                result.otherPaymentInsuranceContribution = insuranceCents - result.otherPaymentInsuranceContribution;
                currentCents = taxAmount * 100L;
                // The difference is scaled by factor, rounded down to whole units, then stored
                // times 100. For example, 150000 − 100000 gives 500, which becomes 50000. Negative
                // values are clamped to zero.
                result.otherPaymentIncomeTax = (new TmBetrag(currentCents - previousCents)).dividieren(100L).multiplizieren(input.factor).abrunden() * 100L;
                if (result.otherPaymentIncomeTax < 0L) {
                    result.otherPaymentIncomeTax = 0L;
                }
                // otherPaymentSolidaritySurcharge is 5.5% of otherPaymentIncomeTax, divided by 100
                // before conversion to cents.
                result.otherPaymentSolidaritySurcharge = (TmBetrag.parseDouble(((double) result.otherPaymentIncomeTax * 5.5) / 100D)).dividieren(100L).toCent();
                if (input.churchTax > 0) {
                    result.otherPaymentChurchTaxBase = result.otherPaymentIncomeTax;
                } else {
                    result.otherPaymentChurchTaxBase = 0L;
                }
            }
        } catch (Exception ex) {
            errorReporter.report("MSONST-1");
        }
        // A negative multiYearCompensation is written back to input as zero.
        if (input.multiYearCompensation < 0L) {
            input.multiYearCompensation = 0L;
        }
        if (0L > 0L) {
            errorReporter.report("not implemented: MVMT");
        } else {
            result.multiYearIncomeTax = 0L;
            result.multiYearSolidaritySurcharge = 0L;
            result.multiYearChurchTaxBase = 0L;
        }
        return result;
    }

    // MRE4
    private void prepareAmounts() {
        // Only a zero annualPensionBase is handled. ageRelief is reset on every path.
        if (annualPensionBase.istGleich(new TmBetrag())) {
            pensionAllowanceSupplement = 0L;
            pensionAllowance = new TmBetrag();
            otherPaymentPensionAllowanceSupplement = 0L;
            otherPaymentPensionAllowance = new TmBetrag();
        } else {
            errorReporter.report("not implemented: MRE4");
        }
        resetAgeRelief();
    }

    private void resetAgeRelief() {
        ageRelief = new TmBetrag();
    }

    // MRE4ABZ
    private void computeNet() {
        try {
            // Both netBase and pensionBase are floored at zero.
            netBase = annualWageBase.minus(pensionAllowance).minus(ageRelief).minus(yearAllowance).plus(yearAddition);
            if (netBase.istKleiner(new TmBetrag())) {
                netBase = new TmBetrag();
            }
            // Cloned because computeProvisionAllowance caps provisionWage in place with
            // setEuro/setCent; sharing the object would cap annualWageBase too.
            provisionWage = annualWageBase.clone();
            pensionBase = annualPensionBase.minus(pensionAllowance);
            if (pensionBase.istKleiner(new TmBetrag())) {
                pensionBase = new TmBetrag();
            }
        } catch (Exception ex) {
            errorReporter.report("MRE4ABZ-1");
        }
    }

    // MZTABFB
    private void computeAllowance() {
        try {
            // employeeLumpSum restarts at zero on each call. pensionAllowanceSupplement is lowered
            // to the euro part of pensionBase when pensionBase is smaller.
            employeeLumpSum = 0;
            if (!pensionBase.istKleiner(new TmBetrag())) {
                if (pensionBase.getEuro() < pensionAllowanceSupplement) {
                    pensionAllowanceSupplement = pensionBase.getEuro();
                }
            }
            if (input.taxClass < 6) {
                if (pensionBase.istGroesse(new TmBetrag())) {
                    // The first part is pensionBase minus pensionAllowanceSupplement, rounded up
                    // and capped at 102. The second part, netBase minus pensionBase, is capped at
                    // 1000. For example, pensionBase 50 and netBase 1500 give 50 + 1000 = 1050.
                    if (pensionBase.minus(new TmBetrag(pensionAllowanceSupplement)).istKleiner(new TmBetrag(102L))) {
                        employeeLumpSum = pensionBase.minus(new TmBetrag(pensionAllowanceSupplement)).aufrunden();
                    } else {
                        employeeLumpSum = 102L;
                    }
                }
            } else {
                pensionAllowanceSupplement = 0;
                otherPaymentPensionAllowanceSupplement = 0L;
            }
            if (input.taxClass < 6) {
                if (netBase.istGroesse(pensionBase)) {
                    if (netBase.minus(pensionBase).istKleiner(new TmBetrag(1000L))) {
                        employeeLumpSum = new TmBetrag(employeeLumpSum).plus(netBase).minus(pensionBase).aufrunden();
                    } else {
                        employeeLumpSum = employeeLumpSum + 1000L;
                    }
                }
            }
            // singleParentRelief is set only for taxClass 2, and specialExpenseLumpSum only for
            // types 1 to 5. In other cases both keep their previous field values.
            splitFactor = 1;
            if (input.taxClass == 1) {
                specialExpenseLumpSum = 36L;
                childAllowanceAmount = input.childAllowances.multiplizieren(7812L).getEuro();
            } else if (input.taxClass == 2) {
                singleParentRelief = 1908L;
                specialExpenseLumpSum = 36L;
                childAllowanceAmount = input.childAllowances.multiplizieren(7812L).getEuro();
            } else if (input.taxClass == 3) {
                splitFactor = 2;
                specialExpenseLumpSum = 36L;
                childAllowanceAmount = input.childAllowances.multiplizieren(7812L).getEuro();
            } else if (input.taxClass == 4) {
                specialExpenseLumpSum = 36L;
                childAllowanceAmount = input.childAllowances.multiplizieren(3906L).getEuro();
            } else {
                if (input.taxClass == 5) {
                    specialExpenseLumpSum = 36L;
                }
                childAllowanceAmount = 0L;
            }
            tableAllowances = new TmBetrag(singleParentRelief + employeeLumpSum + specialExpenseLumpSum + pensionAllowanceSupplement);
        } catch (Exception ex) {
            errorReporter.report("MZTABFB-1");
        }
    }

    private void computeTaxable() {
        computeProvisionAllowance();
        taxableIncome = netBase.minus(tableAllowances).minus(provisionAllowance);
        computeTaxBase();
    }

    private void computeProvisionAllowance() {
        if (input.pensionInsuranceType > 1) {
            pensionProvision = new TmBetrag();
        } else {
            // provisionWage is capped at pensionCeiling. For example, with pensionCeiling 82800,
            // pensionShareFactor 0.8 and pensionRate 0.093, pensionProvision is 6160.32.
            if (provisionWage.istGroesse(new TmBetrag(pensionCeiling))) {
                provisionWage.setEuro(pensionCeiling);
                provisionWage.setCent(0);
            }
            pensionProvision = TmBetrag.parseDouble(pensionShareFactor).multiplizieren(provisionWage);
            pensionProvision = pensionProvision.multiplizieren(TmBetrag.parseDouble(pensionRate));
        }
        otherProvision = provisionWage.multiplizieren(new TmBetrag(0L, 12));
        if (input.taxClass == 3) {
            provisionCap = new TmBetrag(3000L);
        } else {
            provisionCap = new TmBetrag(1900L);
        }
        // otherProvision is capped at 3000 for taxClass 3 and at 1900 otherwise.
        if (otherProvision.istGroesse(provisionCap)) {
            otherProvision = provisionCap.clone();
        }
        provisionLumpSum = new TmBetrag(pensionProvision.plus(otherProvision).aufrunden());
        computeHealthCareProvision();
        // provisionAllowance becomes the larger of computeHealthCareProvision's value and
        // provisionLumpSum.
        if (provisionLumpSum.istGroesse(provisionAllowance)) {
            provisionAllowance = provisionLumpSum.clone();
        }
    }

    private void computeHealthCareProvision() {
        // This replaces provisionWage with a new object instead of mutating it.
        if (provisionWage.istGroesse(new TmBetrag(healthCeiling))) {
            provisionWage = new TmBetrag(healthCeiling);
        }
        if (input.privateInsurance > 0) {
            if (input.taxClass == 6) {
                healthCareProvision = new TmBetrag();
            } else {
                healthCareProvision = input.privateInsuranceContribution.multiplizieren(12L).dividieren(100L);
                if (input.privateInsurance == 2) {
                    healthCareProvision = healthCareProvision.minus(provisionWage.multiplizieren(healthRateEmployer + careRateEmployer));
                }
            }
        } else {
            // healthRateEmployee is 0.07 plus half of healthRate percent. For example, healthRate
            // 1.0 gives 0.075.
            healthCareProvision = provisionWage.multiplizieren(healthRateEmployee + careRateEmployee);
        }
        provisionAllowance = new TmBetrag(healthCareProvision.plus(pensionProvision).aufrunden());
    }

    private void computeTaxBase() {
        if (taxableIncome.istKleiner(new TmBetrag(1L))) {
            taxableIncome = new TmBetrag();
            taxBase = new TmBetrag();
        } else {
            // The base is split by splitFactor and rounded down. computeBracketTax multiplies the
            // tax back by splitFactor.
            taxBase = new TmBetrag(taxableIncome.dividieren(splitFactor).abrunden());
        }
        if (input.taxClass < 5) {
            computeBracketTax();
        } else {
            computeTwoBrackets();
        }
    }

    private void computeBracketTax() {
        if (taxBase.istKleiner(new TmBetrag(basicAllowance + 1L))) {
            taxAmount = 0;
        } else if (taxBase.istKleiner(new TmBetrag(14533L))) {
            // In this zone, fraction = (taxBase − 9408) / 10000. For example, taxBase 10408 gives
            // (97.287 + 1400) × 0.1, which rounds down to 149.
            fraction = (taxBase.minus(new TmBetrag(basicAllowance))).toDouble() / 10000D;
            intermediate = fraction * 972.87;
            intermediate += 1400;
            taxAmount = TmBetrag.parseDouble(intermediate * fraction).abrunden();
        } else if (taxBase.istKleiner(new TmBetrag(57052L))) {
            // This zone starts at 14533 and adds 972.79 at its lower edge.
            fraction = (taxBase.minus(new TmBetrag(14532L))).toDouble() / 10000D;
            intermediate = fraction * 212.02;
            intermediate += 2397D;
            intermediate *= fraction;
            taxAmount = TmBetrag.parseDouble(intermediate + 972.79D).abrunden();
        } else if (taxBase.istKleiner(new TmBetrag(270501L))) {
            // The linear zones are 42% minus 8963.74 below 270501 and 45% minus 17078.74 from
            // 270501 up.
            taxAmount = TmBetrag.parseDouble(taxBase.toDouble() * 0.42 - 8963.74).abrunden();
        } else {
            taxAmount = TmBetrag.parseDouble(taxBase.toDouble() * 0.45 - 17078.74).abrunden();
        }
        taxAmount *= (long) splitFactor;
    }

    // Used for tax classes 5 and higher
    private void computeTwoBrackets() {
        euroBase = taxBase.getEuro();
        // Above class5Limit2, the split tax on class5Limit2 is used. The rest is taxed at 42% up to
        // class5Limit3 and at 45% beyond.
        if (euroBase > class5Limit2) {
            segment = class5Limit2;
            computeSplitTax();
            if (euroBase > class5Limit3) {
                taxAmount = taxAmount + TmBetrag.parseDouble((class5Limit3 - class5Limit2) * 0.42).abrunden() + TmBetrag.parseDouble((euroBase - class5Limit3) * 0.45).abrunden();
            } else {
                taxAmount += TmBetrag.parseDouble((euroBase - class5Limit2) * 0.42).abrunden();
            }
        } else {
            segment = euroBase;
            computeSplitTax();
            // Above class5Limit1, the result is the smaller of the split tax on the whole base and
            // the split tax on class5Limit1 plus 42% of the rest.
            if (euroBase > class5Limit1) {
                savedTax = taxAmount;
                segment = class5Limit1;
                computeSplitTax();
                taxAmount += TmBetrag.parseDouble((euroBase - class5Limit1) * 0.42).abrunden();
                cap = taxAmount;
                if (cap < savedTax) {
                    taxAmount = cap;
                } else {
                    taxAmount = savedTax;
                }
            }
        }
    }

    // Larger of twice the tax difference between 125% and 75% of the segment and 14% of the segment
    private void computeSplitTax() {
        taxBase = new TmBetrag(segment).multiplizieren(new TmBetrag(1L, 25));
        computeBracketTax();
        upperTax = taxAmount;
        taxBase = new TmBetrag(segment).multiplizieren(new TmBetrag(0L, 75));
        computeBracketTax();
        lowerTax = taxAmount;
        // The shift doubles the difference.
        taxDifference = (upperTax - lowerTax) << 1;
        minimumTax = TmBetrag.parseDouble(segment * 0.14).abrunden();
        if (minimumTax > taxDifference) {
            taxAmount = minimumTax;
        } else {
            taxAmount = taxDifference;
        }
    }

    private void convertToPeriod() {
        if (input.periodType == 1) {
            periodAmount = annualAmount;
        } else if (input.periodType == 2) {
            periodAmount = TmBetrag.parseDouble((double) annualAmount / 12D).getEuro();
        } else if (input.periodType == 3) {
            // This uses integer division before parseDouble, so fractions are dropped. For
            // example, 36000 gives 700. The monthly branch divides in double instead.
            periodAmount = TmBetrag.parseDouble(annualAmount * 7L / 360L).getEuro();
        } else {
            periodAmount = TmBetrag.parseDouble(annualAmount / 360L).getEuro();
        }
    }

    private void computeInsuranceCents() {
        // With privateInsurance set, the result is the larger of otherProvision and
        // healthCareProvision in cents; otherwise it is zero.
        if (input.privateInsurance > 0) {
            if (otherProvision.istGroesse(healthCareProvision)) {
                insuranceCents = otherProvision.toCent();
            } else {
                insuranceCents = healthCareProvision.toCent();
            }
        } else {
            insuranceCents = 0L;
        }
    }
}
