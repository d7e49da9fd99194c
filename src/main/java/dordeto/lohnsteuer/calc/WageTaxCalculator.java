package dordeto.lohnsteuer.calc;

import java.math.BigDecimal;
import java.math.RoundingMode;

import dordeto.ErrorReporter;
import dordeto.lohnsteuer.calc.TaxInput;
import dordeto.lohnsteuer.calc.TaxResult;

public final class WageTaxCalculator {

	private static final BigDecimal ZERO = BigDecimal.ZERO;
	private static final BigDecimal ONE = BigDecimal.ONE;
	private static final BigDecimal TWO = BigDecimal.valueOf(2);
	private static final BigDecimal SEVEN = BigDecimal.valueOf(7);
	private static final BigDecimal TWELVE = BigDecimal.valueOf(12);
	private static final BigDecimal HUNDRED = BigDecimal.valueOf(100);
	private static final BigDecimal THREE_SIXTY = BigDecimal.valueOf(360);
	private static final BigDecimal SEVEN_HUNDRED = BigDecimal.valueOf(700);
	private static final BigDecimal TEN_THOUSAND = BigDecimal.valueOf(10000);

	private final ErrorReporter logger;
	private final TaxInput input;
	private final TaxResult result = new TaxResult();

	private BigDecimal taxFactor;
	private BigDecimal childAllowances;
	private BigDecimal privateInsuranceContribution;
	private BigDecimal ageRelief = ZERO;
	private BigDecimal workExpenses = ZERO;
	private BigDecimal periodAmount = ZERO;
	private BigDecimal maxIncomeCap = ZERO;
	private BigDecimal ceiling = ZERO;
	private BigDecimal difference = ZERO;
	private BigDecimal singleParentRelief = ZERO;
	private BigDecimal pensionDeduction = ZERO;
	private BigDecimal otherPaymentPensionDeduction = ZERO;
	private BigDecimal pensionSupplement = ZERO;
	private BigDecimal otherPaymentPensionSupplement = ZERO;
	private BigDecimal basicAllowance = ZERO;
	private BigDecimal upperTax = ZERO;
	private BigDecimal solidarityBase = ZERO;
	private BigDecimal yearAllowance = ZERO;
	private BigDecimal yearAddition = ZERO;
	private BigDecimal centsAmount = ZERO;
	private BigDecimal childAllowanceAmount = ZERO;
	private BigDecimal healthRateEmployer = ZERO;
	private BigDecimal healthRateEmployee = ZERO;
	private int splitCount = 1;
	private BigDecimal annualWageTax = ZERO;
	private BigDecimal taxWithoutOtherPayment = ZERO;
	private BigDecimal taxWithOtherPayment = ZERO;
	private BigDecimal minimumTax = ZERO;
	private BigDecimal careRateEmployer = ZERO;
	private BigDecimal careRateEmployee = ZERO;
	private BigDecimal rate = ZERO;
	private BigDecimal polynomial = ZERO;
	private BigDecimal specialExpenseLumpSum = ZERO;
	private BigDecimal solidarityThreshold = ZERO;
	private BigDecimal solidarityTax = ZERO;
	private BigDecimal solidarityCap = ZERO;
	private BigDecimal otherPaymentSolidarityBase = ZERO;
	private BigDecimal otherPaymentSolidarityIncome = ZERO;
	private BigDecimal tax = ZERO;
	private BigDecimal taxHigh = ZERO;
	private BigDecimal taxLow = ZERO;
	private BigDecimal otherPaymentPensionBase = ZERO;
	private BigDecimal comparisonTax = ZERO;
	private BigDecimal provisionCap = ZERO;
	private BigDecimal insuranceCents = ZERO;
	private BigDecimal provisionAllowance = ZERO;
	private BigDecimal provisionLumpSum = ZERO;
	private BigDecimal pensionProvision = ZERO;
	private BigDecimal otherProvision = ZERO;
	private BigDecimal healthCareProvision = ZERO;
	private BigDecimal class5Limit1 = ZERO;
	private BigDecimal class5Limit2 = ZERO;
	private BigDecimal class5Limit3 = ZERO;
	private BigDecimal taxBase = ZERO;
	private BigDecimal polyRatio = ZERO;

