package dordeto.calc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.PreparedStatement;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import dordeto.ErrorReporter;
import dordeto.dto.ObjektDto;
import dordeto.dto.database.DatabaseConnection;
import dordeto.dto.database.DatenbankTest;
import dordeto.dto.database.ObjektTable;

class EntryAmountsTest extends DatenbankTest {

	private final ErrorReporter reporter = new ErrorReporter(new Properties());
	private Map<String, ObjektDto> objekte;

	@BeforeEach
	@SuppressWarnings("unchecked")
	void objekteLaden() throws Exception {
		// The table starts empty for each test, so only the rows below count.
		assertTrue(ObjektTable.loadObjekte().isEmpty());
		// OBJ_ID, OBJ_TYP, OBJ_PARENT, FELD_1 Jahr, FELD_2 Monat, FELD_3 Datum, FELD_4 Art 1, FELD_8 Art 21/51,
		// FELD_14 Art 40, FELD_17 Art 55/56, FELD_19 Art 60, FELD_20 Art 111-113
		zeile("K1", "100", null, "2024", "4", null, null, null, null, null, null, null);
		// ohne lesbaren Monat: wird übersprungen, die Summe läuft weiter
		zeile("E0", "102", "K1", "2024", "", null, "99,00", null, null, null, null, null);
		// Three amounts in FELD_20 and two in FELD_8 test the list handling. The date decides
		// isDue.
		zeile("E1", "102", "K1", "2024", "3", "01.04.2000", "10,00", "1,10;2,20", "4,00", "5,00", "3,00", "0,10;0,20;0,30");
		zeile("E2", "102", "K1", "2024", "5", null, "20,00", null, null, null, null, null);
		zeile("E3", "102", "K1", "2023", "1", null, "40,00", null, null, null, null, null);
		zeile("E4", "101", "K1", "2024", "1", null, "80,00", null, null, null, null, null);
		zeile("E5", "102", "K2", "2024", "1", null, "160,00", null, null, null, null, null);
		zeile("E6", "102", "K1", "2024", "4", "kein Datum", "1,50", null, null, null, null, null);
		List<ObjektDto> geladen = ObjektTable.loadObjekte();
		reporter.getData().setObjekte(geladen);
		objekte = geladen.stream().collect(Collectors.toMap(ObjektDto::getKey, o -> o));
	}

	@Test
	void sumForPeriodAddiertNurTyp102DesSchluesselsImJahrBisZumMonat() {
		ObjektDto k1 = objekte.get("K1");
		// K1 is 2024, month 4: E1 (10,00, month 3) + E6 (1,50, month 4) = 11,50. E0 has no month,
		// E2 is month 5, E3 is 2023, E4 is type 101 and E5 belongs to K2.
		assertEquals("11,50", EntryAmounts.sumForPeriod(reporter, k1, k1, 1).toString());
	}

	@Test
	void amountOfNimmtElement0Und1DerListeUndSummiertArt100() {
		ObjektDto e1 = objekte.get("E1");
		// FELD_8 holds Art 21 and 51 as a list: element 0 gives 1,10, element 1 gives 2,20.
		assertEquals("1,10", EntryAmounts.amountOf(e1, 21).toString());
		assertEquals("2,20", EntryAmounts.amountOf(e1, 51).toString());
		assertEquals("7,30", EntryAmounts.amountOf(e1, 100).toString());
		// FELD_17 holds one value, so element 1 (Art 56) is absent and gives 0,00.
		assertEquals("0,00", EntryAmounts.amountOf(e1, 56).toString());
	}

	@Test
	void isDueBeiUnlesbaremDatumUndNach23JahrenMinusEinemTag() {
		ObjektDto e1 = objekte.get("E1");
		// E6 has an unreadable date and counts as due even in 2000.
		assertTrue(EntryAmounts.isDue(objekte.get("E6"), periode("2000", "1")));
		// 01.04.2000 plus 23 years minus one day is 31.03.2023, so March 2023 is not yet due and
		// April is.
		assertFalse(EntryAmounts.isDue(e1, periode("2023", "3")));
		assertTrue(EntryAmounts.isDue(e1, periode("2023", "4")));
	}

	@Test
	void lesefehlerDerObjekteWirdGemeldetStattEinerTeilliste() throws Exception {
		// Closing the raw connection leaves DatabaseConnection holding a closed one, so the next
		// query fails.
		DatabaseConnection.getConnection().close();
		assertThrows(IllegalStateException.class, ObjektTable::loadObjekte);
	}

	private static void zeile(String... werte) throws Exception {
		try (PreparedStatement ps = DatabaseConnection.getConnection().prepareStatement("INSERT INTO OBJEKTE "
				+ "(OBJ_ID,OBJ_TYP,OBJ_PARENT,FELD_1,FELD_2,FELD_3,FELD_4,FELD_8,FELD_14,FELD_17,FELD_19,FELD_20) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)")) {
			for (int i = 0; i < werte.length; i++) {
				// Values must match the twelve columns in order.
				ps.setString(i + 1, werte[i]);
			}
			ps.executeUpdate();
		}
	}

	private static ObjektDto periode(String jahr, String monat) {
		// Only year and month are set.
		ObjektDto p = new ObjektDto();
		p.setFeld1(jahr);
		p.setFeld2(monat);
		return p;
	}
}
