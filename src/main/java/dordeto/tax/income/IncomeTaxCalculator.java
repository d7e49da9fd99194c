package dordeto.tax.income;

import dordeto.ErrorReporter;
import dordeto.calc.TaxInput;
import dordeto.calc.TaxResult;
import dordeto.dto.TmBetrag;

/**
 * Every intermediate value is a field, and helpers talk to each other only through those fields.
 * The call order inside calculate therefore decides what each helper sees. calculate also writes
 * back into the TaxInput it was given (periodType, months, multiYearCompensation).
 */
public final class IncomeTaxCalculator {

	private ErrorReporter   sink;
	private TaxInput        input;
	private TaxResult       result = new TaxResult();

    private TmBetrag        ageRelief;
    private long            employeeLumpSum;
    private long            periodAmount;
    private long            healthCeiling;
    private long            pensionCeiling;
    private long            splitDiff;
    private long            singleParentRelief;
    private TmBetrag        pensionAllowance;
    private TmBetrag        otherPaymentPensionAllowance;
    private long            pensionSupplement;
    private long            otherPaymentPensionSupplement;
    private long            basicAllowance;
    private long            tierTax;
    private long            solidarityBase;
    private TmBetrag        yearAllowance;
    private TmBetrag        yearAddition;
    private long            annualAmount;
    private int             multiYearMarker;
    private long            childAllowanceAmount;
    private double          healthRateEmployer;
    private double          healthRateEmployee;
    private int             splitFactor;
    private long            annualTax;
    private long            taxWithoutOtherPaymentCents;
    private long            taxWithOtherPaymentCents;
    private long            progressionMin;
    private double          careRateEmployer;
    private double          careRateEmployee;
    private double          pensionRate;
    private double          progressionTemp;
    private long            specialExpenseLumpSum;
    private long            solidarityThreshold;
    private TmBetrag        annualSolidarity;
    private TmBetrag        solidarityCap;
    private long            roundedTax;
    private TmBetrag        afterChildBase;
    private long            taxAmount;
    private long            taxHigher;
    private long            taxLower;
    private double          pensionShareFactor;
    private long            otherPaymentPensionBase;
    private long            comparisonTax;
    private TmBetrag        provisionCap;
    private long            insuranceCents;
    private TmBetrag        provisionAllowance;
    private TmBetrag        provisionLumpSum;
    private TmBetrag        pensionProvision;
    private TmBetrag        otherProvision;
    private TmBetrag        healthCareProvision;
    private long            class5Limit1;
    private long            class5Limit2;
    private long            class5Limit3;
    private TmBetrag        taxBase;
    private double          normalizedIncome;
    private TmBetrag        wageBase;
    private TmBetrag        annualWageBase;
    private TmBetrag        provisionWage;
    private TmBetrag        fixedAllowance;
    private TmBetrag        pensionBase;
    private TmBetrag        annualPensionBase;
    private TmBetrag        taxableIncome;
    private long            tierBase;
    private long            incomeEuro;
    private long            yearlyCents;
    private long            baseCents;
    private long            deltaCents;
    private long            excessCents;
    private long            reducedCents;
    private long            finalCents;

    /**
     * Both references are stored as given, so the caller sees calculate's writes to the input
     * object.
     */
    public IncomeTaxCalculator(ErrorReporter errLog, TaxInput taxInput) {
        sink = errLog;
        input = taxInput;
    }