	private BigDecimal netAnnual = ZERO;
	private BigDecimal grossAnnual = ZERO;
	private BigDecimal baseIncome = ZERO;
	private BigDecimal totalDeductions = ZERO;
	private BigDecimal pensionBase = ZERO;
	private BigDecimal pensionAmount = ZERO;
	private BigDecimal taxableIncome = ZERO;
	private BigDecimal tierBase = ZERO;
	private BigDecimal tierLimit = ZERO;

	private long usedAllowance;
	private long usedAllowanceWithoutOtherPayment;
	private long otherPaymentUsedAllowance;
	private long incomeAboveBasic;
	private long incomeAboveBasicWithoutOtherPayment;
	private long incomeAboveBasicWithOtherPayment;

	public WageTaxCalculator(ErrorReporter logger, TaxInput input) {
		this.logger = logger;
		this.input = input;
	}

	public final TaxResult calculate() {
		try {
			// Initialize tax rate factor
			taxFactor = BigDecimal.valueOf(input.factor);

			// Initialize child allowances
			childAllowances = (input.childAllowances == null) ? ZERO : input.childAllowances.toBigDecimal();

			// Initialize private insurance contribution
			privateInsuranceContribution = (input.privateInsuranceContribution == null) ? ZERO : input.privateInsuranceContribution.toBigDecimal();

			// Set contribution ceilings and rates
			if (input.pensionInsuranceType < 2) {
				if (input.pensionInsuranceType == 0) {
					ceiling = new BigDecimal(90600);
				} else {
					ceiling = new BigDecimal(89400);
				}
				rate = new BigDecimal("0.093");
			}
			maxIncomeCap = new BigDecimal(62100);
			healthRateEmployee = BigDecimal.valueOf(input.healthExtraRate).
					divide(TWO, 5, RoundingMode.DOWN).
					divide(HUNDRED, 5, RoundingMode.DOWN).
					add(new BigDecimal("0.07"));
			healthRateEmployer = new BigDecimal("0.0085").add(new BigDecimal("0.07"));
			if (input.careRegion == 1) {
				careRateEmployee = new BigDecimal("0.022");
				careRateEmployer = new BigDecimal("0.012");
			} else {
				careRateEmployee = new BigDecimal("0.017");
				careRateEmployer = new BigDecimal("0.017");
			}
			if (input.careSurcharge == 1) {
				careRateEmployee = careRateEmployee.add(new BigDecimal("0.006"));
			} else {
				careRateEmployee = careRateEmployee.subtract(BigDecimal.valueOf(0L).multiply(new BigDecimal("0.0025")));
			}
			class5Limit1 = new BigDecimal(13279);
			class5Limit2 = new BigDecimal(33380);
			class5Limit3 = new BigDecimal(222260);
			basicAllowance = new BigDecimal(11604);
			solidarityThreshold = new BigDecimal(18130);

			// Convert gross income to annual equivalent
			if (input.period == 1) {
				// yearly
				grossAnnual = BigDecimal.valueOf(input.wage, 2);
				pensionAmount = BigDecimal.valueOf(input.pension, 2);
				yearAllowance = BigDecimal.valueOf(input.allowance, 2);
				yearAddition = BigDecimal.valueOf(input.addition, 2);
			} else if (input.period == 2) {
				// monthly (12)
				grossAnnual = BigDecimal.valueOf(input.wage * 12L, 2);
				pensionAmount = BigDecimal.valueOf(input.pension * 12L, 2);
				yearAllowance = BigDecimal.valueOf(input.allowance * 12L, 2);
				yearAddition = BigDecimal.valueOf(input.addition * 12L, 2);
			} else if (input.period == 3) {
				// weekly
				grossAnnual = new BigDecimal(input.wage).multiply(THREE_SIXTY).
						divide(SEVEN_HUNDRED, 2, RoundingMode.DOWN);
				pensionAmount = new BigDecimal(input.pension).multiply(THREE_SIXTY).
						divide(SEVEN_HUNDRED, 2, RoundingMode.DOWN);
				yearAllowance = new BigDecimal(input.allowance).multiply(THREE_SIXTY).
						divide(SEVEN_HUNDRED, 2, RoundingMode.DOWN);
				yearAddition = new BigDecimal(input.addition).multiply(THREE_SIXTY).
						divide(SEVEN_HUNDRED, 2, RoundingMode.DOWN);
			} else {
				// daily (360)
				grossAnnual = BigDecimal.valueOf(input.wage * 360L, 2);
				pensionAmount = BigDecimal.valueOf(input.pension * 360L, 2);
				yearAllowance = BigDecimal.valueOf(input.allowance * 360L, 2);
				yearAddition = BigDecimal.valueOf(input.addition * 360L, 2);
			}

			// Compute annual tax
			otherPaymentPensionBase = ZERO;
			MRE4();
			MRE4ABZ();
			MZTABFB();
			// The sum is turned into whole cents, dropping sub-cent parts, e.g. 1332.505 becomes
			// 133250.
			usedAllowance = workExpenses.add(pensionDeduction).add(pensionSupplement).multiply(HUNDRED).setScale(0, RoundingMode.DOWN).longValue();
			MLSTJAHR();
			incomeAboveBasic = taxableIncome.subtract(basicAllowance).multiply(HUNDRED).setScale(0, RoundingMode.DOWN).longValue();
			if (incomeAboveBasic < 0) {
				incomeAboveBasic = 0;
			}

			// Compute period tax
			annualWageTax = tax.multiply(taxFactor).setScale(0, RoundingMode.DOWN);
			centsAmount = annualWageTax.multiply(HUNDRED);
			UPANTEIL();
			result.wageTax = periodAmount.longValue();

			// Compute insurance contribution share
			UPVKV();
			// UPVKV yields a cent amount, so it goes straight into UPANTEIL without another
			// multiplication by 100.
			centsAmount = insuranceCents;
			UPANTEIL();
			result.insuranceContribution = periodAmount.longValue();

			// Compute solidarity surcharge
			if (childAllowances.compareTo(ZERO) > 0) {
				// The second pass reruns the tax with childAllowanceAmount added to the deductions, so
				// solidarityBase differs from the wage tax only when childAllowances is positive.
				totalDeductions = totalDeductions.add(childAllowanceAmount);
				MRE4ABZ();
				MLSTJAHR();
				solidarityBase = tax.multiply(taxFactor).setScale(0, RoundingMode.DOWN);
			} else {
				solidarityBase = annualWageTax;
			}
			// splitCount is 2 only for tax class 3, doubling the threshold; it is applied once per
			// run because solidarityThreshold is never reset.
			solidarityThreshold = solidarityThreshold.multiply(BigDecimal.valueOf(splitCount));
			if (solidarityBase.compareTo(solidarityThreshold) > 0) {
				solidarityTax = solidarityBase.multiply(new BigDecimal("5.5")).
						divide(HUNDRED, 2, RoundingMode.DOWN);
				// The lower of the two amounts is kept, so just above the threshold the surcharge
				// grows from zero at 11.9 percent of the excess until the flat 5.5 percent is
				// smaller.
				solidarityCap = (solidarityBase.subtract(solidarityThreshold)).multiply(new BigDecimal("11.9")).
						divide(HUNDRED, 2, RoundingMode.DOWN);
				if (solidarityCap.compareTo(solidarityTax) < 0) {
					solidarityTax = solidarityCap;
				}
				centsAmount = solidarityTax.multiply(HUNDRED).setScale(0, RoundingMode.DOWN);
				UPANTEIL();
				result.solidarity = periodAmount.longValue();
			} else {
				result.solidarity = 0L;
			}

			// Compute church tax base
			if (input.churchTax > 0) {
				centsAmount = solidarityBase.multiply(HUNDRED);
				UPANTEIL();
				result.churchTaxBase = periodAmount.longValue();
			} else {
				result.churchTaxBase = 0L;
			}

			// Handle other payments
			input.period = 1;
			// A months value of 0 is replaced by 12 on the input object itself.
			if (input.months == 0) {
				input.months = 12;
			}
			if (input.otherPayment == 0) {
				// no other payment
				result.otherInsuranceContribution = 0L;
				taxWithOtherPayment = ZERO;
				result.otherWageTax = 0L;
				result.otherSolidarity = 0L;
				result.otherChurchTaxBase = 0L;
			} else {
				// Compute tax without the other payment
				grossAnnual = BigDecimal.valueOf(input.annualWage, 2);
				pensionAmount = BigDecimal.valueOf(input.annualPension, 2);
				yearAllowance = BigDecimal.valueOf(input.annualAllowance, 2);
				yearAddition = BigDecimal.valueOf(input.annualAddition, 2);
				MRE4();
				MRE4ABZ();
				baseIncome = baseIncome.subtract(BigDecimal.valueOf(input.annualDeduction, 2));
				MZTABFB();
				usedAllowanceWithoutOtherPayment = workExpenses.add(pensionDeduction).add(pensionSupplement).multiply(HUNDRED).setScale(0, RoundingMode.DOWN).longValue();
				MLSTJAHR();
				incomeAboveBasicWithoutOtherPayment = taxableIncome.subtract(basicAllowance).multiply(HUNDRED).setScale(0, RoundingMode.DOWN).longValue();
				if (incomeAboveBasicWithoutOtherPayment < 0) {
					incomeAboveBasicWithoutOtherPayment = 0;
				}
				taxWithoutOtherPayment = tax.multiply(HUNDRED);

				// Compute tax including the other payment
				UPVKV();
				result.otherInsuranceContribution = insuranceCents.longValue();
				grossAnnual = BigDecimal.valueOf(input.annualWage + input.otherPayment, 2);
				pensionAmount = BigDecimal.valueOf(0L, 2);
				otherPaymentPensionBase = BigDecimal.valueOf(input.deathBenefit, 2);
				MRE4();
				// This assignment has to follow MRE4, which resets otherPaymentPensionDeduction and
				// pensionDeduction; doing it first would be overwritten.
				pensionDeduction = otherPaymentPensionDeduction;
				MRE4ABZ();
				baseIncome = baseIncome.subtract(BigDecimal.valueOf(input.annualDeduction, 2)).subtract(BigDecimal.valueOf(input.otherPaymentDeduction, 2));
				// otherPaymentPensionSupplement is only set to zero by MRE4 and MZTABFB, so this clears
				// pensionSupplement before MZTABFB recomputes deductions.
				pensionSupplement = otherPaymentPensionSupplement;
				MZTABFB();
				// Only the growth of the deduction sum over the run without the other payment is kept, so
				// usedAllowanceWithoutOtherPayment must already hold that run's value when this line runs.
				otherPaymentUsedAllowance = workExpenses.add(pensionDeduction).add(pensionSupplement).multiply(HUNDRED).setScale(0, RoundingMode.DOWN).longValue() - usedAllowanceWithoutOtherPayment;
				MLSTJAHR();
				incomeAboveBasicWithOtherPayment = taxableIncome.subtract(basicAllowance).multiply(HUNDRED).setScale(0, RoundingMode.DOWN).longValue();
				if (incomeAboveBasicWithOtherPayment < 0) {
					incomeAboveBasicWithOtherPayment = 0;
				}
				UPVKV();
				// The first UPVKV result was stored earlier, so this turns the field into the
				// increase caused by the other payment.
				result.otherInsuranceContribution = insuranceCents.longValue() - result.otherInsuranceContribution;
				taxWithOtherPayment = tax.multiply(HUNDRED);
				// The tax difference is in cents; dividing by 100 with DOWN and multiplying back
				// truncates to whole euros in cents, e.g. 12345.67 cents becomes 12300.
				result.otherWageTax = taxWithOtherPayment.subtract(taxWithoutOtherPayment).multiply(taxFactor).
						divide(HUNDRED, 0, RoundingMode.DOWN).multiply(HUNDRED).longValue();

				// Compute other payment solidarity surcharge
				if (result.otherWageTax < 0) {
					result.otherWageTax = 0L;
					result.otherSolidarity = 0L;
				} else {
					if (childAllowances.compareTo(ZERO) > 0) {
						otherPaymentSolidarityIncome = taxableIncome.subtract(childAllowanceAmount);
					} else {
						otherPaymentSolidarityIncome = taxableIncome;
					}
					// Amounts below one euro count as zero, the same rule UPMLST applies.
					if (otherPaymentSolidarityIncome.compareTo(ONE) < 0) {
						otherPaymentSolidarityIncome = ZERO;
						taxBase = ZERO;
					} else {
						taxBase = otherPaymentSolidarityIncome.divide(BigDecimal.valueOf(splitCount), 0, RoundingMode.DOWN);
					}
					if (input.taxClass < 5) {
						UPTAB24();
					} else {
						MST5_6();
					}
					otherPaymentSolidarityBase = tax.multiply(taxFactor).setScale(0, RoundingMode.DOWN);
					// This compares against solidarityThreshold as scaled above, using the tax on the
					// income including the other payment.
					if (otherPaymentSolidarityBase.compareTo(solidarityThreshold) > 0) {
						result.otherSolidarity = new BigDecimal(result.otherWageTax).multiply(new BigDecimal("5.5")).
								divide(HUNDRED, 0, RoundingMode.DOWN).longValue();
					} else {
						result.otherSolidarity = 0L;
					}
				}
				if (input.churchTax > 0) {
					result.otherChurchTaxBase = result.otherWageTax;
				} else {
					result.otherChurchTaxBase = 0L;
				}
			}
			result.extraWageTax = 0L;
			result.extraSolidarity = 0L;
			result.extraChurchTaxBase = 0L;
		} catch (Exception ex) {
			reportError("LST2024: " + ex.getMessage());
		}
		return result;
	}

