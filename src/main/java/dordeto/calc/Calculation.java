package dordeto.calc;

import dordeto.ErrorReporter;
import dordeto.dto.TmBetrag;

/**
 * All intermediate values live in fields, and the private methods pass results to each other
 * through them, so the call order in calculate is part of the logic. calculate also writes back
 * into its TaxInput and scales threshold in place.
 */
public final class Calculation {

	private ErrorReporter context;
	private TaxInput input;
	private TaxResult result = new TaxResult();
	private TmBetrag ageRelief;
	private long employeeLumpSum;
	private long periodAmount;
	private long healthCeiling;
	private long pensionCeiling;
	private long difference;
	private long singleParentRelief;
	private TmBetrag pensionAllowance;
	private TmBetrag otherPaymentPensionAllowance;
	private long pensionAllowanceSupplement;
	private long otherPaymentPensionAllowanceSupplement;
	private long basicAllowance;
	private long cap;
	private long solidarityBase;
	private TmBetrag reduction;
	private TmBetrag addition;
	private long amount;
	private int multiYearMarker;
	private long childAllowanceAmount;
	private double healthRateEmployer;
	private double healthRateEmployee;
	private int divisor;
	private long annualWageTax;
	private long taxWithoutOtherPayment;
	private long taxWithOtherPayment;
	private long percentOfAmount;
	private double careRateEmployer;
	private double careRateEmployee;
	private double pensionRate;
	private double intermediate;
	private long specialExpenseLumpSum;
	private long threshold;
	private TmBetrag annualSolidarity;
	private TmBetrag solidarityCap;
	private long taxValue;
	private long taxHigh;
	private long taxLow;
	private double pensionShareFactor;
	private long otherPaymentPensionBase;
	private long previousTax;
	private TmBetrag provisionCap;
	private long insuranceCents;
	private TmBetrag provisionAllowance;
	private TmBetrag provisionLumpSum;
	private TmBetrag pensionProvision;
	private TmBetrag otherProvision;
	private TmBetrag healthCareProvision;
	private long firstTier;
	private long secondTier;
	private long thirdTier;
	private TmBetrag taxBase;
	private double fraction;
	private TmBetrag netIncome;
	private TmBetrag grossIncome;
	private TmBetrag income;
	private TmBetrag expenseSum;
	private TmBetrag pensionBase;
	private TmBetrag annualPensionBase;
	private TmBetrag netBase;
	private long tierAmount;
	private long amountEuro;
	private long totalCents;
	private long firstTotal;
	private long deltaCents;
	private long excess;
	private long reducedBase;
	private long reducedExcess;

	public Calculation(ErrorReporter reporter, TaxInput taxInput)
	{
		this.context = reporter;
		this.input = taxInput;
	}