    public final TaxResult calculate() {

    	/* S.A. (1.a) */
    	if (input.pensionInsuranceType < 2) {
    		if (input.pensionInsuranceType == 0) {
    			pensionCeiling = 84600;
    		} else {
    			pensionCeiling = 81000;
    		}
    		pensionRate = 0.093;
    		pensionShareFactor = 0.88;
    	}

    	/* S.A. (1.c) */
    	healthCeiling = 58050;
    	
    	/* S.A. (4a) */
    	healthRateEmployee = (input.healthRate/2.0)/100.0 + 0.07;
    	
    	/* S.A. (4e) */
    	healthRateEmployer = 0.07650000000000001;
    	
    	/* S.A. (4f) */
    	if (input.careRegion == 1) {
    		careRateEmployee = 0.02025;
    		careRateEmployer = 0.01025; 
    	} else {
    		careRateEmployee = 0.01525;
    		careRateEmployer = 0.01525;
    	}
    	/* S.A. (4g) */
    	if (input.careSurcharge == 1) {
    		careRateEmployee = careRateEmployee + 0.0035;
    	}
    	
    	/* S.A. (8a) */
    	class5Limit1 = 11480;
    	class5Limit2 = 29298;
    	class5Limit3 = 222260;
    	
    	/* S.A. (8c) */
    	basicAllowance = 9984;
		
    	/* S.A. (10.A.) */
        solidarityThreshold = 16956;

        try {

			/* (1.) */
        	if (input.periodType != 1) {
        		if (input.periodType == 2) {
        			/* S.A. (1.b) */
        			annualWageBase = new TmBetrag(input.wage).multiplizieren(12).dividieren(100);
        			/* S.A. (3.b) */
                    annualPensionBase = TmBetrag.CentStringToTmBetrag(0);
                    /*S.A. (5.b) */
                    yearAllowance = new TmBetrag(input.allowance).multiplizieren(12).dividieren(100);
                    /* S.A. (7f) */
                	yearAddition = new TmBetrag(input.addition).multiplizieren(12).dividieren(100);
        		} else if (input.periodType == 3) {
        			annualWageBase = TmBetrag.CentStringToTmBetrag(input.wage * 360L / 7L);
        			annualPensionBase = TmBetrag.CentStringToTmBetrag(0);
        			yearAllowance = TmBetrag.CentStringToTmBetrag(input.allowance * 360L / 7L);
        			yearAddition = TmBetrag.CentStringToTmBetrag(input.addition * 360L / 7L);
        		} else {
        			annualWageBase = new TmBetrag(input.wage).multiplizieren(360).dividieren(100);
        			annualPensionBase = TmBetrag.CentStringToTmBetrag(0);
        			yearAllowance = new TmBetrag(input.allowance).multiplizieren(360).dividieren(100);
        			yearAddition = new TmBetrag(input.addition).multiplizieren(360).dividieren(100);
        		}
        	} else {
        		/* S.A. (1.f) */
        		annualWageBase = new TmBetrag(input.wage).dividieren(100);
        		annualPensionBase = TmBetrag.CentStringToTmBetrag(0);
        		yearAllowance = new TmBetrag(input.allowance).dividieren(100);
        		yearAddition = new TmBetrag(input.addition).dividieren(100);
        	}
        	
        } catch (Exception e) {
        	// Execution continues after the report, with whatever fields were set before the
        	// failure.
        	sink.report("MRE4JL-1");
        }
        
        otherPaymentPensionBase = 0;
        
        /* S.A. (1.e) */
        multiYearMarker = 0;

        /* S.A. (2.) */
        computeDeductions();

        /* S.A. (3.) */
        computeIncome();

        /* S.A. (8.) */
        try {
        	computeFixedAllowance();
        
            yearlyCents = new TmBetrag(employeeLumpSum).plus(pensionAllowance).plus(new TmBetrag(pensionSupplement)).toCent();

            /* S.A. (9.) */
            computeIncomeTax();

            /* S.A. (13.) */
            excessCents = taxableIncome.toCent() - basicAllowance * 100;
            
            /* S.A. (13f.) */
            if (excessCents < 0)
                excessCents = 0;
            
            /* S.A. (9d) */
            annualTax = (long)(taxAmount * input.factor);
            
            /* S.A. (12e) */
            annualAmount = annualTax * 100;

            /* S.A. (12f) */
            convertPeriod();
            result.periodIncomeTax = periodAmount;

            /* S.A. (14a) */
            computeInsuranceCents();
            
            /* S.A. (14) */
            annualAmount = insuranceCents;
            
            /* S.A. (14D) */
            convertPeriod();
            result.periodInsuranceContribution = periodAmount;

            /* S.A. (12.) */
            if (input.childAllowances.istGroesse(new TmBetrag())) {
                // computeFixedAllowance is deliberately not rerun here, since it would rebuild
                // fixedAllowance without childAllowanceAmount. computeIncome leaves fixedAllowance alone.
                fixedAllowance = fixedAllowance.plus(new TmBetrag(childAllowanceAmount));

                /* S.A. (3.) */
                computeIncome();

                /* S.A. (9.) */
                computeIncomeTax();

                /* S.A. (12b) */
                solidarityBase = (long)(taxAmount * input.factor);
            } else {
                /* S.A. (12a) */
                solidarityBase = annualTax;

            }
            
            /* S.A. (10.) */
            solidarityThreshold = solidarityThreshold * splitFactor;
            if (solidarityBase > solidarityThreshold) {

                /* S.A. (11.a) */
                annualSolidarity = TmBetrag.parseDouble(solidarityBase * 0.055);
                solidarityCap = new TmBetrag(solidarityBase - solidarityThreshold).multiplizieren(new TmBetrag(11,90)).dividieren(100); 

                /* S.A. (11.d) */
                if (solidarityCap.istKleiner(annualSolidarity)) {
                    annualSolidarity = solidarityCap.clone();
                }

                /* S.A. (11.e) */
                annualAmount = annualSolidarity.toCent();

                /* S.A. (11.f) */
                convertPeriod();
                result.periodSolidaritySurcharge = periodAmount;
            } else {
                /* S.A. (11.g) */
                result.periodSolidaritySurcharge = 0;
            }


            /* S.A. (15.) */
            if (input.churchTax > 0) {
                annualAmount = solidarityBase * 100;
                convertPeriod();
                result.periodChurchTaxBase = periodAmount;
            } else {
                result.periodChurchTaxBase = 0;
            }
        } catch (Exception ex) {
        	// Result fields not yet set when something here throws keep their TaxResult defaults.
        	sink.report("MBERECH-1");
        }
        
        /* S.A. (13.) */
        
        try {
			// Written into the caller's input object. It stays 1 after return.
			input.periodType = 1;
			
			if (input.months == 0) {
                input.months = 12;
            }
            
            // With no otherPayment the comparison run is skipped and every derived result is zero.
            if (input.otherPayment == 0) {
                result.otherPaymentInsuranceContribution = 0;
                taxWithOtherPaymentCents = 0;
                result.otherPaymentIncomeTax = 0;
                result.otherPaymentSolidaritySurcharge = 0;
                result.otherPaymentChurchTaxBase = 0;
            } else {
                /* S.A. (13a) */
                annualWageBase = new TmBetrag(input.annualWage).dividieren(100);

                /* S.A. (13b) */
                annualPensionBase = new TmBetrag(input.annualPension).dividieren(100);

                /* S.A. (13c) */
                yearAllowance = new TmBetrag(input.annualAllowance).dividieren(100);

                /* S.A. (13d) */
                yearAddition = new TmBetrag(input.annualAddition).dividieren(100);
                
                /* S.A. (13e) */
                computeDeductions();

                /* S.A. (13f) */
                computeIncome();

                /* S.A. (13g) */
                provisionWage = provisionWage.minus(new TmBetrag(input.annualDeduction).dividieren(100));

                /* S.A. (13h) */
                computeFixedAllowance();

                /* S.A. (13B) */
                baseCents = new TmBetrag(employeeLumpSum).plus(pensionAllowance) .plus(new TmBetrag(pensionSupplement)).toCent();
                
                /* S.A. (13C) */
                computeIncomeTax();

                /* S.A. (13D) */
                reducedCents = taxableIncome.minus(new TmBetrag(basicAllowance)).toCent();
                
                /* S.A. (13D) */
                if (reducedCents < 0)
                    reducedCents = 0;

                /* S.A. (13d) */
                taxWithoutOtherPaymentCents = taxAmount * 100;

                /* S.A. (14a) */
                computeInsuranceCents();

                /* S.A. (13j) */
                result.otherPaymentInsuranceContribution = insuranceCents;

                /* S.A. (3a) */
                annualWageBase = new TmBetrag(input.annualWage + input.otherPayment).dividieren(100);

                /* S.A. (3b) */
                // A zero annualPensionBase sends the following computeDeductions through its zero
                // branch.
                annualPensionBase = new TmBetrag(0).dividieren(100);

                /* S.A. (3f) */
                otherPaymentPensionBase = input.deathBenefit;

                /* S.A. (2.) */
                computeDeductions();

                /* S.A. (3.) */
                pensionAllowance = otherPaymentPensionAllowance.clone();

                /* S.A. (3.) */
                computeIncome();

                /* S.A. (3g.) */
                provisionWage = provisionWage
                            .minus(new TmBetrag(input.annualDeduction).dividieren(100))
                            .minus(new TmBetrag(input.otherPaymentDeduction).dividieren(100));

                /* S.A. (3d.) */
                pensionSupplement = otherPaymentPensionSupplement;

                /* S.A. (8.) */
                computeFixedAllowance();

                /* S.A. (5FF.) */
                deltaCents = new TmBetrag(employeeLumpSum)
                            .plus(pensionAllowance)
                            .plus(new TmBetrag(pensionSupplement))
                            .toCent() - baseCents;


                /* S.A. (9) */
                computeIncomeTax();

                /* S.A. (13F.) */
                finalCents = taxableIncome.minus(new TmBetrag(basicAllowance)).toCent();

                if (finalCents < 0)
                    finalCents = 0;

                /* S.A. (14b) */
                computeInsuranceCents();

                /* S.A. (13J.) */
                result.otherPaymentInsuranceContribution = insuranceCents - result.otherPaymentInsuranceContribution;

                /* S.A. (12H.) */
                taxWithOtherPaymentCents = taxAmount * 100;

                /* S.A. (5LL.) */
                result.otherPaymentIncomeTax = new TmBetrag(taxWithOtherPaymentCents - taxWithoutOtherPaymentCents)
                            .dividieren(100)
                            .multiplizieren(input.factor)
                            .abrunden() * 100;

                // Reads result.otherPaymentIncomeTax, so it must follow the assignment above.
                applyMinimumTax();
            }
		} catch (Exception e) {
			sink.report("MSONST-1");
		}

        // Negative multiYearCompensation is clamped to zero in the caller's input object.
        if (input.multiYearCompensation < 0) {
            input.multiYearCompensation = 0;
        }

        
        /* S.A. (6.) */
        if (0 > 0) {
            sink.report("not implemented: MVMT");
        } else {
            result.multiYearIncomeTax     = 0;
            result.multiYearSolidaritySurcharge = 0;
            result.multiYearChurchTaxBase  = 0;
        }

        return result;
    }