	/**
	 * Only a zero pensionAmount is handled; otherwise an error is reported, and without a logger
	 * that throws.
	 */
	private void MRE4() {
		if (pensionAmount.compareTo(ZERO) == 0) {
			pensionSupplement = ZERO;
			pensionDeduction = ZERO;
			otherPaymentPensionSupplement = ZERO;
			otherPaymentPensionDeduction = ZERO;
		} else {
			reportError("not implemented: MRE4 (Versorgungsbezüge)");
		}
		ageRelief = ZERO;
	}

	/**
	 * netAnnual is floored at zero, and baseIncome is reset to the full gross here, so UPEVP and
	 * MVSP must run after this to cap it again.
	 */
	private void MRE4ABZ() {
		netAnnual = grossAnnual.subtract(pensionDeduction).subtract(ageRelief).
				subtract(yearAllowance).add(yearAddition);
		if (netAnnual.compareTo(ZERO) < 0) {
			netAnnual = ZERO;
		}
		baseIncome = grossAnnual;
		pensionBase = pensionAmount.subtract(pensionDeduction);
		if (pensionBase.compareTo(ZERO) < 0) {
			pensionBase = ZERO;
		}
	}

	/**
	 * workExpenses starts at zero on each call, while pensionSupplement and singleParentRelief
	 * keep values from earlier steps unless changed here.
	 */
	private void MZTABFB() {
		workExpenses = ZERO;

		// Apply pension allowance
		if ((pensionBase.compareTo(ZERO) >= 0) && (pensionBase.compareTo(pensionSupplement) < 0)) {
			pensionSupplement = pensionBase.setScale(0, RoundingMode.DOWN);
		}

		// Compute work expenses
		if (input.taxClass < 6) {
			if (pensionBase.compareTo(ZERO) > 0) {
				if (pensionBase.subtract(pensionSupplement).compareTo(new BigDecimal(102)) < 0) {
					// Below 102 the remainder is used, rounded up to a whole euro, e.g. 40.20
					// gives 41.
					workExpenses = pensionBase.subtract(pensionSupplement).setScale(0, RoundingMode.UP);
				} else {
					workExpenses = new BigDecimal(102);
				}
			}
		} else {
			pensionSupplement = ZERO;
			otherPaymentPensionSupplement = ZERO;
		}
		if ((input.taxClass < 6) && (netAnnual.compareTo(pensionBase) > 0)) {
			if (netAnnual.subtract(pensionBase).compareTo(new BigDecimal(1230)) < 0) {
				// Below 1230 the difference is added and the total rounded up, e.g. 900.10 added
				// to zero gives 901.
				workExpenses = workExpenses.add(netAnnual).subtract(pensionBase).setScale(0, RoundingMode.UP);
			} else {
				workExpenses = workExpenses.add(new BigDecimal(1230));
			}
		}

		// Compute fixed extras
		splitCount = 1;
		if (input.taxClass == 1) {
			specialExpenseLumpSum = new BigDecimal(36);
			// childAllowances is multiplied by a per-class amount and truncated, e.g. 1.5 times 9312
			// gives 13968.
			childAllowanceAmount = childAllowances.multiply(new BigDecimal(9312)).setScale(0, RoundingMode.DOWN);
		} else if (input.taxClass == 2) {
			singleParentRelief = new BigDecimal(4260);
			specialExpenseLumpSum = new BigDecimal(36);
			childAllowanceAmount = childAllowances.multiply(new BigDecimal(9312)).setScale(0, RoundingMode.DOWN);
		} else if (input.taxClass == 3) {
			splitCount = 2;
			specialExpenseLumpSum = new BigDecimal(36);
			childAllowanceAmount = childAllowances.multiply(new BigDecimal(9312)).setScale(0, RoundingMode.DOWN);
		} else if (input.taxClass == 4) {
			specialExpenseLumpSum = new BigDecimal(36);
			childAllowanceAmount = childAllowances.multiply(new BigDecimal(4656)).setScale(0, RoundingMode.DOWN);
		} else {
			if (input.taxClass == 5) {
				specialExpenseLumpSum = new BigDecimal(36);
			}
			childAllowanceAmount = ZERO;
		}

		// Sum all deductions
		totalDeductions = singleParentRelief.add(workExpenses).add(specialExpenseLumpSum).add(pensionSupplement).setScale(2, RoundingMode.DOWN);
	}

