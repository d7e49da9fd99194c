/*
 * Mutable holder of wage tax inputs as public fields. The wage tests pass wage in cents, so 300000
 * is 3000,00, and set period to 1, 2, 3 or 4 for year, month, week or day. factor starts at 1.0.
 */
package dordeto.tax.wage;

import dordeto.dto.TmBetrag;

public final class TaxInput {

	public int pensionInsuranceType;
	public double healthRate;
	public int careRegion;
	public int careSurcharge;
	public int period;
	public long wage;
	public long pension;
	public long allowance;
	public long addition;
	public int factorMethod;
	public double factor = 1.0;
	public TmBetrag childAllowances;
	public int churchTax;
	public int months;
	public long otherPayment;
	public long otherPaymentPension;
	public long deathBenefit;
	public long annualWage;
	public long annualPension;
	public long annualAllowance;
	public long annualAddition;
	public long annualDeduction;
	public long otherPaymentDeduction;
	public long multiYearCompensation;
	public long multiYearWage;
	public int taxClass;
	public int privateInsurance;
	public TmBetrag privateInsuranceContribution;

}
