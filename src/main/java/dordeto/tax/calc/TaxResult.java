/*
 * Public long result fields of a wage tax calculation, grouped as periodic, other-payment,
 * multi-year, flat and extra values, all zero when created.
 */
package dordeto.tax.calc;

public final class TaxResult {

	public long wageTax;
	public long insuranceProvision;
	public long solidarity;
	public long churchTaxBase;
	public long otherInsuranceProvision;
	public long otherWageTax;
	public long otherSolidarity;
	public long otherChurchTaxBase;
	public long multiYearWageTax;
	public long multiYearSolidarity;
	public long multiYearChurchTaxBase;
	public long flatWageTax;
	public long flatSolidarityTax;
	public long flatChurchTax;
	public long extraWageTax;
	public long extraChurchTax;

}
