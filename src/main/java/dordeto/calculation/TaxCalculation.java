/*
 * Computes the wage tax, solidarity surcharge, church-tax base and insurance deduction for one pay
 * period from a TaxInput, and writes them into a TaxResult. calculate scales the period amounts to
 * a year and runs initialize, computeNetIncome, computeAllowances and computeTaxBase, which itself
 * runs the contribution and tariff steps. It then turns each yearly figure back into a period
 * figure through convertToPeriod. Every step reads and writes shared instance fields instead of
 * parameters, so the call order matters: computeTaxBase needs divisor and allowanceSum from
 * computeAllowances. A second pair of passes, without and with the other payment, gives the tax on
 * that payment as the difference between the two.
 */
package dordeto.calculation;

import dordeto.ErrorReporter;
import dordeto.dto.TmBetrag;
import dordeto.tax.wage.TaxInput;
import dordeto.tax.wage.TaxResult;

/**
 * Holds every intermediate amount as a field; the private methods take no arguments and return
 * nothing, so each one reads what the step before it wrote.
 */
public final class TaxCalculation {

	private ErrorReporter errors;
	private TaxInput input;
	/**
	 * Created once per instance and filled in field by field by calculate.
	 */
	private TaxResult result = new TaxResult();
	private TmBetrag ageRelief;
	private long employeeLumpSum;
	/**
	 * Output of convertToPeriod; it is read straight after each call.
	 */
	private long periodAmount;
	private long healthCeiling;
	private long pensionCeiling;
	private long taxDifference;
	private long classTwoRelief;
	private TmBetrag pensionAllowance;
	private TmBetrag otherPensionAllowance;
	private long pensionAllowanceSupplement;
	private long otherPensionAllowanceSupplement;
	private long basicAllowance;
	private long upperBracketTax;
	private long surchargeBase;
	private TmBetrag yearAllowance;
	private TmBetrag yearAddition;
	/**
	 * Input of convertToPeriod, in cents; callers set it right before each call.
	 */
	private long amountInCents;
	private int multiYearMarker;
	private long childAllowance;
	private double employerHealthRate;
	private double employeeHealthRate;
	/**
	 * Splitting divisor, 1 except in class three where computeAllowances sets 2.
	 */
	private int divisor;
	private long annualWageTax;
	private long annualTaxBefore;
	private long annualTaxAfter;
	private long minimumTax;
	private double employerCareRate;
	private double employeeCareRate;
	private double pensionRate;
	private double polynomial;
	private long flatAllowance;
	private long threshold;
	private TmBetrag annualSolidarity;
	private TmBetrag solidarityCap;
	private long tax;
	private long upperTax;
	private long lowerTax;
	private double pensionShareFactor;
	private long otherPaymentPensionBase;
	private long savedTax;
	private TmBetrag capAmount;
	private long insuranceCents;
	private TmBetrag contributionTotal;
	private TmBetrag lumpSum;
	private TmBetrag pensionContribution;
	private TmBetrag insuranceContribution;
	private TmBetrag healthContribution;
	private long class5Limit1;
	private long class5Limit2;
	private long class5Limit3;
	private TmBetrag taxableIncome;
	private double scaledIncome;
	private TmBetrag netIncome;
	private TmBetrag grossIncome;
	private TmBetrag baseIncome;
	private TmBetrag allowanceSum;
	private TmBetrag taxablePension;
	private TmBetrag annualPensionBase;
	private TmBetrag taxBase;
	private long bracketIncome;
	private long roundedIncome;
	private long usedAllowance;
	private long usedAllowanceBefore;
	private long usedAllowanceIncrease;
	private long excess;
	private long excessBefore;
	private long excessAfter;

	public TaxCalculation(ErrorReporter errors, TaxInput taxInput) {
		this.errors = errors;
		this.input = taxInput;
	}

