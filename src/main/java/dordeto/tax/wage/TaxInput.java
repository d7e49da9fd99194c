package dordeto.tax.wage;

import dordeto.dto.TmBetrag;

public final class TaxInput {

	public int pensionInsuranceType;
	public int yearVariant;
	public double healthSurchargeRate;
	public double healthSurchargePercent;
	public int careInsuranceVariant;
	public int careRegion;
	public int childlessSurcharge;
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
	public TmBetrag childCount;
	public int churchTax;
	public int months;
	public int payPeriods;
	public long otherPayment;
	public long otherPayments;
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
	public TmBetrag privateContribution;

}