    /**
     * ageRelief is reset whatever the branch, so computeIncome never sees an unset ageRelief after
     * this.
     */
    private void computeDeductions() {
        if (annualPensionBase.istGleich(new TmBetrag())) {
            pensionSupplement             = 0;
            pensionAllowance              = new TmBetrag();
            otherPaymentPensionSupplement = 0;
            otherPaymentPensionAllowance  = new TmBetrag();
        } else {
        	sink.report("not implemented: MRE4");
        }
        
        resetAgeRelief();
    }


    private void resetAgeRelief() {
        ageRelief         = new TmBetrag();
    }


    private void computeIncome() {
        
        try {
			// Both wageBase and pensionBase are clamped at zero. ageRelief and pensionAllowance
			// must already be set, so computeDeductions has to run before this.
			wageBase = annualWageBase.minus(pensionAllowance).minus(ageRelief).minus(yearAllowance).plus(yearAddition);

			if (wageBase.istKleiner(new TmBetrag())) {
				wageBase = new TmBetrag();
			}

			// A fresh copy on every call. computeProvision later changes provisionWage in place
			// with setEuro/setCent, and that must not reach annualWageBase. This reset is also why
			// callers apply their own deductions to provisionWage only after computeIncome.
			provisionWage = annualWageBase.clone();


			/* S.A. (3f) */
			pensionBase = annualPensionBase.minus(pensionAllowance);

			if (pensionBase.istKleiner(new TmBetrag())) {
				pensionBase = new TmBetrag();
			}
		} catch (Exception e) {
			sink.report("MRE4ABZ-1");
		}
    }