	public final TaxResult calculate() {
		// Only types 0 and 1 set pension values; for higher types they stay zero and
		// computeContributions skips the pension share.
		if (input.pensionInsuranceType < 2) {
			if (input.pensionInsuranceType == 0) {
				pensionCeiling = 80400L;
			} else {
				pensionCeiling = 73800L;
			}
			pensionRate = 0.093;
			pensionShareFactor = 0.76;
		}

		healthCeiling = 54450L;
		// Half of the additional health rate, given in percent, is added to 7 %: healthRate 1.6
		// gives 0.008 + 0.07 = 0.078.
		employeeHealthRate = input.healthRate / 2.0 / 100.0 + 0.07;

		employerHealthRate = 0.07450000000000001;
		// In care region 1 the employee pays half a percentage point more and the employer half a
		// point less than elsewhere.
		if (input.careRegion == 1) {
			employeeCareRate = 0.02025;
			employerCareRate = 0.01025;
		} else {
			employeeCareRate = 0.01525;
			employerCareRate = 0.01525;
		}
		if (input.careSurcharge == 1) {
			employeeCareRate = employeeCareRate + 0.0025;
		}
		class5Limit1 = 10635L;
		class5Limit2 = 27980L;
		class5Limit3 = 212261L;
		basicAllowance = 9168L;
		threshold = 972L;

		try {
			// Period 1 is yearly and only turns cents into euros; 2 is monthly (times 12), 3 is
			// weekly (times 360 / 7), and any other value is daily (times 360). A monthly wage of
			// 300000 cents gives 36000.00.
			if (input.period != 1) {
				if (input.period == 2) {
					grossIncome = new TmBetrag(input.wage).multiplizieren(12L).dividieren(100L);
					annualPensionBase = TmBetrag.CentStringToTmBetrag(0L);
					yearAllowance = new TmBetrag(input.allowance).multiplizieren(12L).dividieren(100L);
					yearAddition = new TmBetrag(input.addition).multiplizieren(12L).dividieren(100L);
				} else if (input.period == 3) {
					// Weekly amounts are scaled by 360 / 7 and cut to the cent: 70000 gives 36000.00.
					grossIncome = TmBetrag.CentStringToTmBetrag(input.wage * 360L / 7L);
					annualPensionBase = TmBetrag.CentStringToTmBetrag(0L);
					yearAllowance = TmBetrag.CentStringToTmBetrag(input.allowance * 360L / 7L);
					yearAddition = TmBetrag.CentStringToTmBetrag(input.addition * 360L / 7L);
				} else {
					grossIncome = new TmBetrag(input.wage).multiplizieren(360L).dividieren(100L);
					annualPensionBase = TmBetrag.CentStringToTmBetrag(0L);
					yearAllowance = new TmBetrag(input.allowance).multiplizieren(360L).dividieren(100L);
					yearAddition = new TmBetrag(input.addition).multiplizieren(360L).dividieren(100L);
				}
			} else {
				grossIncome = new TmBetrag(input.wage).dividieren(100L);
				annualPensionBase = TmBetrag.CentStringToTmBetrag(0L);
				yearAllowance = new TmBetrag(input.allowance).dividieren(100L);
				yearAddition = new TmBetrag(input.addition).dividieren(100L);
			}
		} catch (Exception exception) {
			// The error is reported and calculation goes on; a yearly amount left null makes the
			// later steps fail inside their own try blocks, which report their own codes.
			errors.report("MRE4JL-1");
		}

		otherPaymentPensionBase = 0L;
		multiYearMarker = 0;

		initialize();
		computeNetIncome();

		try {
			computeAllowances();

			// Sum in whole euros of the lump sum and the pension allowances, taken in cents.
			usedAllowance = new TmBetrag(employeeLumpSum).plus(pensionAllowance).plus(new TmBetrag(pensionAllowanceSupplement)).toCent();
			computeTaxBase();
			// basicAllowance is in euros, so it is scaled to cents: a taxBase of 10000.00 gives
			// 1000000 - 916800 = 83200.
			excess = taxBase.toCent() - basicAllowance * 100L;
			if (excess < 0L) {
				excess = 0L;
			}
			// The cast to long drops any fraction left after the factor is applied.
			annualWageTax = (long) (tax * input.factor);

			// convertToPeriod expects cents, so the yearly tax in euros is multiplied by 100.
			amountInCents = annualWageTax * 100L;
			convertToPeriod();
			result.wageTax = periodAmount;

			// Uses the contributions left by the computeTaxBase call above.
			computeCentAmount();
			amountInCents = insuranceCents;
			convertToPeriod();
			result.insuranceDeduction = periodAmount;

			// With child allowances the surcharge base is computed again with the allowance added
			if (input.childAllowances.istGroesse(new TmBetrag())) {
				// allowanceSum keeps the allowances from computeAllowances. computeNetIncome
				// resets baseIncome, and computeTaxBase then overwrites tax.
				allowanceSum = allowanceSum.plus(new TmBetrag(childAllowance));
				computeNetIncome();
				computeTaxBase();
				surchargeBase = (long) (tax * input.factor);
			} else {
				surchargeBase = annualWageTax;
			}
			// The threshold scales with the splitting divisor, so class three doubles it. This
			// runs after computeAllowances, which sets divisor.
			threshold = threshold * divisor;

			// The surcharge is 5.5 % of the adjusted tax, but no more than 20 % of the part above
			// the threshold. Example: surchargeBase 1000 and threshold 972 give min(55, 5.6) = 5.6.
			if (surchargeBase > threshold) {
				// surchargeBase is in euros, so 5.5 % of it is an amount in euros.
				annualSolidarity = TmBetrag.parseDouble(surchargeBase * 0.055);
				solidarityCap = new TmBetrag(surchargeBase - threshold).multiplizieren(20L).dividieren(100L);
				if (solidarityCap.istKleiner(annualSolidarity)) {
					annualSolidarity = solidarityCap.clone();
				}
				amountInCents = annualSolidarity.toCent();
				convertToPeriod();
				result.solidaritySurcharge = periodAmount;
			} else {
				result.solidaritySurcharge = 0L;
			}

			if (input.churchTax > 0) {
				// The church-tax base is the surcharge base, not the wage tax, so child allowances
				// lower it.
				amountInCents = surchargeBase * 100L;
				convertToPeriod();
				result.churchTaxBase = periodAmount;
			} else {
				result.churchTaxBase = 0L;
			}
		} catch (Exception exception) {
			errors.report("MBERECH-1");
		}

		try {
			// The other-payment passes use yearly amounts. This assignment also changes the
			// caller's TaxInput object.
			input.period = 1;
			if (input.months == 0) {
				input.months = 12;
			}
			// With no other payment, every other-payment output is zero and both passes are
			// skipped.
			if (input.otherPayment == 0L) {
				result.otherInsuranceDeduction = 0L;
				annualTaxAfter = 0L;
				result.otherWageTax = 0L;
				result.otherSolidaritySurcharge = 0L;
				result.otherChurchTaxBase = 0L;
			} else {
				// Tax without the other payment
				grossIncome = new TmBetrag(input.annualWage).dividieren(100L);
				annualPensionBase = new TmBetrag(input.annualPension).dividieren(100L);
				yearAllowance = new TmBetrag(input.annualAllowance).dividieren(100L);
				yearAddition = new TmBetrag(input.annualAddition).dividieren(100L);
				initialize();
				computeNetIncome();
				// computeNetIncome has just reset baseIncome, so this deduction lowers only the
				// contribution base and leaves netIncome unchanged.
				baseIncome = baseIncome.minus(new TmBetrag(input.annualDeduction).dividieren(100L));
				computeAllowances();
				usedAllowanceBefore = new TmBetrag(employeeLumpSum).plus(pensionAllowance).plus(new TmBetrag(pensionAllowanceSupplement)).toCent();
				computeTaxBase();
				excessBefore = taxBase.minus(new TmBetrag(basicAllowance)).toCent();
				if (excessBefore < 0L) {
					excessBefore = 0L;
				}
				// Yearly tax without the other payment, in cents, kept for the difference taken
				// further down.
				annualTaxBefore = tax * 100L;
				computeCentAmount();
				// This holds the insurance amount without the other payment until the with-payment
				// pass replaces it with the difference.
				result.otherInsuranceDeduction = insuranceCents;

				// Tax including the other payment
				grossIncome = new TmBetrag(input.annualWage + input.otherPayment).dividieren(100L);
				// A zero pension base makes initialize take its zero branch, which clears both
				// pension allowances.
				annualPensionBase = new TmBetrag(0L).dividieren(100L);
				otherPaymentPensionBase = input.deathBenefit;
				initialize();

				// otherPensionAllowance and otherPensionAllowanceSupplement come from initialize and replace pensionAllowance and pensionAllowanceSupplement
				// for the pass that includes the other payment.
				pensionAllowance = otherPensionAllowance.clone();
				computeNetIncome();
				baseIncome = baseIncome.minus(new TmBetrag(input.annualDeduction).dividieren(100L)).minus(new TmBetrag(input.otherPaymentDeduction).dividieren(100L));
				pensionAllowanceSupplement = otherPensionAllowanceSupplement;
				computeAllowances();
				// usedAllowanceIncrease is the growth of the allowances caused by the other payment.
				usedAllowanceIncrease = new TmBetrag(employeeLumpSum).plus(pensionAllowance).plus(new TmBetrag(pensionAllowanceSupplement)).toCent() - usedAllowanceBefore;

				computeTaxBase();
				excessAfter = taxBase.minus(new TmBetrag(basicAllowance)).toCent();
				if (excessAfter < 0L) {
					excessAfter = 0L;
				}
				computeCentAmount();
				// Insurance deduction caused by the other payment alone.
				result.otherInsuranceDeduction = insuranceCents - result.otherInsuranceDeduction;

				annualTaxAfter = tax * 100L;
				// The yearly difference in cents is turned into euros, multiplied by the factor,
				// rounded down and turned back into cents. Before 500000 and after 530000 with
				// factor 1 give 30000. A negative result is set to zero below.
				result.otherWageTax = new TmBetrag(annualTaxAfter - annualTaxBefore).dividieren(100L).multiplizieren(input.factor).abrunden() * 100L;
				if (result.otherWageTax < 0L) {
					result.otherWageTax = 0L;
				}
				// A flat 5.5 % with no threshold or 20 % cap: 30000 cents give 1650 * 0.01 = 16.50
				// euros, which is 1650 cents.
				result.otherSolidaritySurcharge = TmBetrag.parseDouble(result.otherWageTax * 5.5 / 100.0).dividieren(100L).toCent();
				if (input.churchTax > 0) {
					result.otherChurchTaxBase = result.otherWageTax;
				} else {
					result.otherChurchTaxBase = 0L;
				}
			}
		} catch (Exception exception) {
			errors.report("MSONST-1");
		}

		// Negative multi-year compensation is treated as zero.
		if (input.multiYearCompensation < 0L) {
			input.multiYearCompensation = 0L;
		}

		if (0L > 0L) {
			errors.report("not implemented: MVMT");
		} else {
			result.multiYearWageTax = 0L;
			result.multiYearSolidaritySurcharge = 0L;
			result.multiYearChurchTaxBase = 0L;
		}

		return result;
	}