	/**
	 * UPEVP must run before taxableIncome is formed, since it sets provisionAllowance, which is
	 * subtracted here.
	 */
	private void MLSTJAHR() {
		UPEVP();
		taxableIncome = netAnnual.subtract(totalDeductions).subtract(provisionAllowance).setScale(2, RoundingMode.DOWN);
		UPMLST();
	}

	/**
	 * baseIncome is first capped at ceiling and then, in MVSP, at maxIncomeCap, so the second
	 * cap only applies when it is lower.
	 */
	private void UPEVP() {
		if (input.pensionInsuranceType > 1) {
			pensionProvision = ZERO;
		} else {
			if (baseIncome.compareTo(ceiling) > 0) {
				baseIncome = ceiling;
			}
			pensionProvision = baseIncome.multiply(rate).setScale(2, RoundingMode.DOWN);
		}
		otherProvision = baseIncome.multiply(new BigDecimal("0.12")).setScale(2, RoundingMode.DOWN);
		if (input.taxClass == 3) {
			provisionCap = new BigDecimal(3000);
		} else {
			provisionCap = new BigDecimal(1900);
		}
		if (otherProvision.compareTo(provisionCap) > 0) {
			otherProvision = provisionCap;
		}
		provisionLumpSum = pensionProvision.add(otherProvision).setScale(0, RoundingMode.UP);
		MVSP();
		// provisionAllowance is set inside MVSP, so this keeps the larger of that value and
		// provisionLumpSum.
		if (provisionLumpSum.compareTo(provisionAllowance) > 0) {
			provisionAllowance = provisionLumpSum;
		}
	}

