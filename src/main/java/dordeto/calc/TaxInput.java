/*
 * Holds the public, mutable inputs that the calculation reads and partly overwrites.
 */
package dordeto.calc;

import dordeto.dto.TmBetrag;

/**
 * This is a mutable input holder. calculate writes periodType, months and multiYearCompensation back, so
 * each run changes the instance.
 */
public final class TaxInput {

	public int regime;
	public int flag3 = 0;
	public long cents;
	/**
	 * Multiplies the computed tax value; the default 1.0 leaves it unchanged.
	 */
	public double factor = 1.0;
	public long annualAllowance;
	public long annualAddition;
	public long annualWage;
	public long annualDeduction;
	public long annualPension;
	public int pensionInsuranceType;
	public double healthRate;
	/**
	 * 1 means annual amounts, 2 monthly (times 12), 3 weekly (times 360/7) and any other value
	 * daily (times 360).
	 */
	public int periodType;
	public long allowance;
	public long addition;
	public TmBetrag privateInsuranceContribution;
	public TmBetrag sum = new TmBetrag();
	public int privateInsurance;
	public int rate2Flag = 0;
	public int careRegion;
	public int careSurcharge = 0;
	public int churchTax;
	public long wage;
	public long otherPayment;
	public long otherPaymentDeduction;
	public long deathBenefit;
	public int taxClass;
	public long pension;
	public long otherPaymentPension;
	public long multiYearCompensation;
	public long multiYearWage;
	public TmBetrag childAllowances;
	/**
	 * A value of 0 is replaced with 12 during the additional-payment pass.
	 */
	public int months;

}