	/**
	 * Only a zero pension base is handled here. Any other value is reported and leaves the pension
	 * allowance fields as they were. Age relief is reset in both cases.
	 */
	private void initialize() {
		if (annualPensionBase.istGleich(new TmBetrag())) {
			pensionAllowanceSupplement = 0L;
			pensionAllowance = new TmBetrag();
			otherPensionAllowanceSupplement = 0L;
			otherPensionAllowance = new TmBetrag();
		} else {
			errors.report("not implemented: MRE4");
		}
		resetAgeRelief();
	}

	private void resetAgeRelief() {
		ageRelief = new TmBetrag();
	}

	/**
	 * netIncome is gross minus pension allowance, age relief and the yearly allowance, plus the
	 * yearly addition, and never below zero. Gross 36000, allowance 1000 and addition 500 give
	 * 35500.
	 */
	private void computeNetIncome() {
		try {
			netIncome = grossIncome.minus(pensionAllowance).minus(ageRelief).minus(yearAllowance).plus(yearAddition);
			if (netIncome.istKleiner(new TmBetrag())) {
				netIncome = new TmBetrag();
			}
			// A clone, because computeContributions changes baseIncome in place with setEuro and
			// must not change grossIncome.
			baseIncome = grossIncome.clone();
			taxablePension = annualPensionBase.minus(pensionAllowance);
			if (taxablePension.istKleiner(new TmBetrag())) {
				taxablePension = new TmBetrag();
			}
		} catch (Exception exception) {
			errors.report("MRE4ABZ-1");
		}
	}

