package dordeto.tax.calc;

import dordeto.dto.TmBetrag;

public final class TaxInput {

	public int pensionInsuranceCode;
	public int pensionExempt;
	public double healthSurcharge;
	public double additionalRate;
	public int careSaxony;
	public int rateOption;
	public int careChildless;
	public int surchargeOption;
	public int period;
	public long wage;
	public long salary;
	public long periodPension;
	public long periodAllowance;
	public long periodAddition;
	public long previousIncome;
	public long insuranceDeduction;
	public long otherDeduction;
	public int ageCode;
	public double factor = 1.0;
	public TmBetrag childAllowances;
	public TmBetrag investmentIncome;
	public TmBetrag otherIncome;
	public TmBetrag privateInsurance;
	public int churchTax;
	public int pensionMonths;
	public int months;
	public long otherPayments;
	public long otherPayment;
	public long annualWage;
	public long annualPension;
	public long annualAllowance;
	public long annualAddition;
	public long annualCompensation;
	public long otherPensionPayment;
	public long otherPensionBase;
	public long otherCompensation;
	public long annualSalary;
	public long annualPreviousIncome;
	public long annualInsuranceDeduction;
	public long annualOtherDeduction;
	public long exemptAmount;
	public long accruedAmount;
	public long otherExemptAmount;
	public long multiYearWage;
	public long multiYearCompensation;
	public int taxClass;
	public int privateInsuranceType;
	public int privateHealth;
	public int careOption;

}
