/*
 * Reads dates as dd.MM.yyyy without leniency, so text such as 31.02.2024 gives null instead of
 * rolling over into March.
 */
package dordeto.fromTemplate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateParser {

	/** liest "dd.MM.yyyy"; null, wo der Text kein solches Datum ist. */
	public static Date parse(String text) {
		if (text == null) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
		format.setLenient(false);
		try {
			return format.parse(text.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	public static Date fromParts(String tag, String monat, String jahr) {
		// Day and month are padded to two digits, so "3", "7", "2024" becomes 03.07.2024;
		// non-numeric text throws NumberFormatException.
		return parse(String.format("%02d.%02d.%s", Integer.parseInt(tag.trim()), Integer.parseInt(monat.trim()), jahr.trim()));
	}
}