	/**
	 * Reads taxablePension and netIncome from computeNetIncome. It sets employeeLumpSum, divisor,
	 * childAllowance and allowanceSum, all in whole euros, for computeTaxBase.
	 */
	private void computeAllowances() {
		try {
			employeeLumpSum = 0L;
			// pensionAllowanceSupplement can never exceed the whole euros of the taxable pension.
			if (!taxablePension.istKleiner(new TmBetrag()) && taxablePension.getEuro() < pensionAllowanceSupplement) {
				pensionAllowanceSupplement = taxablePension.getEuro();
			}
			// Class 6 gets no lump sums, and its supplements are set to zero.
			if (input.taxClass < 6) {
				if (taxablePension.istGroesse(new TmBetrag())) {
					// employeeLumpSum is capped at 102, or at the taxable pension minus pensionAllowanceSupplement when that
					// is smaller, rounded up.
					if (taxablePension.minus(new TmBetrag(pensionAllowanceSupplement)).istKleiner(new TmBetrag(102L))) {
						employeeLumpSum = taxablePension.minus(new TmBetrag(pensionAllowanceSupplement)).aufrunden();
					} else {
						employeeLumpSum = 102L;
					}
				}
			} else {
				pensionAllowanceSupplement = 0L;
				otherPensionAllowanceSupplement = 0L;
			}
			// A second cap of 1000 is added when net income exceeds the taxable pension.
			if (input.taxClass < 6 && netIncome.istGroesse(taxablePension)) {
				// If the gap is under 1000 it is added and rounded up: net 500 with no pension
				// gives 500. A net income of 30000 adds the full 1000.
				if (netIncome.minus(taxablePension).istKleiner(new TmBetrag(1000L))) {
					employeeLumpSum = new TmBetrag(employeeLumpSum).plus(netIncome).minus(taxablePension).aufrunden();
				} else {
					employeeLumpSum += 1000L;
				}
			}
			divisor = 1;
			if (input.taxClass == 1) {
				flatAllowance = 36L;
				// Child allowance counts times 7620 euros, or 3810 in class 4, with whole euros
				// kept: 1.5 gives 11430.
				childAllowance = input.childAllowances.multiplizieren(7620L).getEuro();
			} else if (input.taxClass == 2) {
				// Only class 2 sets classTwoRelief; in other classes it keeps its default zero,
				// since taxClass does not change during calculate.
				classTwoRelief = 1908L;
				flatAllowance = 36L;
				childAllowance = input.childAllowances.multiplizieren(7620L).getEuro();
			} else if (input.taxClass == 3) {
				divisor = 2;
				flatAllowance = 36L;
				childAllowance = input.childAllowances.multiplizieren(7620L).getEuro();
			} else if (input.taxClass == 4) {
				flatAllowance = 36L;
				childAllowance = input.childAllowances.multiplizieren(3810L).getEuro();
			} else {
				if (input.taxClass == 5) {
					flatAllowance = 36L;
				}
				childAllowance = 0L;
			}
			allowanceSum = new TmBetrag(classTwoRelief + employeeLumpSum + flatAllowance + pensionAllowanceSupplement);
		} catch (Exception exception) {
			errors.report("MZTABFB-1");
		}
	}

