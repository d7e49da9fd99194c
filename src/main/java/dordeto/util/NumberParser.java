package dordeto.util;

public final class NumberParser {

	/** die Zahl im Text, oder der Vorgabewert, wo der Text keine ist. */
	public static int parseInt(String text, int vorgabe) {
		try {
			// Null, blank, "4,2" and values beyond int all end in the catch and give vorgabe. " 42
			// " gives 42.
			return Integer.parseInt(text.trim());
		} catch (RuntimeException e) {
			return vorgabe;
		}
	}
}