	private void MVSP() {
		if (baseIncome.compareTo(maxIncomeCap) > 0) {
			baseIncome = maxIncomeCap;
		}
		if (input.privateInsurance > 0) {
			if (input.taxClass == 6) {
				healthCareProvision = ZERO;
			} else {
				healthCareProvision = privateInsuranceContribution.multiply(TWELVE).setScale(2, RoundingMode.DOWN);
				if (input.privateInsurance == 2) {
					// With privateInsurance equal to 2 a share computed from the capped baseIncome
					// is subtracted and can make the amount negative.
					healthCareProvision = healthCareProvision.subtract(
							baseIncome.multiply(healthRateEmployer.add(careRateEmployer)).setScale(2, RoundingMode.DOWN));
				}
			}
		} else {
			healthCareProvision = baseIncome.multiply(healthRateEmployee.add(careRateEmployee)).setScale(2, RoundingMode.DOWN);
		}
		provisionAllowance = healthCareProvision.add(pensionProvision).setScale(0, RoundingMode.UP);
	}

	private void UPMLST() {
		if (taxableIncome.compareTo(ONE) < 0) {
			taxableIncome = ZERO;
			taxBase = ZERO;
		} else {
			// In tax class 3 the income is halved, truncated to whole euros, and UPTAB24 doubles
			// the resulting tax.
			taxBase = taxableIncome.divide(BigDecimal.valueOf(splitCount), 0, RoundingMode.DOWN);
		}
		if (input.taxClass < 5) {
			UPTAB24();
		} else {
			MST5_6();
		}
	}

