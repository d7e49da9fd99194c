/*
 * Sums amounts stored on entries of the reporter's data, using only static methods and no shared
 * state. sumForPeriod turns a period object's year and month into numbers and hands them to
 * sumMatching, which scans every entry, keeps type 102 entries that reference the key and fall in
 * that year up to that month, and adds up what amountOf reads from each. amountOf maps a kind
 * number to one stored amount or list item. isDue is a separate check on an entry date against the
 * first day of a period.
 */
package dordeto.calc;

import java.util.Calendar;
import java.util.Date;

import dordeto.ErrorReporter;
import dordeto.dto.ObjektDto;
import dordeto.dto.TmBetrag;
import dordeto.fromTemplate.DateCalc;
import dordeto.fromTemplate.DateParser;
import dordeto.util.NumberParser;

public final class EntryAmounts {

	// sums the amounts of the given kind for the key of the object up to the year and month of the period
	public static TmBetrag sumForPeriod(ErrorReporter context, ObjektDto objekt, ObjektDto monat, int art)
	{
		// 2016 and 1 are the fallback values passed to NumberParser for the period's year and
		// month.
		return sumMatching(context, objekt.getKey(), NumberParser.parseInt(monat.getYear(), 2016), NumberParser.parseInt(monat.getMonth(), 1), art);
	}

	/**
	 * Sums entries of type 102 whose reference key equals objektKey, in year jahr, up to and
	 * including month monat.
	 */
	public static TmBetrag sumMatching(ErrorReporter context, String objektKey, int jahr, int monat, int art) {
		// Starts at zero, so a key with no matching entries gives zero.
		TmBetrag aktbetrag = new TmBetrag();
		for(ObjektDto verwOj : context.getData().getEntries().toList())
		{
			try {
				// only type 102 entries that reference the key
				if ("102".equals(verwOj.getType()) && objektKey.equals(verwOj.getReferenceKey()))
				{
					// -1 is passed as the fallback so the check below can spot an unreadable year
					// or month.
					int j = NumberParser.parseInt(verwOj.getYear(), -1);
					int m = NumberParser.parseInt(verwOj.getMonth(), -1);
					// An entry with an unreadable year or month is skipped; the scan goes on.
					if (j == -1 || m == -1)
					{
						continue;
					}
					else if (j== jahr && m <= monat) // same year, up to the given month
					{
						// For example, with jahr 2020 and monat 4, entries of 2020 for months 1
						// and 3 are added, month 5 is not, and an entry of 2019 is ignored even
						// though it is earlier.
						aktbetrag = aktbetrag.plus(amountOf(verwOj, art));
					}//end j
				}//end 102/objektKey
			}
			catch (Exception ex)
			{
				// A failure on any single entry drops the sum built so far and returns zero, not a
				// partial total.
				return new TmBetrag();
			}
		}//end for
		return aktbetrag;   
	}