	/**
	 * Each stage catches its own exception, reports a code to the context and carries on, so a
	 * failing stage leaves its result fields at their defaults.
	 */
	public final TaxResult calculate(){

		// calculation constants (required in several parts of the calculation)
		if (this.input.pensionInsuranceType < 2) {
			// pensionCeiling, pensionRate and pensionShareFactor are only set for pension insurance
			// types 0 and 1, and computeProvisionLimit reads them only in that case.
			if (this.input.pensionInsuranceType == 0) {
				this.pensionCeiling = 74400;
			}
			else {
				this.pensionCeiling = 64800;
			}
			this.pensionRate = 0.0935;
			this.pensionShareFactor = 0.64;
		}
		this.healthCeiling = 50850;
		// healthRate is given in percent, e.g. 1.3 gives 0.07 + 0.013 = 0.083.
		this.healthRateEmployee = 0.07 + this.input.healthRate/100.0;
		this.healthRateEmployer = 0.07;
		if (this.input.careRegion == 1) {
			this.careRateEmployee = 0.01675;
			this.careRateEmployer = 0.00675;
		}
		else {
			this.careRateEmployee = 0.01175;
			this.careRateEmployer = 0.01175;
		}
		if (this.input.careSurcharge == 1) {
			this.careRateEmployee += 0.0025;
		}
		this.firstTier = 10070;
		this.secondTier = 26832;
		this.thirdTier = 203557;
		this.basicAllowance = 8652;
		this.threshold = 972;

		// annual income of the current period
		try {
			if (this.input.periodType != 1) {
				if (this.input.periodType == 2) {
					// e.g. a wage of 250000 gives 250000 × 12 / 100 = 30000.
					this.grossIncome = new TmBetrag(this.input.wage).multiplizieren(12).dividieren(100);
					this.annualPensionBase = TmBetrag.CentStringToTmBetrag(0);
					this.reduction = new TmBetrag(this.input.allowance).multiplizieren(12).dividieren(100);
					this.addition = new TmBetrag(this.input.addition).multiplizieren(12).dividieren(100);
				}
				else if (this.input.periodType == 3) {
					// weekly: × 360 / 7, cut to the cent, e.g. 70000 gives 36000.00.
					this.grossIncome = TmBetrag.CentStringToTmBetrag(this.input.wage * 360 / 7);
					this.annualPensionBase = TmBetrag.CentStringToTmBetrag(0);
					this.reduction = TmBetrag.CentStringToTmBetrag(this.input.allowance * 360 / 7);
					this.addition = TmBetrag.CentStringToTmBetrag(this.input.addition * 360 / 7);
				}
				else {
					this.grossIncome = new TmBetrag(this.input.wage).multiplizieren(360).dividieren(100);
					this.annualPensionBase = TmBetrag.CentStringToTmBetrag(0);
					this.reduction = new TmBetrag(this.input.allowance).multiplizieren(360).dividieren(100);
					this.addition = new TmBetrag(this.input.addition).multiplizieren(360).dividieren(100);
				}
			}
			else {
				this.grossIncome = new TmBetrag(this.input.wage).dividieren(100);
				this.annualPensionBase = TmBetrag.CentStringToTmBetrag(0);
				this.reduction = new TmBetrag(this.input.allowance).dividieren(100);
				this.addition = new TmBetrag(this.input.addition).dividieren(100);
			}
		}
		catch (Exception ex) {
			this.context.report("MRE4JL-1");
		} 

		// These are reset before the first pass, and the additional-payment pass later sets
		// otherPaymentPensionBase from deathBenefit.
		this.otherPaymentPensionBase = 0;
		this.multiYearMarker = 0;
		this.determineAllowances();
		this.computeNetIncome();

		// tax for the current period
		try {
			this.computeExpenseSum();
			this.totalCents = new TmBetrag(this.employeeLumpSum).plus(this.pensionAllowance).plus(new TmBetrag(this.pensionAllowanceSupplement)).toCent(); 
			this.computeAnnualTax();
			// basicAllowance is held in whole units, so it is scaled by 100 before comparing with
			// cents, e.g. 8652 becomes 865200.
			this.excess = this.netBase.toCent() - 100 * this.basicAllowance;
			if (this.excess < 0) {
				this.excess = 0;
			}
			this.annualWageTax = (long)(this.taxValue * this.input.factor);
			this.amount = this.annualWageTax * 100;
			this.convertToPeriod();
			this.result.periodIncomeTax = this.periodAmount;
			// Reads otherProvision and healthCareProvision left by the preceding computeAnnualTax.
			this.computeProvisionCents();
			this.amount = this.insuranceCents;
			this.convertToPeriod();
			this.result.periodInsuranceContribution = this.periodAmount;
			// With positive childAllowances the child allowance amount is added to the expense sum
			// and the tax is recomputed. computeNetIncome resets income, which computeProvisionLimit
			// capped in place.
			if (this.input.childAllowances.istGroesse(new TmBetrag())) {
				this.expenseSum = this.expenseSum.plus(new TmBetrag(this.childAllowanceAmount));
				this.computeNetIncome();
				this.computeAnnualTax();
				this.solidarityBase = (long)(this.taxValue * this.input.factor);
			}
			else {
				this.solidarityBase = this.annualWageTax;
			}
			// Scaled in place by the divisor of the last computeExpenseSum, so the field holds 972
			// only until the first calculate.
			this.threshold  *= this.divisor;
			if (this.solidarityBase > this.threshold) {
				// 5.5 percent, at most 20 percent of the part above the threshold
				this.annualSolidarity = TmBetrag.parseDouble(this.solidarityBase * 0.055);
				// e.g. solidarityBase 1000: 5.5 percent is 55 and 20 percent of 1000 − 972 is 5.6,
				// so 5.6 is taken.
				this.solidarityCap = new TmBetrag(this.solidarityBase - this.threshold).multiplizieren(20).dividieren(100);
				if (this.solidarityCap.istKleiner(this.annualSolidarity)) {
					this.annualSolidarity = this.solidarityCap.clone();
				}
				this.amount = this.annualSolidarity.toCent();
				this.convertToPeriod();
				this.result.periodSolidaritySurcharge = this.periodAmount;
			}
			else {
				this.result.periodSolidaritySurcharge = 0;
			}
			if (this.input.churchTax > 0) {
				this.amount = this.solidarityBase * 100;
				this.convertToPeriod();
				this.result.periodChurchTaxBase = this.periodAmount;
			}
			else {
				this.result.periodChurchTaxBase = 0;
			}
		}
		catch (Exception ex) {
			this.context.report("MBERECH-1");
		} 

		// additional payments
		try {
			// The input is switched to period type 1, so from here on convertToPeriod returns
			// amounts unchanged.
			this.input.periodType = 1;
			// A month count of 0 stands for a full year of 12.
			if (this.input.months == 0) {
				this.input.months = 12;
			}

			if (this.input.otherPayment == 0) {
				this.result.otherPaymentInsuranceContribution = 0;
				this.taxWithOtherPayment = 0;
				this.result.otherPaymentIncomeTax = 0;
				this.result.otherPaymentSolidaritySurcharge = 0;
				this.result.otherPaymentChurchTaxBase = 0;
			}
			else {
				// tax without the additional payment
				this.grossIncome = new TmBetrag(this.input.annualWage).dividieren(100);
				this.annualPensionBase = new TmBetrag(this.input.annualPension).dividieren(100);
				this.reduction = new TmBetrag(this.input.annualAllowance).dividieren(100);
				this.addition = new TmBetrag(this.input.annualAddition).dividieren(100);
				this.determineAllowances();
				this.computeNetIncome();
				this.income = this.income.minus(new TmBetrag(this.input.annualDeduction).dividieren(100));
				this.computeExpenseSum();
				this.firstTotal = new TmBetrag(this.employeeLumpSum).plus(this.pensionAllowance).plus(new TmBetrag(this.pensionAllowanceSupplement)).toCent();
				this.computeAnnualTax();
				this.reducedBase = this.netBase.minus(new TmBetrag(this.basicAllowance)).toCent();
				if (this.reducedBase < 0) this.reducedBase = 0;
				// taxWithoutOtherPayment and otherPaymentInsuranceContribution keep the results of the
				// pass without the extra payment for the differences below.
				this.taxWithoutOtherPayment = this.taxValue * 100;
				this.computeProvisionCents();
				// Holds the first provision only until it is subtracted after the second pass.
				this.result.otherPaymentInsuranceContribution = this.insuranceCents;

				// tax including the additional payment
				this.grossIncome = new TmBetrag(this.input.annualWage + this.input.otherPayment).dividieren(100);
				// A zero pension base keeps determineAllowances on its supported branch.
				this.annualPensionBase = new TmBetrag(0).dividieren(100);
				this.otherPaymentPensionBase = this.input.deathBenefit;
				this.determineAllowances();
				// Must follow determineAllowances, which resets both pensionAllowance and
				// otherPaymentPensionAllowance.
				this.pensionAllowance = this.otherPaymentPensionAllowance.clone();
				this.computeNetIncome();
				this.income = this.income.minus(new TmBetrag(this.input.annualDeduction).dividieren(100)).minus(new TmBetrag(this.input.otherPaymentDeduction).dividieren(100));
				this.pensionAllowanceSupplement = this.otherPaymentPensionAllowanceSupplement;
				this.computeExpenseSum();
				this.deltaCents = new TmBetrag(this.employeeLumpSum).plus(this.pensionAllowance).plus(new TmBetrag(this.pensionAllowanceSupplement)).toCent() - this.firstTotal;
				this.computeAnnualTax();
				this.reducedExcess = this.netBase.minus(new TmBetrag(this.basicAllowance)).toCent();
				if (this.reducedExcess < 0) this.reducedExcess = 0;
				this.computeProvisionCents();
				this.result.otherPaymentInsuranceContribution = this.insuranceCents - this.result.otherPaymentInsuranceContribution;
				this.taxWithOtherPayment = this.taxValue * 100;
				// The difference is floored to whole units and stored in cents, e.g. 520000 −
				// 480000 = 40000, then 400, then 40000. A negative difference becomes 0.
				this.result.otherPaymentIncomeTax = new TmBetrag (this.taxWithOtherPayment - this.taxWithoutOtherPayment).dividieren(100).multiplizieren(this.input.factor).abrunden() * 100;
				if (this.result.otherPaymentIncomeTax < 0) this.result.otherPaymentIncomeTax = 0;
				// e.g. a yearly difference of 40000 gives 40000 × 5.5 / 100 = 2200 before the
				// conversion.
				this.result.otherPaymentSolidaritySurcharge = TmBetrag.parseDouble(this.result.otherPaymentIncomeTax * 5.5 / 100).dividieren(100).toCent();		
				if (this.input.churchTax > 0) {
					this.result.otherPaymentChurchTaxBase = this.result.otherPaymentIncomeTax;
				}
				else {
					this.result.otherPaymentChurchTaxBase = 0;
				}
			}
		}
		catch (Exception ex) {
			this.context.report("MSONST-1");
		} 

		if (this.input.multiYearCompensation < 0) this.input.multiYearCompensation = 0; 

		// The condition is constant false, so these three result fields are always 0.
		if (0 > 0) {
			this.context.report("not implemented: MVMT"); 
		}
		else {
			this.result.multiYearIncomeTax = 0;
			this.result.multiYearSolidaritySurcharge = 0;
			this.result.multiYearChurchTaxBase = 0;
		}

		return this.result;
	}

