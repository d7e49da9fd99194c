/*
 * Moves a date by a number of units of one Calendar field in the default time zone; a negative
 * count moves it back.
 */
package dordeto.fromTemplate;

import java.util.Calendar;
import java.util.Date;

public final class DateCalc {

	/** Kalenderrechnung: feld wie Calendar.YEAR (1) oder Calendar.DATE (5). */
	public static Date add(Date datum, int feld, int anzahl) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(datum);
		calendar.add(feld, anzahl);
		return calendar.getTime();
	}
}