	/**
	 * Reads one amount chosen by art and returns zero for any art not listed. Some kinds hold a
	 * semicolon-separated list: arts 21, 22, 23, 25, 55 and 111 take the first item, 51 to 54, 56
	 * and 112 take the second item of the matching list, and 113 takes the third.
	 */
	public static TmBetrag amountOf(ObjektDto verwOj, int art) {
		TmBetrag aktbetrag = new TmBetrag();
		try {

			TmBetrag wbetrag = new TmBetrag();
			if (art==1)
			{
				wbetrag = TmBetrag.parseDbToTmbetrag_OhneException(verwOj.getKind1Amount());
			}
			else if (art==2)
			{
				wbetrag = TmBetrag.parseDbToTmbetrag_OhneException(verwOj.getKind2Amount());
			}
			else if (art==3)
			{
				wbetrag = TmBetrag.parseDbToTmbetrag_OhneException(verwOj.getKind3Amount());
			}
			else if (art==10)
			{
				wbetrag = TmBetrag.parseDbToTmbetrag_OhneException(verwOj.getKind10Amount());
			}
			else if (art==21)
			{
				// The length check keeps an absent position from throwing; the amount then stays
				// zero.
				String[] arr = verwOj.getKind21Amounts().split(";");
				if (arr.length > 0) 	wbetrag = TmBetrag.parseDbToTmbetrag_OhneException(arr[0]);
			}
			else if (art==22)
			{
				String[] arr = verwOj.getKind22Amounts().split(";");
				if (arr.length > 0) 	wbetrag = TmBetrag.parseDbToTmbetrag_OhneException(arr[0]);
			}
			else if (art==23)
			{
				String[] arr = verwOj.getKind23Amounts().split(";");
				if (arr.length > 0) 	wbetrag = TmBetrag.parseDbToTmbetrag_OhneException(arr[0]);
			}
			else if (art==24)
			{
				wbetrag = TmBetrag.parseDbToTmbetrag_OhneException(verwOj.getKind24Amount());
			}
			else if (art==25)
			{
				String[] arr = verwOj.getKind25Amounts().split(";");
				if (arr.length > 0) 	wbetrag = TmBetrag.parseDbToTmbetrag_OhneException(arr[0]);
			}
			else if (art==30)
			{
				wbetrag = TmBetrag.parseDbToTmbetrag_OhneException(verwOj.getKind30Amount());
			}
			else if (art==40)
			{
				wbetrag = TmBetrag.parseDbToTmbetrag_OhneException(verwOj.getKind40Amount());
			}
			else if (art==41)
			{
				wbetrag = TmBetrag.parseDbToTmbetrag_OhneException(verwOj.getKind41Amount());
			}
			else if (art==42)
			{
				wbetrag = TmBetrag.parseDbToTmbetrag_OhneException(verwOj.getKind42Amount());
			}
			else if (art==51)
			{
				// Reads the same kind 21 list as art 21, but its second item.
				String[] arr = verwOj.getKind21Amounts().split(";");
				if (arr.length > 1) 	wbetrag = TmBetrag.parseDbToTmbetrag_OhneException(arr[1]);
			}
			else if (art==52)
			{
				String[] arr = verwOj.getKind22Amounts().split(";");
				if (arr.length > 1) 	wbetrag = TmBetrag.parseDbToTmbetrag_OhneException(arr[1]);
			}
			else if (art==53)
			{
				String[] arr = verwOj.getKind23Amounts().split(";");
				if (arr.length > 1) 	wbetrag = TmBetrag.parseDbToTmbetrag_OhneException(arr[1]);
			}
			else if (art==54)
			{
				String[] arr = verwOj.getKind25Amounts().split(";");
				if (arr.length > 1) 	wbetrag = TmBetrag.parseDbToTmbetrag_OhneException(arr[1]);
			}
			else if (art==55)
			{
				String[] arr = verwOj.getKind55Amounts().split(";");
				if (arr.length > 0) 	wbetrag = TmBetrag.parseDbToTmbetrag_OhneException(arr[0]);
			}
			else if (art==56)
			{
				String[] arr = verwOj.getKind55Amounts().split(";");
				if (arr.length > 1) 	wbetrag = TmBetrag.parseDbToTmbetrag_OhneException(arr[1]);
			}
			else if (art==57)
			{
				wbetrag = TmBetrag.parseDbToTmbetrag_OhneException(verwOj.getKind57Amount());
			}
			else if (art==60)
			{
				wbetrag = TmBetrag.parseDbToTmbetrag_OhneException(verwOj.getKind60Amount());
			}
			else if (art==100)
			{
				// sum of kinds 60, 40 and 113
				aktbetrag = aktbetrag.plus(TmBetrag.parseDbToTmbetrag_OhneException(verwOj.getKind60Amount()) );
				aktbetrag = aktbetrag.plus(TmBetrag.parseDbToTmbetrag_OhneException(verwOj.getKind40Amount()) );
				String [] calc = verwOj.getKind111Amounts().split(";");
				// Adds the third item of the kind 111 list, the same value art 113 reads, only
				// when the list has at least three items.
				if (calc.length>2) aktbetrag = aktbetrag.plus(TmBetrag.parseDbToTmbetrag_OhneException(calc[2]) );
				// Reset so the shared addition below adds nothing more for art 100.
				wbetrag = new TmBetrag();
			}
			else if (art==111)
			{
				String[] arr = verwOj.getKind111Amounts().split(";");
				if (arr.length > 0) 	wbetrag = TmBetrag.parseDbToTmbetrag_OhneException(arr[0]);
			}
			else if (art==112)
			{
				String [] arr = verwOj.getKind111Amounts().split(";");
				if (arr.length > 1) 	wbetrag = TmBetrag.parseDbToTmbetrag_OhneException(arr[1]);
			}
			else if (art==113)
			{
				String [] arr = verwOj.getKind111Amounts().split(";");
				if (arr.length > 2) 	wbetrag = TmBetrag.parseDbToTmbetrag_OhneException(arr[2]);
			}
			else if (art==120)
			{
				wbetrag = TmBetrag.parseDbToTmbetrag_OhneException(verwOj.getKind120Amount());
			}
			else if (art==125)
			{
				wbetrag = TmBetrag.parseDbToTmbetrag_OhneException(verwOj.getKind125Amount());
			}
			// For every art other than 100 this is the only place the read amount reaches the
			// result.
			aktbetrag = aktbetrag.plus(wbetrag);
		}
		catch (Exception ex) {aktbetrag = new TmBetrag();}
		// Any exception while reading yields zero instead.
		return aktbetrag;
	}

	// true if the entry date cannot be parsed or the first day of the period lies after the shifted entry date
	public static boolean isDue(ObjektDto verwOj, ObjektDto abOj) {

		// An entry date that cannot be parsed makes the entry due at once.
		String entryDateText = verwOj.getDateText();
		Date dEntryDate = DateParser.parse(entryDateText);
		if (dEntryDate == null) return true;

		// The boundary is the entry date moved 23 years on and then one day back.
		Date dUpperBoundary = DateCalc.add(dEntryDate, Calendar.YEAR, 23);
		dUpperBoundary = DateCalc.add(dUpperBoundary, Calendar.DATE, -1);

		Date abDatum = DateParser.fromParts("1", abOj.getMonth(), abOj.getYear());
		// after is strict, so a period that starts exactly on the boundary day is not yet due.
		if (abDatum.after(dUpperBoundary)) return true;
		return false;
	}
}