	/**
	 * Above class5Limit2 the base tax is taken at class5Limit2 and each part beyond is taxed at a
	 * flat rate; tax is the output of UP5_6 at that point.
	 */
	private void MST5_6() {
		tierLimit = taxBase;
		if (tierLimit.compareTo(class5Limit2) > 0) {
			tierBase = class5Limit2;
			UP5_6();
			if (tierLimit.compareTo(class5Limit3) > 0) {
				tax = tax.add(class5Limit3.subtract(class5Limit2).multiply(new BigDecimal("0.42")).setScale(0, RoundingMode.DOWN));
				tax = tax.add(tierLimit.subtract(class5Limit3).multiply(new BigDecimal("0.45")).setScale(0, RoundingMode.DOWN));
			} else {
				tax = tax.add(tierLimit.subtract(class5Limit2).multiply(new BigDecimal("0.42")).setScale(0, RoundingMode.DOWN));
			}
		} else {
			tierBase = tierLimit;
			UP5_6();
			if (tierLimit.compareTo(class5Limit1) > 0) {
				comparisonTax = tax;
				tierBase = class5Limit1;
				UP5_6();
				upperTax = tax.add(tierLimit.subtract(class5Limit1).multiply(new BigDecimal("0.42")).setScale(0, RoundingMode.DOWN));
				// The smaller of the two candidate taxes is kept, so income above class5Limit1 never
				// yields more tax than the direct result.
				if (upperTax.compareTo(comparisonTax) < 0) {
					tax = upperTax;
				} else {
					tax = comparisonTax;
				}
			}
		}
	}