	// allowances are only supported when there is no pension base
	private void determineAllowances() {
		if (this.annualPensionBase.istGleich(new TmBetrag())) {
			this.pensionAllowanceSupplement = 0;
			this.pensionAllowance = new TmBetrag();
			this.otherPaymentPensionAllowanceSupplement = 0;
			this.otherPaymentPensionAllowance = new TmBetrag();
		}
		else {
			this.context.report("not implemented: MRE4");
		}
		// The age relief is reset on both branches. With a pension base the other fields keep
		// their earlier values.
		this.resetAgeRelief();
	}

	private void resetAgeRelief() {
		this.ageRelief = new TmBetrag();
	}

	// net income and pension base, both not below zero
	private void computeNetIncome() {
		try {
			this.netIncome = this.grossIncome.minus(this.pensionAllowance).minus(this.ageRelief).minus(this.reduction).plus(this.addition);
			if (this.netIncome.istKleiner(new TmBetrag())) {
				this.netIncome = new TmBetrag();
			}
			// This is a copy because computeProvisionLimit caps income in place with setEuro and
			// setCent, which must not touch grossIncome.
			this.income = this.grossIncome.clone();
			this.pensionBase = this.annualPensionBase.minus(this.pensionAllowance);
			if (this.pensionBase.istKleiner(new TmBetrag())) {
				this.pensionBase = new TmBetrag();
			}
		}
		catch (Exception ex) {
			this.context.report("MRE4ABZ-1");
		}
	}