	/**
	 * Contributions must come first, because taxBase subtracts contributionTotal.
	 * computeTaxableIncome then sets tax.
	 */
	private void computeTaxBase() {
		computeContributions();
		taxBase = netIncome.minus(allowanceSum).minus(contributionTotal);
		computeTaxableIncome();
	}

	/**
	 * The pension share is base, capped at pensionCeiling, times pensionShareFactor times
	 * pensionRate: a base of 50000 gives 50000 * 0.76 * 0.093 = 3534.
	 */
	private void computeContributions() {
		if (input.pensionInsuranceType > 1) {
			pensionContribution = new TmBetrag();
		} else {
			if (baseIncome.istGroesse(new TmBetrag(pensionCeiling))) {
				baseIncome.setEuro(pensionCeiling);
				baseIncome.setCent(0);
			}
			pensionContribution = TmBetrag.parseDouble(pensionShareFactor).multiplizieren(baseIncome);
			pensionContribution = pensionContribution.multiplizieren(TmBetrag.parseDouble(pensionRate));
		}
		// 12 % of the base (euro 0, cent 12), capped at 1900, or at 3000 in class three: 50000
		// gives 6000, which is capped to 1900.
		insuranceContribution = baseIncome.multiplizieren(new TmBetrag(0L, 12));
		if (input.taxClass == 3) {
			capAmount = new TmBetrag(3000L);
		} else {
			capAmount = new TmBetrag(1900L);
		}
		if (insuranceContribution.istGroesse(capAmount)) {
			insuranceContribution = capAmount.clone();
		}
		// contributionTotal, set by computeHealthContribution, is replaced by this lump sum when
		// the lump sum is larger. That is why the health step must run before the comparison.
		lumpSum = new TmBetrag(pensionContribution.plus(insuranceContribution).aufrunden());
		computeHealthContribution();
		if (lumpSum.istGroesse(contributionTotal)) {
			contributionTotal = lumpSum.clone();
		}
	}

