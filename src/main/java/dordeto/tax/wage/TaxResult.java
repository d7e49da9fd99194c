package dordeto.tax.wage;

public final class TaxResult {

	public long wageTax;
	public long insuranceDeduction;
	public long contributionAllowance;
	public long solidaritySurcharge;
	public long churchTaxBase;
	public long otherInsuranceDeduction;
	public long otherContributionAllowance;
	public long otherWageTax;
	public long otherPaymentsTax;
	public long otherSolidaritySurcharge;
	public long otherPaymentsSolidarity;
	public long otherChurchTaxBase;
	public long otherPaymentsChurchTaxBase;
	public long multiYearWageTax;
	public long multiYearTax;
	public long multiYearSolidaritySurcharge;
	public long multiYearSolidarity;
	public long multiYearChurchTaxBase;

}