	// sum of the amounts deducted before the tariff, depending on the tax type
	private void computeExpenseSum() {
		try {
			this.employeeLumpSum = 0;
			// pensionAllowanceSupplement is cut to the euro part of the pension base, e.g. a pension
			// base of 80.50 with a supplement of 100 gives 80.
			if (!this.pensionBase.istKleiner(new TmBetrag()) && this.pensionBase.getEuro() < this.pensionAllowanceSupplement) {
				this.pensionAllowanceSupplement = this.pensionBase.getEuro();
			}
			if (this.input.taxClass < 6) {
				// A pension base less than 102 above the supplement is added, rounded up.
				if (this.pensionBase.istGroesse(new TmBetrag()) && this.pensionBase.minus(new TmBetrag(this.pensionAllowanceSupplement)).istKleiner(new TmBetrag(102))) {
					this.employeeLumpSum = this.pensionBase.minus(new TmBetrag(this.pensionAllowanceSupplement)).aufrunden(); 
				}
			}
			else {
				this.pensionAllowanceSupplement = 0;
				this.otherPaymentPensionAllowanceSupplement = 0;
			}
			// The part of net income above the pension base counts up to 1000, e.g. 400 above adds
			// 400 and 1500 above adds 1000.
			if (this.input.taxClass < 6 && this.netIncome.istGroesse(this.pensionBase)) {
				if (this.netIncome.minus(this.pensionBase).istKleiner(new TmBetrag(1000))) {
					this.employeeLumpSum = new TmBetrag(this.employeeLumpSum).plus(this.netIncome).minus(this.pensionBase).aufrunden(); 
				}
				else {
					this.employeeLumpSum += 1000;
				}
			}
			// Reset on each call. Only tax type 3 sets 2, which halves the tax base and doubles
			// the tariff result.
			this.divisor = 1;
			if (this.input.taxClass == 1) {
				this.specialExpenseLumpSum = 36;
				this.childAllowanceAmount = this.input.childAllowances.multiplizieren(7248).getEuro();
			}
			else if (this.input.taxClass == 2) {
				// singleParentRelief is only ever set here and is not reset, so it stays 1908
				// for later calls on this instance.
				this.singleParentRelief = 1908;
				this.specialExpenseLumpSum = 36;
				this.childAllowanceAmount = this.input.childAllowances.multiplizieren(7248).getEuro();
			}
			else if (this.input.taxClass == 3) {
				this.divisor = 2;
				this.specialExpenseLumpSum = 36;
				this.childAllowanceAmount = this.input.childAllowances.multiplizieren(7248).getEuro();
			}
			else if (this.input.taxClass == 4) {
				this.specialExpenseLumpSum = 36;
				this.childAllowanceAmount = this.input.childAllowances.multiplizieren(3624).getEuro();
			}
			else if (this.input.taxClass == 5) {
				this.specialExpenseLumpSum = 36; 
				this.childAllowanceAmount = 0;
			}
			else if (this.input.taxClass == 6) {
				this.childAllowanceAmount = 0;
			}
			// e.g. tax type 2 with employee lump sum 1000 and no supplement gives 1908 + 1000 +
			// 36 + 0 = 2944.
			this.expenseSum = new TmBetrag(this.singleParentRelief + this.employeeLumpSum + this.specialExpenseLumpSum + this.pensionAllowanceSupplement);
		}
		catch (Exception ex) {
			this.context.report("MZTABFB-1");
		}
	}

