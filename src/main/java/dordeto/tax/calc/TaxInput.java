/*
 * Mutable holder of wage tax inputs as public fields without validation. It keeps periodic wage
 * values next to annual, other-payment and multi-year values. factor starts at 1.0, the three
 * TmBetrag amounts start as null and every other field at zero.
 */
package dordeto.tax.calc;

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
	public int ageCode;
	public double factor = 1.0;
	public TmBetrag childAllowances;
	public TmBetrag privateInsuranceContribution;
	public TmBetrag privateInsuranceSubsidy;
	public int churchTax;
	public int months;
	public long otherPayment;
	public long annualWage;
	public long annualPension;
	public long annualAllowance;
	public long annualAddition;
	public long annualDeduction;
	public long otherPensionPayment;
	public long deathBenefit;
	public long otherPaymentDeduction;
	public long multiYearWage;
	public long multiYearCompensation;
	public int taxClass;
	public int privateInsurance;
	public int careOption;

}