	/**
	 * Caps baseIncome at healthCeiling and sets contributionTotal to the health contribution plus
	 * pensionContribution, rounded up.
	 */
	private void computeHealthContribution() {
		if (baseIncome.istGroesse(new TmBetrag(healthCeiling))) {
			baseIncome = new TmBetrag(healthCeiling);
		}
		// Private insurance uses the monthly contribution in cents times 12 over 100 as a yearly
		// amount in euros; class 6 gets none.
		if (input.privateInsurance > 0) {
			if (input.taxClass == 6) {
				healthContribution = new TmBetrag();
			} else {
				healthContribution = input.privateInsuranceContribution.multiplizieren(12L).dividieren(100L);
				if (input.privateInsurance == 2) {
					// The private contribution is reduced by the subsidy share computed at rates
					// employerHealthRate and employerCareRate.
					healthContribution = healthContribution.minus(baseIncome.multiplizieren(employerHealthRate + employerCareRate));
				}
			}
		} else {
			// Statutory insurance: a base of 54450 at 0.078 + 0.01525 gives 5077.4625.
			healthContribution = baseIncome.multiplizieren(employeeHealthRate + employeeCareRate);
		}
		contributionTotal = new TmBetrag(healthContribution.plus(pensionContribution).aufrunden());
	}

	private void computeTaxableIncome() {
		// A tax base under 1 euro becomes zero. Otherwise the base is divided by divisor and
		// rounded down: 60001.50 in class three gives 30000.
		if (taxBase.istKleiner(new TmBetrag(1L))) {
			taxBase = new TmBetrag();
			taxableIncome = new TmBetrag();
		} else {
			taxableIncome = new TmBetrag(taxBase.dividieren(divisor).abrunden());
		}
		// Classes 1 to 4 use the tariff directly; classes 5 and 6 use the split method.
		if (input.taxClass < 5) {
			applyTariff();
		} else {
			applyClassFiveSixTariff();
		}
	}

	// Income tax tariff applied to the taxable income per divisor
	private void applyTariff() {
		// Income at or below basicAllowance pays no tax. Up to 14254 the second zone applies:
		// 10000 gives y = 0.0832, (0.0832 * 980.14 + 1400) * 0.0832 = 123.26, rounded down to 123.
		if (taxableIncome.istKleiner(new TmBetrag(basicAllowance + 1L))) {
			tax = 0L;
		} else if (taxableIncome.istKleiner(new TmBetrag(14255L))) {
			scaledIncome = taxableIncome.minus(new TmBetrag(basicAllowance)).toDouble() / 10000.0;
			polynomial = scaledIncome * 980.14;
			polynomial += 1400.0;
			tax = TmBetrag.parseDouble(polynomial * scaledIncome).abrunden();
		} else if (taxableIncome.istKleiner(new TmBetrag(55961L))) {
			scaledIncome = taxableIncome.minus(new TmBetrag(14254L)).toDouble() / 10000.0;
			polynomial = scaledIncome * 216.16;
			polynomial += 2397.0;
			polynomial *= scaledIncome;
			tax = TmBetrag.parseDouble(polynomial + 965.58).abrunden();
		} else if (taxableIncome.istKleiner(new TmBetrag(265327L))) {
			// Linear zones follow: 42 % up to 265326, 45 % above, each minus a fixed amount.
			tax = TmBetrag.parseDouble(taxableIncome.toDouble() * 0.42 - 8780.9).abrunden();
		} else {
			tax = TmBetrag.parseDouble(taxableIncome.toDouble() * 0.45 - 16740.68).abrunden();
		}
		// The tax on the divided income is multiplied back, so class three pays twice the tax on
		// half the income.
		tax *= divisor;
	}

