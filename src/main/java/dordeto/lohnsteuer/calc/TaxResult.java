/*
 * Plain holder of wage tax results as public long fields, all zero when an instance is created.
 */
package dordeto.lohnsteuer.calc;

public final class TaxResult {

	public long wageTax;
	public long insuranceContribution;
	public long solidarity;
	public long churchTaxBase;
	public long otherInsuranceContribution;
	public long otherWageTax;
	public long otherSolidarity;
	public long otherChurchTaxBase;
	public long extraWageTax;
	public long extraSolidarity;
	public long extraChurchTaxBase;

}
