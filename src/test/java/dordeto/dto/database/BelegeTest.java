/*
 * Checks that documents and dictionary positions, written as serialized lists to DATA019 and
 * DATA002, load into their tables and are still there after a reconnect. It also checks that
 * without those files all four tables stay empty across restarts. A third test inserts rows into
 * DATEIEN and DBPARAMS with raw SQL, reads a file entry back, and updates a parameter that must
 * keep its new value after a restart. The helpers dokument and position build fixtures of 100 net,
 * 19 VAT and 119 gross, each with positions priced 10,50.
 */
package dordeto.dto.database;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Statement;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import dordeto.dto.DateiDto;
import dordeto.dto.DbParamDto;
import dordeto.dto.DokumentDto;
import dordeto.dto.RechnungspositionDto;
import dordeto.dto.TmBetrag;

class BelegeTest extends DatenbankTest {

	@Test
	void dokumenteUndDictPositionenWerdenMigriertUndNachNeustartGeladen() throws Exception {
		schreibe("DATA019", dokument("D-1", "A", "B"), dokument("D-2", "C"));
		schreibe("DATA002", position("Stunde"), position("Fahrt"));
		assertEquals(2, DokumentTable.loadAll().size());
		assertEquals(2, DictRposTable.loadAll().size());

		// After reconnecting, both tables must return the same entries, with each document's
		// positions in the order written.
		neustart();
		List<DokumentDto> dokumente = DokumentTable.loadAll();
		assertEquals(List.of("D-1:[A, B]", "D-2:[C]"), dokumente.stream().map(d -> d.getDocNummer() + ":"
				+ namen(d.getRechnungsPositionen())).collect(Collectors.toList()));
		// new TmBetrag(119) prints with a comma and two decimals as 119,00.
		assertEquals("119,00", dokumente.get(0).getBetragBrutto().toString());
		List<RechnungspositionDto> dict = DictRposTable.loadAll();
		assertEquals("[Stunde, Fahrt]", namen(dict));
		// 10,50 comes from new TmBetrag(10, 50), and the second dictionary entry carries id 2.
		assertEquals("10,50 2", dict.get(0).getPreis() + " " + dict.get(1).getId());

		// Deleting the positions for id 1 must empty the positions of the first loaded document,
		// D-1.
		InvoicePositionDao.deletePositions(1);
		assertEquals("[]", namen(((DokumentDto) DokumentTable.loadAll().get(0)).getRechnungsPositionen()));
	}

	@Test
	void ohneAltdateienBleibenDieTabellenLeer() throws Exception {
		// Two rounds check the empty tables both on the fresh database and after reopening it.
		for (int i = 0; i < 2; i++) {
			assertEquals(List.of(), DokumentTable.loadAll());
			assertEquals(List.of(), DictRposTable.loadAll());
			assertEquals(List.of(), DateienTable.loadAll());
			assertEquals(List.of(), DbParamsTable.loadAll());
			neustart();
		}
	}

	@Test
	void dateienWerdenGelesenUndParameterGeaendert() throws Exception {
		// Loading each table once first makes sure the tables exist before the raw INSERTs run.
		DateienTable.loadAll();
		DbParamsTable.loadAll();
		try (Statement st = DatabaseConnection.getConnection().createStatement()) {
			st.executeUpdate("INSERT INTO DATEIEN(fk,bezeichnung,pfad,datum) VALUES('R-1','Scan','/tmp/scan.pdf','01.02.2024')");
			st.executeUpdate("INSERT INTO DBPARAMS(p_name,p_wert) VALUES('nummer','1')");
			st.executeUpdate("INSERT INTO DBPARAMS(p_name,p_wert) VALUES('jahr','2024')");
		}
		DateiDto datei = (DateiDto) DateienTable.loadAll().get(0);
		assertEquals("R-1 Scan /tmp/scan.pdf 01.02.2024", datei.getFk() + " " + datei.getBezeichnung() + " " + datei.getPfad() + " " + datei.getDatum());

		DbParamDto param = (DbParamDto) DbParamsTable.loadAll().get(0);
		param.setWert("2");
		DbParamsTable.update(param);
		neustart();
		List<DbParamDto> params = DbParamsTable.loadAll();
		// Ids follow insertion order, and only the value of nummer changes, from 1 to 2, across
		// the restart.
		assertEquals(List.of("1 nummer 2", "2 jahr 2024"),
				params.stream().map(p -> p.getId() + " " + p.getName() + " " + p.getWert()).collect(Collectors.toList()));
	}

	private static DokumentDto dokument(String nummer, String... positionen) {
		DokumentDto d = new DokumentDto();
		d.setDocNummer(nummer);
		d.setBetragNetto(new TmBetrag(100));
		d.setBetragMwstSatz(new TmBetrag(19));
		d.setBetragMwst(new TmBetrag(19));
		d.setBetragBrutto(new TmBetrag(119));
		for (String p : positionen) {
			d.getRechnungsPositionen().add(position(p));
		}
		return d;
	}

	private static RechnungspositionDto position(String name) {
		RechnungspositionDto p = new RechnungspositionDto();
		p.setName(name);
		p.setPreis(new TmBetrag(10, 50));
		return p;
	}

	private static String namen(List<RechnungspositionDto> positionen) {
		return positionen.stream().map(RechnungspositionDto::getName).collect(Collectors.toList()).toString();
	}
}