    private void computeFixedAllowance() {
        
        try {
			// employeeLumpSum is a reused field and would otherwise carry the previous run's value into
			// the sums below.
			employeeLumpSum = 0;

			// Caps pensionSupplement at the whole euros of pensionBase.
			if (!pensionBase.istKleiner(new TmBetrag()) && pensionBase.getEuro() < pensionSupplement) {
			    pensionSupplement = pensionBase.getEuro();
			}

			// Up to 102 from pensionBase beyond pensionSupplement, plus up to 1000 from the excess of
			// wageBase over pensionBase. With pensionBase 50 and pensionSupplement 0 the first part is
			// 50.
			if (input.taxClass < 6) {
				if (pensionBase.istGroesse(new TmBetrag())) {
					if (pensionBase.minus(new TmBetrag(pensionSupplement)).istKleiner(new TmBetrag(102))) {
						employeeLumpSum = pensionBase.minus(new TmBetrag(pensionSupplement)).aufrunden();
					} else {
						employeeLumpSum = 102;
					}
				}
			} else {
				pensionSupplement             = 0;
				otherPaymentPensionSupplement = 0;
			}



			if (input.taxClass < 6  && wageBase.istGroesse(pensionBase)) {
				if (wageBase.minus(pensionBase).istKleiner(new TmBetrag(1000))) {
					employeeLumpSum = new TmBetrag(employeeLumpSum).plus(wageBase).minus(pensionBase).aufrunden();
				} else {
					employeeLumpSum = employeeLumpSum + 1000;
				}
			}


			// Reset on every call because only taxClass 3 sets it to 2, and computeTaxableIncome
			// and computeProgressiveTax depend on it.
			splitFactor = 1;


			/* S.A. (8.) */
			if (input.taxClass == 1) {
				specialExpenseLumpSum = 36;
			    childAllowanceAmount = input.childAllowances.multiplizieren(8388).getEuro();
			} else if (input.taxClass == 2) {
			    singleParentRelief = 4008;
			    specialExpenseLumpSum = 36;
			    childAllowanceAmount = input.childAllowances.multiplizieren(8388).getEuro();
			} else if (input.taxClass == 3) {
			    splitFactor = 2;
			    specialExpenseLumpSum = 36;
			    childAllowanceAmount = input.childAllowances.multiplizieren(8388).getEuro();
			} else if (input.taxClass == 4) {
			    specialExpenseLumpSum = 36;
			    childAllowanceAmount = input.childAllowances.multiplizieren(4194).getEuro();
			} else {
			    childAllowanceAmount = 0;

			    if (input.taxClass == 5) {
			        specialExpenseLumpSum = 36;
			    }
			}


			// Rebuilt from scratch on every call. Any later addition to fixedAllowance therefore
			// has to happen after the last computeFixedAllowance call.
			fixedAllowance = new TmBetrag(singleParentRelief
			                    + employeeLumpSum
			                    + specialExpenseLumpSum
			                    + pensionSupplement);
		} catch (Exception e) {
			sink.report("MZTABFB-1");
		}
    }


