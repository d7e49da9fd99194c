package dordeto.tax.wage;

import dordeto.dto.TmBetrag;

public final class TaxInput {

	public int pensionInsuranceType;
	public double healthSurchargeRate;
	public int careRegion;
	public int careSurcharge;
	public int period;
	public long monthlyWage;
	public long wage;
	public long yearlyPensionIncome;
	public long yearlyAllowance;
	public long yearlyAddition;
	public int factorMethod;
	public double factor = 1.0;
	public TmBetrag childAllowances;
	public int churchTax;
	public int months;
	public long otherPayment;
	public long pensionIncome;
	public long allowance;
	public long addition;
	public long exemptWage;
	public long otherPensionIncome;
	public long passthroughValue;
	public long exemptOtherPayment;
	public long annualWage;
	public long annualPension;
	public long annualAllowance;
	public long annualAddition;
	public long annualDeduction;
	public long otherPaymentAdjustment;
	public long otherPaymentDeduction;
	public long multiYearPayment;
	public long multiYearPension;
	public long multiYearWage;
	public int taxClass;
	public int privateInsurance;
	public TmBetrag privateInsuranceContribution;

}
