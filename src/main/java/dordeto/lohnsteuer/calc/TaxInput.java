/*
 * Plain mutable holder of the inputs to a wage tax calculation, as public fields with no checks.
 * factor starts at 1.0, the two TmBetrag amounts stay null until set, and every other field starts
 * at zero.
 */
package dordeto.lohnsteuer.calc;

import dordeto.dto.TmBetrag;

public final class TaxInput {

	public double factor = 1.0;
	public TmBetrag childAllowances;
	public TmBetrag privateInsuranceContribution;
	public int pensionInsuranceType;
	public double healthExtraRate;
	public int careRegion;
	public int careSurcharge;
	public int period;
	public long wage;
	public long pension;
	public long allowance;
	public long addition;
	public int churchTax;
	public int months;
	public long otherPayment;
	public long annualWage;
	public long annualPension;
	public long annualAllowance;
	public long annualAddition;
	public long annualDeduction;
	public long deathBenefit;
	public long otherPaymentDeduction;
	public int taxClass;
	public int privateInsurance;

}