	// annual tax amount from the net base
	private void computeAnnualTax() {
		// Must run first, as it sets provisionAllowance and caps income.
		this.computeProvisionLimit();
		this.netBase = this.netIncome.minus(this.expenseSum).minus(this.provisionAllowance);
		this.computeTaxBase();
	}

	// the larger of the lump sum and the health care provision becomes the provision allowance
	private void computeProvisionLimit() {
		if (this.input.pensionInsuranceType > 1) {	
			this.pensionProvision = new TmBetrag();
		}
		else {
			// Caps income in place at the pension ceiling.
			if (this.income.istGroesse(new TmBetrag(this.pensionCeiling))) {
				this.income.setEuro(this.pensionCeiling);
				this.income.setCent(0);
			}
			this.pensionProvision = TmBetrag.parseDouble(this.pensionShareFactor).multiplizieren(this.income);
			this.pensionProvision = this.pensionProvision.multiplizieren(TmBetrag.parseDouble(this.pensionRate));
		}
		// This is income × 0.12, capped at 1900, or 3000 for tax type 3, e.g. 20000 gives 2400,
		// capped to 1900.
		this.otherProvision = this.income.multiplizieren(new TmBetrag(0, 12));
		if (this.input.taxClass == 3) {
			this.provisionCap = new TmBetrag(3000);
		}
		else {
			this.provisionCap = new TmBetrag(1900);
		}
		if (this.otherProvision.istGroesse(this.provisionCap)) {
			this.otherProvision = this.provisionCap.clone();
		}
		this.provisionLumpSum = new TmBetrag(this.pensionProvision.plus(this.otherProvision).aufrunden());
		// computeAdjustment sets provisionAllowance and caps income at the health ceiling, only
		// after otherProvision was taken.
		this.computeAdjustment();
		if (this.provisionLumpSum.istGroesse(this.provisionAllowance)) {
			this.provisionAllowance = this.provisionLumpSum.clone();
		}
	}

