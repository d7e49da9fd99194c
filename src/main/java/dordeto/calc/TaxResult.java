package dordeto.calc;

public final class TaxResult {

	public long monthlyDeduction;
	public long monthlyBase;
	public long surchargeMonthly;
	public long childBenefit;
	public long expenseDeduction;
	public long yearlyDifference;
	public long clearedDifference;
	public long clearedAmount;
	public long additionalTax;
	public long clearedRate;
	public long additionalAmount;

	public long baseTax;
	public long deductionBase;
	public long bracketTax;
	public long extraTax;
	public long deductionDiff;
	public long taxDifference;
	public long healthContribution;
	public long extraDeduction;
	public long adjustment;
	public long careContribution;
	public long residual;

	public long ratedTaxCents;
	public long taxFromAltCents;
	public long highTaxCents;
	public long extraTaxCents;
	public long netTaxCents;
	public long lowerTaxCents;
	public long minimumTaxCents;
	public long annualMinTax;
	public long churchCents;
	public long solidarityCents;
	public long surchargeCents;

	public long basicTaxCents;
	public long insuranceTaxCents;
	public long upperZoneCents;
	public long childSurchargeCents;
	public long healthCents;
	public long pensionTaxCents;
	public long roughTaxCents;
	public long solidaritySurchargeCents;
	public long lossCents;
	public long rebateCents;
	public long carryCents;

	public long periodIncomeTax;
	public long periodInsuranceContribution;
	public long periodSolidaritySurcharge;
	public long periodChurchTaxBase;
	public long otherPaymentInsuranceContribution;
	public long otherPaymentIncomeTax;
	public long otherPaymentSolidaritySurcharge;
	public long otherPaymentChurchTaxBase;
	public long multiYearIncomeTax;
	public long multiYearSolidaritySurcharge;
	public long multiYearChurchTaxBase;

}
