/*
 * Holds a tax calculation's results as public long fields in three groups: the regular period,
 * other payments and multi-year pay; MainFrame reads them as cents.
 */
package dordeto.calc;

public final class TaxResult {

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
