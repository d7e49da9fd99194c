package dordeto.tax.engine;

public final class TaxResult {

	public long monthlyTaxA;
	public long monthlyTaxB;
	public long lumpTax;
	public long bonusTax;
	public long basicTax;
	public long differenceTax;
	public long bonusTaxTotal;
	public long solidarityTaxValue;
	public long specialTax;
	public long specialTaxTwo;
	public long churchTax;

}
