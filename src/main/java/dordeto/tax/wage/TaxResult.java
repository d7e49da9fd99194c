/*
 * Result fields of the wage tax calculation, all zero when created; the tests read wageTax and
 * solidaritySurcharge as cents for the chosen period.
 */
package dordeto.tax.wage;

public final class TaxResult {

	public long wageTax;
	public long insuranceDeduction;
	public long solidaritySurcharge;
	public long churchTaxBase;
	public long otherInsuranceDeduction;
	public long otherWageTax;
	public long otherSolidaritySurcharge;
	public long otherChurchTaxBase;
	public long multiYearWageTax;
	public long multiYearSolidaritySurcharge;
	public long multiYearChurchTaxBase;

}
