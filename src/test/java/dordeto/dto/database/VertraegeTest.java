/*
 * Tests contract statements and direct debits. Records are written to DATA044 or DATA045, then
 * loaded and numbered by their DAO, changed and updated. The file is deleted before neustart, so
 * the second load can only use the database. Boolean flags are checked both through the DTOs and
 * as raw column values read by spalten.
 */
package dordeto.dto.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import dordeto.dto.TmBetrag;
import dordeto.dto.VertragsabrechnungDto;
import dordeto.dto.VertragslastschriftDto;

class VertraegeTest extends DatenbankTest {

	@Test
	void abrechnungenWerdenMigriertGeaendertUndNachNeustartMitFlagsGelesen() throws Exception {
		schreibe("DATA044", abrechnung("A-1", true, false), abrechnung("A-2", true, false));

		List<VertragsabrechnungDto> migriert = VertragsabrechnungDao.loadAll();
		// Ids follow the order of the records in the file, starting at 1.
		assertEquals(List.of(1, 2), migriert.stream().map(VertragsabrechnungDto::getIdAbrechnung).toList());
		VertragsabrechnungDto erste = migriert.get(0);
		erste.setMailVerschickt(false);
		erste.setSepaErstellt(true);
		erste.setBrutto(new TmBetrag(130, 90));
		// Only the first statement changes (mail off, SEPA on, brutto 130,90); the second keeps
		// its flags for comparison.
		VertragsabrechnungDao.update(erste);

		neustartOhneDatei("DATA044");
		List<VertragsabrechnungDto> gelesen = VertragsabrechnungDao.loadAll();
		assertEquals(2, gelesen.size());
		VertragsabrechnungDto a1 = gelesen.get(0);
		assertEquals("A-1", a1.getNummer());
		assertEquals("V-A-1", a1.getVertragsnummer());
		assertEquals("01.01.2024", a1.getAb());
		assertEquals("100,50", a1.getNetto().toString());
		assertEquals("130,90", a1.getBrutto().toString());
		assertEquals("Kunde A-1", a1.getKundenName());
		assertEquals("R-A-1", a1.getRechnungsnummer());
		assertFalse(a1.isMailVerschickt());
		assertTrue(a1.isSepaErstellt());
		assertTrue(gelesen.get(1).isMailVerschickt());
		assertFalse(gelesen.get(1).isSepaErstellt());
		// Rows in ID_H2 order read as "mail|sepa": the first holds 0|1 after the update and the
		// second still holds 1|0, so the flags are stored as 0 and 1.
		assertEquals(List.of("0|1", "1|0"), spalten("SELECT mailVerschickt, sepaErstellt FROM VERTRAGSABR ORDER BY ID_H2"));
	}

	@Test
	void lastschriftenWerdenMigriertGeaendertUndNachNeustartMitFlagGelesen() throws Exception {
		VertragslastschriftDto l = new VertragslastschriftDto();
		l.setNummer("L-1");
		l.setVertragsnummer("V-1");
		l.setIban("DE02120300000000202051");
		l.setBetrag(new TmBetrag(49, 99));
		l.setVerwendungszweck("Miete");
		l.setGeneriert(true);
		l.setDateiName("sepa1.xml");
		schreibe("DATA045", l);

		VertragslastschriftDto migriert = VertragslastschriftDao.loadAll().get(0);
		assertEquals(1, migriert.getIdLatschrift());
		// Right after loading, before any restart, the table already holds generiert true as 1.
		assertEquals(List.of("1"), spalten("SELECT generiert FROM VERTRAGSLAST"));
		migriert.setGeneriert(false);
		migriert.setDateiName("sepa2.xml");
		VertragslastschriftDao.update(migriert);

		neustartOhneDatei("DATA045");
		List<VertragslastschriftDto> gelesen = VertragslastschriftDao.loadAll();
		assertEquals(1, gelesen.size());
		VertragslastschriftDto g = gelesen.get(0);
		assertEquals("L-1", g.getNummer());
		assertEquals("DE02120300000000202051", g.getIban());
		assertEquals("49,99", g.getBetrag().toString());
		assertEquals("Miete", g.getVerwendungszweck());
		assertFalse(g.isGeneriert());
		assertEquals("sepa2.xml", g.getDateiName());
		// The update stored false as 0 in the same column.
		assertEquals(List.of("0"), spalten("SELECT generiert FROM VERTRAGSLAST"));
	}

	/**
	 * Derives the contract number, customer name and invoice number from nummer, so "A-1" gives
	 * "V-A-1", "Kunde A-1" and "R-A-1", and each reloaded field can be checked.
	 */
	private static VertragsabrechnungDto abrechnung(String nummer, boolean mail, boolean sepa) {
		VertragsabrechnungDto a = new VertragsabrechnungDto();
		a.setNummer(nummer);
		a.setVertragsnummer("V-" + nummer);
		a.setAb("01.01.2024");
		a.setBis("31.01.2024");
		a.setNetto(new TmBetrag(100, 50));
		a.setBrutto(new TmBetrag(119, 60));
		a.setKundenName("Kunde " + nummer);
		a.setRechnungsnummer("R-" + nummer);
		a.setMailVerschickt(mail);
		a.setSepaErstellt(sepa);
		return a;
	}

	private void neustartOhneDatei(String datei) throws Exception {
		// Files.delete throws if the file is absent, so this also requires the file to still exist
		// after the load.
		Files.delete(dir.resolve(datei));
		neustart();
	}

	/**
	 * Runs a query and returns each row as its column values joined by '|', in result order; for
	 * example, two columns give "0|1".
	 */
	static List<String> spalten(String sql) throws Exception {
		List<String> zeilen = new ArrayList<>();
		try (Statement st = DatabaseConnection.getConnection().createStatement(); ResultSet rs = st.executeQuery(sql)) {
			while (rs.next()) {
				StringBuilder z = new StringBuilder(rs.getString(1));
				for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) {
					z.append('|').append(rs.getString(i));
				}
				zeilen.add(z.toString());
			}
		}
		return zeilen;
	}
}
