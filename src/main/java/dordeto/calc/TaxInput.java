package dordeto.calc;

import dordeto.dto.TmBetrag;

/**
 * This is a mutable input holder. calculate writes periodType, months and minNet back, so
 * each run changes the instance.
 */
public final class TaxInput {

	public int regime;
	public int flag3 = 0;
	public long cents;
	public double factor = 1.0;
	public long startCents;
	public long endCents;
	public long grossCents;
	public long deductionCents;
	public long rawCents;
	public int taxClass;
	public double healthRate;
	public int periodType;
	public long supplementA;
	public long supplementB;
	public TmBetrag rent;
	public TmBetrag sum = new TmBetrag();
	public int loanFlag;
	public int rate2Flag = 0;
	public int statusFlag;
	public int flag2 = 0;
	public int children;
	public long monthlyValue;
	public long extraCents;
	public long deductionB;
	public long payout;
	public int taxType;
	public long ancillary;
	public long auxCents;
	public long minNet;
	public long maxNet;
	public TmBetrag earnings;
	public int months;
	public int privateInsurance;

}
