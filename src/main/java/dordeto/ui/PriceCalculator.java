package dordeto.ui;

import dordeto.dto.TmBetrag;

public final class PriceCalculator {

	/** der Nettopreis eines Bruttopreises beim Umsatzsteuersatz in Prozent, z.B. 119,00 bei 19 gibt 100,00. */
	public static TmBetrag convertPrice(TmBetrag mwstSatz, TmBetrag bruttoPreis) {
		// The factor is a double: 100 / 119 is about 0.8403, and 119,00 times that rounds to
		// 100,00. A rate of 0 returns the price unchanged.
		return bruttoPreis.multiplizieren(100 / (100 + mwstSatz.toDouble()));
	}
}