	private void computeAdjustment() {
		// income is capped at the health ceiling
		if (this.income.istGroesse(new TmBetrag(this.healthCeiling))) {
			this.income = new TmBetrag(this.healthCeiling);
		}
		if (this.input.privateInsurance>0) {
			if (this.input.taxClass == 6) {
				this.healthCareProvision = new TmBetrag(); 
			}
			else {
				this.healthCareProvision = this.input.privateInsuranceContribution.multiplizieren(12).dividieren(100);
				if (this.input.privateInsurance==2) {
					this.healthCareProvision = this.healthCareProvision.minus(this.income.multiplizieren(this.healthRateEmployer + this.careRateEmployer));
				}
			}
		}
		else {
			// e.g. healthRate 1.3 and careRegion other than 1 give 0.083 + 0.01175 = 0.09475 of
			// income.
			this.healthCareProvision = this.income.multiplizieren(this.healthRateEmployee + this.careRateEmployee);
		}
		this.provisionAllowance = new TmBetrag(this.healthCareProvision.plus(this.pensionProvision).aufrunden());
	}

	private void computeTaxBase() {
		// Bases under 1 give no tax; otherwise the base is divided by the divisor and rounded
		// down.
		if (this.netBase.istKleiner(new TmBetrag(1))) {
			this.netBase = new TmBetrag();
			this.taxBase = new TmBetrag();
		}
		else {
			this.taxBase = new TmBetrag(this.netBase.dividieren(this.divisor).abrunden());
		}
		if (this.input.taxClass < 5) {
			this.applyTariff();
		}
		else {
			this.applyTierTariff();
		}
	}

	// tariff zones for the tax base
	private void applyTariff() {
		if (this.taxBase.istKleiner(new TmBetrag(this.basicAllowance + 1))) {
			this.taxValue = 0;
		}
		else if (this.taxBase.istKleiner(new TmBetrag(13670))) {
			// e.g. a base of 10000 gives fraction 0.1348, and (0.1348 × 993.62 + 1400) × 0.1348 =
			// 206.77, rounded down to 206.
			this.fraction = this.taxBase.minus(new TmBetrag(this.basicAllowance)).toDouble()/10000;
			this.intermediate = this.fraction * 993.62;
			this.intermediate += 1400;
			this.taxValue = TmBetrag.parseDouble(this.intermediate * this.fraction).abrunden();
		}
		else if (this.taxBase.istKleiner(new TmBetrag(53666))) {
			this.fraction = this.taxBase.minus(new TmBetrag(13669)).toDouble()/10000; 
			this.intermediate = this.fraction * 225.4;
			this.intermediate += 2397;
			this.intermediate *= this.fraction;
			this.taxValue = TmBetrag.parseDouble(this.intermediate + 952.48).abrunden();
		}
		else if (this.taxBase.istKleiner(new TmBetrag(254447))) {
			this.taxValue = TmBetrag.parseDouble(this.taxBase.toDouble() * 0.42 - 8394.14).abrunden();
		}
		else {
			this.taxValue = TmBetrag.parseDouble(this.taxBase.toDouble() * 0.45 - 16027.52).abrunden();
		}
		// Undoes the halving in computeTaxBase for tax type 3.
		this.taxValue *= this.divisor;
	}