    private void computeIncomeTax() {
        // Must come first: it sets provisionAllowance, which the next line subtracts.
        computeProvision();

        taxableIncome = wageBase.minus(fixedAllowance).minus(provisionAllowance);

        computeTaxableIncome();
    }


    private void applyMinimumTax() {
        try {
			/* S.A. (7.) */
			if (result.otherPaymentIncomeTax < 0) {
			    result.otherPaymentIncomeTax = 0;
			    result.otherPaymentSolidaritySurcharge = 0;
			} else {
			    computeOtherPaymentSolidarity();
			}


			/* S.A. (15b.) */
			if (input.churchTax > 0) {
			    result.otherPaymentChurchTaxBase = result.otherPaymentIncomeTax;
			} else {
			    result.otherPaymentChurchTaxBase = 0;

			}
		} catch (Exception e) {
			sink.report("STSMIN");
		}

    }


    private void computeProvision() {
        /* S.A. (5.) */
        if (input.pensionInsuranceType > 1) {
            pensionProvision = new TmBetrag();
        } else {
            /* S.A. (5a.) */
            if (provisionWage.istGroesse(new TmBetrag(pensionCeiling))) {
                provisionWage.setEuro(pensionCeiling);
                provisionWage.setCent(0);
            }


            /* S.A. (2a.) */
            pensionProvision = TmBetrag.parseDouble(pensionShareFactor).multiplizieren(provisionWage);

            /* S.A. (3a.) */
            pensionProvision = pensionProvision.multiplizieren(TmBetrag.parseDouble(pensionRate));
        }

        // Taken before computeHealthCareProvision caps provisionWage at healthCeiling, so otherProvision sees
        // only the pensionCeiling cap. 12 percent of 20000 is 2400, which is then capped at 1900.
        otherProvision = provisionWage.multiplizieren(new TmBetrag(0, 12));

        if (input.taxClass == 3) {
            provisionCap = new TmBetrag(3000);
        } else {
            provisionCap = new TmBetrag(1900);
        }

        if (otherProvision.istGroesse(provisionCap)) {
            otherProvision = provisionCap.clone();
        }


        provisionLumpSum = new TmBetrag(pensionProvision.plus(otherProvision).aufrunden());

        computeHealthCareProvision();

        // provisionAllowance ends up as the larger of provisionLumpSum and the value computeHealthCareProvision produced.
        if (provisionLumpSum.istGroesse(provisionAllowance)) {
            provisionAllowance = provisionLumpSum.clone();
        }
    }

