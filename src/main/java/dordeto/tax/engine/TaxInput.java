package dordeto.tax.engine;

import dordeto.dto.TmBetrag;

public final class TaxInput {

	public int version;
	public double healthInsurancePercent;
	public int insuranceGroup;
	public int childless;
	public int calculationMode;
	public long monthlyBenefit;
	public long previousYearAmount;
	public long insuranceAmount;
	public long insuranceCap;
	public int extraFlag;
	public double factor = 1.0;
	public TmBetrag childAllowanceInput;
	public int bonusInput;
	public int periodMonths;
	public long supplement;
	public long grossInput;
	public long incomeInput;
	public long expensesInput;
	public long benefitsInput;
	public long deductionInput;
	public long extraInput;
	public long splitCount;
	public long prodA;
	public long minimumInput;
	public long offsetInput;
	public int taxClassCode;
	public int insuranceStatus;
	public TmBetrag pensionInput;

}
