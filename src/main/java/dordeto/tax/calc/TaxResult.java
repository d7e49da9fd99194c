package dordeto.tax.calc;

public final class TaxResult {

	public long wageTax;
	public long insuranceProvision;
	public long solidarity;
	public long solidarityTax;
	public long churchTaxBase;
	public long churchTax;
	public long otherInsuranceProvision;
	public long otherWageTax;
	public long otherSolidarity;
	public long otherSolidarityTax;
	public long otherChurchTaxBase;
	public long otherChurchTax;
	public long multiYearWageTax;
	public long multiYearSolidarity;
	public long multiYearChurchTaxBase;
	public long flatWageTax;
	public long flatSolidarityTax;
	public long flatChurchTax;
	public long extraWageTax;
	public long extraChurchTax;

}