    private void computeHealthCareProvision() {
        // This replaces provisionWage for everything that runs after it in the same pass.
        if (provisionWage.istGroesse(new TmBetrag(healthCeiling))) {
            provisionWage = new TmBetrag(healthCeiling);
        }

        if (input.privateInsurance > 0) {
            /* S.A. (5b.) */

            if (input.taxClass == 6) {
                healthCareProvision = new TmBetrag();
            } else {
                healthCareProvision = input.privateInsuranceContribution.multiplizieren(12).dividieren(100);

                if (input.privateInsurance == 2) {
                    healthCareProvision = healthCareProvision.minus(provisionWage.multiplizieren(healthRateEmployer + careRateEmployer));
                }
            }
        } else {
            /* S.A. (5c.) */
            healthCareProvision = provisionWage.multiplizieren(healthRateEmployee + careRateEmployee);
        }


        provisionAllowance = new TmBetrag(healthCareProvision.plus(pensionProvision).aufrunden());
    }



    private void computeTaxableIncome() {

        if (taxableIncome.istKleiner(new TmBetrag(1))) {
        	taxableIncome = new TmBetrag();
            taxBase       = new TmBetrag();
        } else {
            taxBase = new TmBetrag(taxableIncome.dividieren(splitFactor).abrunden());
        }

 
        if (input.taxClass < 5) {
            computeProgressiveTax();
        } else {
            computeClass5Tax();
        }
    }

    /**
     * Zone boundaries use istKleiner on limit+1, so basicAllowance itself is still tax free. The
     * second zone's constant 938.24 equals the first zone's value at 14926, so the curve joins
     * there. For 20000 the second zone gives about 2207.62 before abrunden.
     */
    private void computeProgressiveTax() {
        if (taxBase.istKleiner(new TmBetrag(basicAllowance+1))) {
            taxAmount = 0;
        } else if (taxBase.istKleiner(new TmBetrag(14927))) {
            normalizedIncome = (taxBase.minus(new TmBetrag(basicAllowance)).toDouble()) / 10000.0;
            progressionTemp = normalizedIncome * 1008.7;
            progressionTemp += 1400.0;
            taxAmount = TmBetrag.parseDouble(progressionTemp * normalizedIncome).abrunden();
        } else if (taxBase.istKleiner(new TmBetrag(58597))) {
            normalizedIncome = (taxBase.minus(new TmBetrag(14926)).toDouble()) / 10000.0;
            progressionTemp = normalizedIncome * 206.43;
            progressionTemp += 2397.0;
            progressionTemp *= normalizedIncome;

            taxAmount = TmBetrag.parseDouble(progressionTemp + 938.24).abrunden();
        } else if (taxBase.istKleiner(new TmBetrag(277826))) {
            // For 100000 this gives 42000 - 9267.53 = 32732.47 before abrunden.
            taxAmount = TmBetrag.parseDouble(((taxBase.toDouble()) * 0.42) - 9267.53).abrunden();
        } else {
            // At 277825 both linear formulas give 107418.97, so the 42 and 45 percent zones meet.
            taxAmount = TmBetrag.parseDouble(((taxBase.toDouble()) * 0.45) - 17602.28).abrunden();
        }

        // Paired with the division by splitFactor in computeTaxableIncome. With splitFactor 2, an
        // income of 40000 is taxed as 20000 and the result doubled.
        taxAmount *= splitFactor;
    }

    private void computeClass5Tax() {
        // The euro figure is read first because computeClass5Tier overwrites taxBase.
        // splitFactor is 1 on this path (taxClass 5 or above), so the splitFactor multiply at the
        // end of computeProgressiveTax changes nothing here.
        incomeEuro = taxBase.getEuro();
        
        // Above class5Limit2, only the first class5Limit2 euros go through computeClass5Tier.
        // Everything above is taxed linearly: 42 percent up to class5Limit3, 45 percent beyond.
        // For 250000 that adds 42 percent of 192962 and 45 percent of 27740.
        if (incomeEuro > class5Limit2) {
            tierBase = class5Limit2;

            computeClass5Tier();

            if (incomeEuro > class5Limit3) {
                taxAmount = taxAmount + TmBetrag.parseDouble(((double) (class5Limit3 - class5Limit2)) * 0.42).abrunden();
                taxAmount = taxAmount + TmBetrag.parseDouble(((double) (incomeEuro - class5Limit3)) * 0.45).abrunden();
            } else {
                taxAmount = taxAmount + TmBetrag.parseDouble(((double) (incomeEuro - class5Limit2)) * 0.42).abrunden();
            }

        } else {
            tierBase = incomeEuro;

            computeClass5Tier();

            if (incomeEuro > class5Limit1) {
                // Keeps the tax on the full amount before tierBase and taxAmount are reused for
                // the class5Limit1 pass.
                comparisonTax = taxAmount;

                tierBase = class5Limit1;

                computeClass5Tier();

                taxAmount = taxAmount + TmBetrag.parseDouble(((double) (incomeEuro - class5Limit1)) * 0.42).abrunden();
                tierTax = taxAmount;

                if (tierTax < comparisonTax) {
                    taxAmount = tierTax;
                } else {
                    taxAmount = comparisonTax;
                }
            }
        }
    }

