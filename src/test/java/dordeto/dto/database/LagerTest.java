/*
 * Exercises three tables through their loaders. LagerDao round-trips storage locations that carry
 * a parent reference. Rows for lieferung and bestand are inserted with plain SQL on the shared
 * connection and then read back. Each test first loads from the empty table, and the later load
 * must see rows written outside the loader.
 */
package dordeto.dto.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.Test;

import dordeto.dto.BestandDto;
import dordeto.dto.LagerDto;
import dordeto.dto.LieferungDto;

class LagerTest extends DatenbankTest {

	@Test
	void lagerWirdMitParentIdEingefuegtUndGelesen() {
		assertTrue(LagerDao.loadLager().isEmpty());
		LagerDto haupt = lager(0, "Hauptlager");
		LagerDao.insertLager(haupt);
		// The parent id is read from haupt after its insert, so insertLager must write the
		// generated id back into the DTO; the expected "2/1/Regal 1" depends on it.
		LagerDao.insertLager(lager(haupt.getIdLager(), "Regal 1"));

		List<LagerDto> gelesen = LagerDao.loadLager();
		assertEquals(List.of("1/0/Hauptlager", "2/1/Regal 1"),
				gelesen.stream().map(l -> l.getIdLager() + "/" + l.getParentId() + "/" + l.getBez()).toList());
	}

	@Test
	void neueTabelleGibtLeereListeUndDasNaechsteLadenLiestSie() throws Exception {
		assertTrue(LieferungTable.loadLieferungen().isEmpty());
		try (Statement st = DatabaseConnection.getConnection().createStatement()) {
			st.executeUpdate("INSERT INTO lieferung (nummer, lieferantenname, netto, erhalteninlager) VALUES ('L-7', 'Holz GmbH', '80,00', 'ja')");
		}

		List<?> gelesen = LieferungTable.loadLieferungen();
		assertEquals(1, gelesen.size());
		LieferungDto l = (LieferungDto) gelesen.get(0);
		// The generated key starts at 1, and netto comes back as the stored text "80,00".
		assertEquals(List.of(1, "L-7", "Holz GmbH", "80,00", "ja"),
				List.of(l.getIdLieferung(), l.getNummer(), l.getLieferantenname(), l.getNetto(), l.getErhaltenInLager()));
	}

	@Test
	void bestandWirdNachDemAnlegenGelesen() throws Exception {
		assertTrue(BestandTable.loadAll().isEmpty());
		try (Statement st = DatabaseConnection.getConnection().createStatement()) {
			st.executeUpdate("INSERT INTO bestand (artikelname, lagername) VALUES ('Schraube', 'Hauptlager')");
		}
		BestandDto b = (BestandDto) BestandTable.loadAll().get(0);
		assertEquals("1 Schraube Hauptlager", b.getIdBestand() + " " + b.getArtikelname() + " " + b.getLagername());
	}

	private static LagerDto lager(int parentId, String bez) {
		LagerDto l = new LagerDto();
		l.setParentId(parentId);
		l.setBez(bez);
		return l;
	}
}
