/*
 * Tests invoice persistence through RechnungDao, where each invoice carries a list of positions
 * that must be rebuilt on load in order. One test loads records from DATA003. One inserts and
 * updates through the DAO. One starts from hand-made RECHNUNGEN and RECHNUNGENPOS tables that lack
 * the postversendet column. Each checks its results again after neustart, so the expected values
 * must survive a restart.
 */
package dordeto.dto.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import dordeto.dto.RechnungDto;
import dordeto.dto.RechnungspositionDto;
import dordeto.dto.TmBetrag;

class RechnungDaoTest extends DatenbankTest {

	@Test
	void altdateiWirdEinmalMigriertUndMitPositionenGeladen() throws Exception {
		schreibe("DATA003", rechnung("R-1", "A", "B"), rechnung("R-2", "C"));
		assertEquals(2, RechnungDao.loadRechnungen().size());

		neustart();
		List<RechnungDto> geladen = RechnungDao.loadRechnungen();
		// Each invoice keeps only its own positions: R-1 gets A and B, R-2 only C.
		assertEquals(List.of("R-1:[A, B]", "R-2:[C]"), texte(geladen));
		assertEquals("119,00", geladen.get(0).getBetragBrutto().toString());
		// This is the second position of R-1, priced by position() as TmBetrag(10, 50), which
		// prints as "10,50".
		assertEquals("10,50", ((RechnungspositionDto) geladen.get(0).getRechnungsPositionen().get(1)).getPreis().toString());
	}

	@Test
	void updateErsetztNurDiePositionenDerRechnung() throws Exception {
		assertEquals(List.of(), RechnungDao.loadRechnungen());
		RechnungDto r1 = rechnung("R-1", "A", "B");
		RechnungDao.insertRechnung(r1);
		RechnungDao.insertRechnung(rechnung("R-2", "C"));

		r1.setRechnungsNummer("R-1b");
		r1.setPostversendet("ja");
		r1.setRechnungsPositionen(new ArrayList<>(List.of(position("D"))));
		// After the update R-1 holds only D while R-2 still holds C, so replacing positions must
		// touch only rows of this invoice, and the update must find the row inserted from r1.
		RechnungDao.updateRechnung(r1);

		neustart();
		List<RechnungDto> geladen = RechnungDao.loadRechnungen();
		assertEquals(List.of("R-1b:[D]", "R-2:[C]"), texte(geladen));
		assertEquals("ja", geladen.get(0).getPostversendet());
	}

	@Test
	void alteTabelleOhnePostversendetBekommtDieSpalte() throws Exception {
		String spalten = "rechnungsBezeichnung,rechnungsNummer,rechnungsDatum,rechnungsLeistungAb,rechnungsLeistungBis,"
				+ "rechnungsZahlungsstatus,rechnungsZahlenBis,rechnungsZahlvorschlag,rechnungsBezahltam,logoName,logoPfad,"
				+ "rechnungsInternenotiz,rh,RHzeile0,RHzeile1,RHzeile2,RHzeile3,RHzeile4,RHzeile5,RHzeile6,RHzeile7,RHzeile8,"
				+ "RHzeile9,kundennummer,kundenName1,kundenName2,kundenStrasse,kundenPlz,kundenOrt,kundenLand,kundenAnrede,"
				+ "kundenAnsprechpartner,kundenMail,kundenTelefon,vorlage,vorlageText1,vorlageText2,betragNetto,betragMwstSatz,"
				+ "betragMwst,betragBrutto,zahlungsmethode,zahlungsmethodeMitBankdaten,bankdaten,bankdatenInhaber,bankdatenKonto,"
				+ "bankdatenBlz,bankdatenBank,verwendungszweck,geldkonto,footer,footerColAnz,footerCol1,footerCol2,footerCol3,footerCol4";
		try (Statement st = DatabaseConnection.getConnection().createStatement()) {
			// Each name in spalten becomes "name VARCHAR", so the table has ID_H2 plus every
			// listed column but no postversendet.
			st.executeUpdate("CREATE TABLE RECHNUNGEN(ID_H2 INT PRIMARY KEY AUTO_INCREMENT,"
					+ Arrays.stream(spalten.split(",")).map(s -> s + " VARCHAR").collect(Collectors.joining(",")) + ")");
			st.executeUpdate("CREATE TABLE RECHNUNGENPOS(ID_H2 INT PRIMARY KEY AUTO_INCREMENT,IDRechnung INT,name VARCHAR,"
					+ "kennung VARCHAR,preis VARCHAR,einheit VARCHAR,faktor VARCHAR,summe VARCHAR)");
			st.executeUpdate("INSERT INTO RECHNUNGEN(rechnungsNummer,betragBrutto) VALUES('R-alt','119,00')");
			st.executeUpdate("INSERT INTO RECHNUNGENPOS(IDRechnung,name,preis) VALUES(1,'Alt','10,00')");
		}
		List<RechnungDto> geladen = RechnungDao.loadRechnungen();
		assertEquals(List.of("R-alt:[Alt]"), texte(geladen));
		// The old row never had this column, so the value loads as null.
		assertNull(geladen.get(0).getPostversendet());

		geladen.get(0).setPostversendet("ja");
		// Writing "ja" and reading it back after the restart shows the column now exists and that
		// updateRechnung stores it.
		RechnungDao.updateRechnung(geladen.get(0));
		neustart();
		assertEquals("ja", ((RechnungDto) RechnungDao.loadRechnungen().get(0)).getPostversendet());
	}

	private static RechnungDto rechnung(String nummer, String... positionen) {
		RechnungDto r = new RechnungDto();
		r.setRechnungsNummer(nummer);
		r.setBetragBrutto(new TmBetrag(119));
		for (String p : positionen) {
			r.getRechnungsPositionen().add(position(p));
		}
		return r;
	}

	private static RechnungspositionDto position(String name) {
		RechnungspositionDto p = new RechnungspositionDto();
		p.setName(name);
		p.setPreis(new TmBetrag(10, 50));
		return p;
	}

	/**
	 * Renders each invoice as "number:[names]" through List.toString, for example "R-1:[A, B]".
	 */
	private static List<String> texte(List<RechnungDto> rechnungen) {
		return rechnungen.stream().map(r -> r.getRechnungsNummer() + ":" + ((List<RechnungspositionDto>) r.getRechnungsPositionen())
				.stream().map(RechnungspositionDto::getName).collect(Collectors.toList())).collect(Collectors.toList());
	}
}