    /**
     * Values tierBase by taxing 1.25 and 0.75 times it, doubling the gap and keeping at least 14
     * percent of tierBase. For tierBase 10000: tax on 12500 is about 416.09 before abrunden,
     * tax on 7500 is 0, and splitDiff 832 loses to progressionMin 1400. This method overwrites
     * taxBase and taxAmount.
     */
    private void computeClass5Tier() {
        taxBase = new TmBetrag(tierBase).multiplizieren(new TmBetrag(1,25));
        computeProgressiveTax();

        taxHigher = taxAmount;

        taxBase = new TmBetrag(tierBase).multiplizieren(new TmBetrag(0,75));
        computeProgressiveTax();

        taxLower = taxAmount;

        splitDiff = ((taxHigher - taxLower) << 1);
        progressionMin = TmBetrag.parseDouble(((double) tierBase) * 0.14).abrunden();

        if (progressionMin > splitDiff) {
            taxAmount = progressionMin;
        } else {
            taxAmount = splitDiff;
        }
    }


    private void convertPeriod() {
        // Type 1 is annual, 2 monthly (one twelfth), 3 takes 7/360 of the year, and any other
        // value 1/360. With type 3, 36000 gives 700.
        if (input.periodType == 1) {
            periodAmount = annualAmount;
        } else if (input.periodType == 2) {
            periodAmount = TmBetrag.parseDouble(((double) annualAmount / 12.0)).getEuro();
        } else if (input.periodType == 3) {
            periodAmount = TmBetrag.parseDouble(annualAmount * 7 / 360).getEuro();
        } else {
            periodAmount = TmBetrag.parseDouble(annualAmount / 360).getEuro();
            
        }
    }


    private void computeInsuranceCents() {
        // With privateInsurance set, uses the larger of otherProvision and healthCareProvision in cents; otherwise 0.
        if (input.privateInsurance > 0) {
            /* S.A. (14.) */
            if (otherProvision.istGroesse(healthCareProvision)) {
                insuranceCents = otherProvision.toCent();
            } else {
                insuranceCents = healthCareProvision.toCent();
            }
        } else {
            insuranceCents = 0;
        }
    }

    private void computeOtherPaymentSolidarity() {
        // Reruns the tax on taxableIncome less childAllowanceAmount. This overwrites taxBase
        // and taxAmount, which are no longer needed at this point.
        if (input.childAllowances.istGroesse(new TmBetrag())) {
            /* S.A. (6a.) */
            afterChildBase = taxableIncome.minus(new TmBetrag(childAllowanceAmount));
        } else {
            afterChildBase = taxableIncome.clone();
        }

        /* S.A. (6b.) */
        if (afterChildBase.istKleiner(new TmBetrag(1))) {
            afterChildBase = new TmBetrag();
            taxBase        = new TmBetrag();
        } else {
            taxBase = new TmBetrag(afterChildBase.dividieren(splitFactor).abrunden());
        }

 
        if (input.taxClass < 5) {
            computeProgressiveTax();
        } else {
            computeClass5Tax();
        }


        roundedTax = TmBetrag.parseDouble(taxAmount * input.factor).abrunden();

        /* S.A. (6c.) */
        if (roundedTax > solidarityThreshold) {
            result.otherPaymentSolidaritySurcharge = TmBetrag.parseDouble(((double) result.otherPaymentIncomeTax) * 5.5 / 100.0).dividieren(100).toCent();
        } else {
            result.otherPaymentSolidaritySurcharge = 0;
        }
    }
}