	private void UPTAB24() {
		// Income up to basicAllowance plus one euro gives no tax; the later bands are chosen by
		// strict less-than comparisons on their upper bounds.
		if (taxBase.compareTo(basicAllowance.add(ONE)) < 0) {
			tax = ZERO;
		} else {
			if (taxBase.compareTo(new BigDecimal(17006)) < 0) {
				// The ratio keeps six decimals, e.g. an income of 12604 over basicAllowance 11604
				// gives 0.100000.
				polyRatio = (taxBase.subtract(basicAllowance)).divide(TEN_THOUSAND, 6, RoundingMode.DOWN);
				polynomial = polyRatio.multiply(new BigDecimal("922.98"));
				polynomial = polynomial.add(new BigDecimal(1400));
				tax = polynomial.multiply(polyRatio).setScale(0, RoundingMode.DOWN);
			} else if (taxBase.compareTo(new BigDecimal(66761)) < 0) {
				polyRatio = (taxBase.subtract(new BigDecimal(17005))).divide(TEN_THOUSAND, 6, RoundingMode.DOWN);
				polynomial = polyRatio.multiply(new BigDecimal("181.19"));
				polynomial = polynomial.add(new BigDecimal(2397));
				polynomial = polynomial.multiply(polyRatio);
				tax = polynomial.add(new BigDecimal("1025.38")).setScale(0, RoundingMode.DOWN);
			} else if (taxBase.compareTo(new BigDecimal(277826)) < 0) {
				tax = taxBase.multiply(new BigDecimal("0.42")).subtract(new BigDecimal("10602.13")).setScale(0, RoundingMode.DOWN);
			} else {
				tax = taxBase.multiply(new BigDecimal("0.45")).subtract(new BigDecimal("18936.88")).setScale(0, RoundingMode.DOWN);
			}
		}
		tax = tax.multiply(BigDecimal.valueOf(splitCount));
	}