	private void applyClassFiveSixTariff() {
		// Works on whole euros. Each computeSplitTax call overwrites taxableIncome and tax, so the
		// values needed later are kept in other fields first.
		roundedIncome = taxableIncome.getEuro();
		if (roundedIncome > class5Limit2) {
			// Above class5Limit2 the split tax at class5Limit2 is taken, then 42 % up to
			// class5Limit3 and 45 % above it.
			bracketIncome = class5Limit2;
			computeSplitTax();
			if (roundedIncome > class5Limit3) {
				tax += TmBetrag.parseDouble((class5Limit3 - class5Limit2) * 0.42).abrunden();
				tax += TmBetrag.parseDouble((roundedIncome - class5Limit3) * 0.45).abrunden();
				return;
			}
			tax += TmBetrag.parseDouble((roundedIncome - class5Limit2) * 0.42).abrunden();
			return;
		}
		bracketIncome = roundedIncome;
		computeSplitTax();
		// Above class5Limit1 the result is compared with the split tax at class5Limit1 plus 42 % of
		// the excess, and the lower value is kept. savedTax holds the first result because
		// computeSplitTax overwrites tax.
		if (roundedIncome > class5Limit1) {
			savedTax = tax;
			bracketIncome = class5Limit1;
			computeSplitTax();
			upperBracketTax = tax + TmBetrag.parseDouble((roundedIncome - class5Limit1) * 0.42).abrunden();
			// The lower of both results applies
			if (upperBracketTax < savedTax) {
				tax = upperBracketTax;
				return;
			}
			tax = savedTax;
		}
	}

	// Twice the difference between the tax on 125 % and on 75 % of the income, at least 14 % of it
	private void computeSplitTax() {
		taxableIncome = new TmBetrag(bracketIncome).multiplizieren(new TmBetrag(1L, 25));
		applyTariff();
		upperTax = tax;
		taxableIncome = new TmBetrag(bracketIncome).multiplizieren(new TmBetrag(0L, 75));
		applyTariff();
		lowerTax = tax;
		// Shift binds more weakly than minus, so this is (upperTax - lowerTax) * 2.
		taxDifference = upperTax - lowerTax << 1;
		// The floor is 14 % of the bracket income, rounded down.
		minimumTax = TmBetrag.parseDouble(bracketIncome * 0.14).abrunden();
		if (minimumTax > taxDifference) {
			tax = minimumTax;
			return;
		}
		tax = taxDifference;
	}

	// Scales the yearly amount to the payment period
	private void convertToPeriod() {
		// Yearly amounts pass through unchanged.
		if (input.period == 1) {
			periodAmount = amountInCents;
			return;
		}
		if (input.period == 2) {
			// amountInCents is given to parseDouble as a plain number and getEuro keeps its whole
			// part, so the result stays in cents with the fraction dropped: 1000000 monthly gives
			// 83333.
			periodAmount = TmBetrag.parseDouble(amountInCents / 12.0).getEuro();
			return;
		}
		if (input.period == 3) {
			// Multiplying before dividing keeps precision in long arithmetic.
			periodAmount = TmBetrag.parseDouble(amountInCents * 7L / 360L).getEuro();
			return;
		}
		periodAmount = TmBetrag.parseDouble(amountInCents / 360L).getEuro();
	}

	/**
	 * Private insurance yields the larger of the insurance and health contributions, in cents.
	 * Statutory insurance yields zero.
	 */
	private void computeCentAmount() {
		if (input.privateInsurance > 0) {
			if (insuranceContribution.istGroesse(healthContribution)) {
				insuranceCents = insuranceContribution.toCent();
				return;
			}
			insuranceCents = healthContribution.toCent();
			return;
		}
		insuranceCents = 0L;
	}
}