	// tax for tax types 5 and above, using the tier limits
	private void applyTierTariff() {
		// Read before computeTierTax, which overwrites taxBase.
		this.amountEuro = this.taxBase.getEuro();
		// Above secondTier the result is the tier tax of secondTier, plus 42 percent up to
		// thirdTier and 45 percent beyond.
		if (this.amountEuro > this.secondTier) {
			this.tierAmount = this.secondTier;
			this.computeTierTax();
			if (this.amountEuro > this.thirdTier ) {
				this.taxValue += TmBetrag.parseDouble((this.thirdTier - this.secondTier) * 0.42).abrunden();
				this.taxValue += TmBetrag.parseDouble((this.amountEuro - this.thirdTier) *0.45).abrunden();
			}
			else {
				this.taxValue += TmBetrag.parseDouble((this.amountEuro - this.secondTier) * 0.42).abrunden();
			}
		}
		else {
			this.tierAmount = this.amountEuro;
			this.computeTierTax();
			if (this.amountEuro > this.firstTier) {
				this.previousTax = this.taxValue;
				this.tierAmount = this.firstTier;
				this.computeTierTax();
				this.taxValue += TmBetrag.parseDouble((this.amountEuro - this.firstTier) * 0.42).abrunden();
				this.cap = this.taxValue;
				if (this.cap < this.previousTax) {
					this.taxValue = this.cap;
				}
				else {
					this.taxValue = this.previousTax;
				}
			} 
		}
	}

	// twice the difference between the tax at 125% and at 75%, at least 14% of the tier amount
	private void computeTierTax() {
		this.taxBase = new TmBetrag(this.tierAmount).multiplizieren(new TmBetrag(1, 25));
		this.applyTariff();
		this.taxHigh = this.taxValue;
		this.taxBase = new TmBetrag(this.tierAmount).multiplizieren(new TmBetrag(0, 75));
		this.applyTariff();
		this.taxLow = this.taxValue;
		this.difference = (this.taxHigh-this.taxLow) << 1; // *2
		// e.g. tierAmount 10000: the tax on 12500 is 685 and on 7500 is 0, doubled 1370. 14
		// percent is 1400, which wins.
		this.percentOfAmount = TmBetrag.parseDouble(this.tierAmount * 0.14).abrunden();
		if (this.percentOfAmount > this.difference) {
			this.taxValue = this.percentOfAmount;
		}
		else {
			this.taxValue = this.difference;
		}
	}

	// converts the annual amount to the amount of the period type
	private void convertToPeriod() {
		if (this.input.periodType == 1) {
			this.periodAmount = this.amount;
		}
		else if (this.input.periodType == 2) {
			this.periodAmount = TmBetrag.parseDouble(this.amount/12.0).getEuro();
		}
		else if (this.input.periodType == 3) {
			// amount × 7 / 360 is long arithmetic and truncates before parseDouble, e.g. 1000
			// gives 19.
			this.periodAmount = TmBetrag.parseDouble(this.amount*7/360).getEuro();
		}
		else {
			// Integer division truncates here too, e.g. 1000 gives 2.
			this.periodAmount = TmBetrag.parseDouble(this.amount/360).getEuro();
		}
	}															

	private void computeProvisionCents() {

		// the larger of the other provision and the health care provision, only with private insurance
		if (this.input.privateInsurance>0) {
			if (this.otherProvision.istGroesse(this.healthCareProvision)) {
				this.insuranceCents = this.otherProvision.toCent();
			}
			else {
				this.insuranceCents = this.healthCareProvision.toCent();
			}
		}
		else {
			this.insuranceCents = 0;
		}
	}
}