	/**
	 * UPTAB24 is run at 125 and 75 percent of tierBase; twice their difference is compared
	 * with 14 percent of tierBase and the larger is kept.
	 */
	private void UP5_6() {
		taxBase = tierBase.multiply(new BigDecimal("1.25")).setScale(2, RoundingMode.DOWN);
		UPTAB24();
		taxHigh = tax;
		taxBase = tierBase.multiply(new BigDecimal("0.75")).setScale(2, RoundingMode.DOWN);
		UPTAB24();
		taxLow = tax;
		// splitCount is always 1 here, because this path only runs for tax classes 5 and up, so
		// UPTAB24 does not double these values.
		difference = (taxHigh.subtract(taxLow)).multiply(TWO);
		minimumTax = tierBase.multiply(new BigDecimal("0.14")).setScale(0, RoundingMode.DOWN);
		if (minimumTax.compareTo(difference) > 0) {
			tax = minimumTax;
		} else {
			tax = difference;
		}
	}

	/**
	 * Only privately insured cases produce a share, the larger of the two amounts converted to
	 * truncated cents; otherwise it is zero.
	 */
	private void UPVKV() {
		if (input.privateInsurance > 0) {
			if (otherProvision.compareTo(healthCareProvision) > 0) {
				insuranceCents = otherProvision.multiply(HUNDRED).setScale(0, RoundingMode.DOWN);
			} else {
				insuranceCents = healthCareProvision.multiply(HUNDRED).setScale(0, RoundingMode.DOWN);
			}
		} else {
			insuranceCents = ZERO;
		}
	}

	/**
	 * centsAmount must be in cents; the weekly share is 7/360 of the annual value, e.g. 360000
	 * cents gives 7000.
	 */
	private void UPANTEIL() {
		if (input.period == 1) {
			// yearly (Jahr)
			periodAmount = centsAmount;
		} else if (input.period == 2) {
			// monthly (Monat)
			periodAmount = centsAmount.divide(TWELVE, 0, RoundingMode.DOWN);
		} else if (input.period == 3) {
			// weekly (Woche)
			periodAmount = centsAmount.multiply(SEVEN).divide(THREE_SIXTY, 0, RoundingMode.DOWN);
		} else {
			// daily (Tag)
			periodAmount = centsAmount.divide(THREE_SIXTY, 0, RoundingMode.DOWN);
		}
	}

	/**
	 * Without a logger every reported error becomes an exception, which calculate catches and
	 * reports again.
	 */
	private void reportError(String message) {
		if (logger != null) {
			logger.report("[ESt24] " + message);
		} else {
			throw new IllegalStateException("[ESt24] " + message);
		}
	}
}
