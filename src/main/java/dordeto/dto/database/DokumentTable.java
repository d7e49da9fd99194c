/*
 * Persists DokumentDto headers in DOKUMENTEN and their RechnungspositionDto positions in
 * DOKUMENTENPOS, linked through the IDRechnung column. When DatabaseConnection reports DOKUMENTEN
 * missing, loadAll creates both tables and an index on IDRechnung, then migrates documents from a
 * data file by calling insert for each one. Otherwise it reads all headers with selectAll and all
 * positions through InvoicePositionDao.selectPositions, and attaches each position to the document
 * whose key matches. insert writes the header first because the positions need its generated key
 * as their IDRechnung. Amounts are stored as text and parsed back into TmBetrag values.
 */
package dordeto.dto.database;

import java.io.FileNotFoundException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import dordeto.dto.DataFileLoader;
import dordeto.dto.DokumentDto;
import dordeto.dto.RechnungspositionDto;
import dordeto.dto.TmBetrag;
import dordeto.util.Logger;
import dordeto.util.NumberParser;

/**
 * Persistenz-Seite eines Dokuments (Tabellen DOKUMENTEN und DOKUMENTENPOS).
 */
public final class DokumentTable {

	/**
	 * On the creating call, the returned list holds the migrated documents with their new keys, or
	 * is empty if the data file could not be read. On later calls it holds the stored documents
	 * with their positions attached.
	 */
	public static List loadAll() {
		List dbDaten = new ArrayList();
		String nummer = "DOKUMENTEN";

		// Only the existence of DOKUMENTEN is checked, so DOKUMENTENPOS is created only in this
		// branch, alongside it.
		if (!DatabaseConnection.tableExists(nummer)) {
			try (Statement stmt = DatabaseConnection.getConnection().createStatement()) {
				String sqlCreate = "CREATE TABLE IF NOT EXISTS DOKUMENTEN(ID_H2 INT PRIMARY KEY AUTO_INCREMENT(1,1) NOT NULL,docArt VARCHAR,rechnungsart VARCHAR,status VARCHAR,docNummer VARCHAR,betreff VARCHAR,datum VARCHAR,logoName VARCHAR,logoPfad VARCHAR,internenotiz VARCHAR,rh VARCHAR,RHzeile0 VARCHAR,RHzeile1 VARCHAR,RHzeile2 VARCHAR,RHzeile3 VARCHAR,RHzeile4 VARCHAR,RHzeile5 VARCHAR,RHzeile6 VARCHAR,RHzeile7 VARCHAR,RHzeile8 VARCHAR,RHzeile9 VARCHAR,kundennummer VARCHAR,kundenName1 VARCHAR,kundenName2 VARCHAR,kundenStrasse VARCHAR,kundenPlz VARCHAR,kundenOrt VARCHAR,kundenLand VARCHAR,kundenAnrede VARCHAR,kundenAnsprechpartner VARCHAR,kundenMail VARCHAR,kundenTelefon VARCHAR,vorlage VARCHAR,vorlageText1 VARCHAR,vorlageText2 VARCHAR,betragNetto VARCHAR,betragMwstSatz VARCHAR,betragMwst VARCHAR,betragBrutto VARCHAR,footer VARCHAR,footerColAnz VARCHAR,footerCol1 VARCHAR,footerCol2 VARCHAR,footerCol3 VARCHAR,footerCol4 VARCHAR)";
				stmt.executeUpdate(sqlCreate);

				DatabaseConnection.markTableCreated(nummer);
			} catch (SQLException e) {
				Logger.log("Error in createTabelleIfNotExists: (" + nummer + ")" + "\n" + e);
			}

			//DOKUMENTENPOS
			String nummerPOS = "DOKUMENTENPOS";
			// DOKUMENTENPOS has its own try, so a failure on DOKUMENTEN does not stop it. The
			// index shares this try, so it is skipped if this CREATE fails.
			try (Statement stmt = DatabaseConnection.getConnection().createStatement()) {
				String sqlCreate = "CREATE TABLE IF NOT EXISTS DOKUMENTENPOS(ID_H2 INT PRIMARY KEY AUTO_INCREMENT(1,1) NOT NULL,IDRechnung INT,name VARCHAR,kennung VARCHAR,preis VARCHAR,einheit VARCHAR,faktor VARCHAR,summe VARCHAR)";
				stmt.executeUpdate(sqlCreate);

				DatabaseConnection.markTableCreated(nummerPOS);

				String indexname = "IND_DOKUMENTENPOS";
				// The index on IDRechnung speeds up lookups of positions by their document key.
				String sqlPOS = "CREATE INDEX IF NOT EXISTS " + indexname + " ON " + nummerPOS + "(IDRechnung)";
				stmt.executeUpdate(sqlPOS);
			} catch (SQLException e) {
				Logger.log("Error in createTabelleIfNotExists: (" + nummerPOS + ")" + "\n" + e);
			}

			// ------- Migration -----------
			Logger.log("Migration started: H2_Dokumente");

			// Dokumenten
			dbDaten = new ArrayList();
			String dataFileNumberDoc = "DATA019";
			try {
				// If the data file is missing, the list stays empty and the loop below inserts
				// nothing.
				dbDaten = (List) DataFileLoader.load(dataFileNumberDoc);
			} catch (FileNotFoundException e) {
				Logger.log("Error-Migration: H2_Dokumente-1");
			}
			// Each insert also stores the document's positions and overwrites their IDRechnung and
			// the document's key with the newly generated one, so keys carried in the file are not
			// kept.
			for (DokumentDto dokument : (List<DokumentDto>) dbDaten) {
				insert(dokument);
			}

			Logger.log("Migration is done: H2_Dokumente");

		} else {
			dbDaten = selectAll();

			// Each position is compared with the documents in list order until the first one whose
			// key equals its IDRechnung; the break stops the search there. A position with no
			// matching document is not attached anywhere. With P positions and D documents this
			// takes up to P times D comparisons; for example, 200 positions against 500 documents
			// is up to 100000.
			List rechnungsPosten = InvoicePositionDao.selectPositions();
			for (RechnungspositionDto rp : (List<RechnungspositionDto>) rechnungsPosten) {
				for (DokumentDto dokument : (List<DokumentDto>) dbDaten) {
					if (rp.getIdRechnung() == dokument.getIdDokument()) {
						dokument.getRechnungsPositionen().add(rp);
						break;
					}
				}
			}
		}

		return dbDaten;
	}

	/**
	 * Speichert ein Dokument inkl. seiner Positionen. Setzt die generierte ID
	 * direkt am uebergebenen DTO.
	 */
	public static void insert(DokumentDto dto) {
		ResultSet resultKeys;
		int ID_H2;

		// The column list, the 44 placeholders and setter indices 1 to 44 must agree in order.
		// Adding a column means extending all three, plus the CREATE in loadAll and the SELECT and
		// reader in selectAll.
		String sql = "INSERT INTO DOKUMENTEN (docArt,rechnungsart,status,docNummer,betreff,datum,logoName,logoPfad,internenotiz,rh,RHzeile0,RHzeile1,RHzeile2,RHzeile3,RHzeile4,RHzeile5,RHzeile6,RHzeile7,RHzeile8,RHzeile9,kundennummer,kundenName1,kundenName2,kundenStrasse,kundenPlz,kundenOrt,kundenLand,kundenAnrede,kundenAnsprechpartner,kundenMail,kundenTelefon,vorlage,vorlageText1,vorlageText2,betragNetto,betragMwstSatz,betragMwst,betragBrutto,footer,footerColAnz,footerCol1,footerCol2,footerCol3,footerCol4) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		try (PreparedStatement prepStmt = DatabaseConnection.getConnection().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {

			prepStmt.setString(1, dto.getDocArt());
			prepStmt.setString(2, dto.getRechnungsart());
			prepStmt.setString(3, dto.getStatus());
			prepStmt.setString(4, dto.getDocNummer());
			prepStmt.setString(5, dto.getBetreff());
			prepStmt.setString(6, dto.getDatum());
			prepStmt.setString(7, dto.getLogoName());
			prepStmt.setString(8, dto.getLogoPfad());
			prepStmt.setString(9, dto.getInternenotiz());
			prepStmt.setString(10, dto.getRh());
			prepStmt.setString(11, dto.getRHzeile0());
			prepStmt.setString(12, dto.getRHzeile1());
			prepStmt.setString(13, dto.getRHzeile2());
			prepStmt.setString(14, dto.getRHzeile3());
			prepStmt.setString(15, dto.getRHzeile4());
			prepStmt.setString(16, dto.getRHzeile5());
			prepStmt.setString(17, dto.getRHzeile6());
			prepStmt.setString(18, dto.getRHzeile7());
			prepStmt.setString(19, dto.getRHzeile8());
			prepStmt.setString(20, dto.getRHzeile9());
			prepStmt.setString(21, dto.getKundennummer());
			prepStmt.setString(22, dto.getKundenName1());
			prepStmt.setString(23, dto.getKundenName2());
			prepStmt.setString(24, dto.getKundenStrasse());
			prepStmt.setString(25, dto.getKundenPlz());
			prepStmt.setString(26, dto.getKundenOrt());
			prepStmt.setString(27, dto.getKundenLand());
			prepStmt.setString(28, dto.getKundenAnrede());
			prepStmt.setString(29, dto.getKundenAnsprechpartner());
			prepStmt.setString(30, dto.getKundenMail());
			prepStmt.setString(31, dto.getKundenTelefon());
			prepStmt.setString(32, dto.getVorlage());
			prepStmt.setString(33, dto.getVorlageText1());
			prepStmt.setString(34, dto.getVorlageText2());
			// The four amounts are stored as their toString text and read back with
			// TmBetrag.parseDbToTmbetrag_OhneException, so the written format must be one that
			// method reads.
			prepStmt.setString(35, dto.getBetragNetto().toString());
			prepStmt.setString(36, dto.getBetragMwstSatz().toString());
			prepStmt.setString(37, dto.getBetragMwst().toString());
			prepStmt.setString(38, dto.getBetragBrutto().toString());
			prepStmt.setString(39, dto.getFooter());
			// The column count is turned into text by concatenating it with an empty string, so a
			// count of 3 is stored as "3". selectAll parses it back with NumberParser.parseInt.
			prepStmt.setString(40, dto.getFooterColAnz() + "");
			prepStmt.setString(41, dto.getFooterCol1());
			prepStmt.setString(42, dto.getFooterCol2());
			prepStmt.setString(43, dto.getFooterCol3());
			prepStmt.setString(44, dto.getFooterCol4());

			prepStmt.executeUpdate();

			resultKeys = prepStmt.getGeneratedKeys();
			// The cursor is advanced once to the single generated-key row, whose first column is
			// the new ID_H2.
			resultKeys.next();

			ID_H2 = resultKeys.getInt(1);

			//Positionen speichern
			dto.setIdDokument(ID_H2);
			List positionen = dto.getRechnungsPositionen();
			// This loop runs only after the header row was written. An SQLException from the
			// header insert jumps past it, so positions are not stored without a header. Each
			// position gets the header's key as IDRechnung before
			// InvoicePositionDao.insertPosition stores it.
			for (RechnungspositionDto r : (List<RechnungspositionDto>) positionen) {
				r.setIdRechnung(ID_H2);
				InvoicePositionDao.insertPosition(r);
			}

		} catch (SQLException ex1) {
			// Errors are logged and printed only. If the header insert fails, the DTO keeps its
			// previous key.
			Logger.log("Error in insertInDb: " + ex1);
			System.out.println("Error in insertInDb: " + ex1);
		}
	}

	private static List selectAll() {
		List dbDaten = new ArrayList();

		try (Statement stmt = DatabaseConnection.getConnection().createStatement()) {
			String sql = "SELECT ID_H2,docArt,rechnungsart,status,docNummer,betreff,datum,logoName,logoPfad,internenotiz,rh,RHzeile0,RHzeile1,RHzeile2,RHzeile3,RHzeile4,RHzeile5,RHzeile6,RHzeile7,RHzeile8,RHzeile9,kundennummer,kundenName1,kundenName2,kundenStrasse,kundenPlz,kundenOrt,kundenLand,kundenAnrede,kundenAnsprechpartner,kundenMail,kundenTelefon,vorlage,vorlageText1,vorlageText2,betragNetto,betragMwstSatz,betragMwst,betragBrutto,footer,footerColAnz,footerCol1,footerCol2,footerCol3,footerCol4 FROM DOKUMENTEN";
			ResultSet resSet = stmt.executeQuery(sql);

			while (resSet.next()) {
				// Positions are not read here; loadAll attaches them afterwards to the list each
				// new DTO returns from getRechnungsPositionen.
				DokumentDto dto = new DokumentDto();
				// i walks the SELECT list: the key is at 1, docArt at 2, and so on to footerCol4
				// at 45, one more than the insert's 44 parameters because of ID_H2.
				int i = 1;
				dto.setIdDokument(resSet.getInt(i++));
				dto.setDocArt(resSet.getString(i++));
				dto.setRechnungsart(resSet.getString(i++));
				dto.setStatus(resSet.getString(i++));
				dto.setDocNummer(resSet.getString(i++));
				dto.setBetreff(resSet.getString(i++));
				dto.setDatum(resSet.getString(i++));
				dto.setLogoName(resSet.getString(i++));
				dto.setLogoPfad(resSet.getString(i++));
				dto.setInternenotiz(resSet.getString(i++));
				dto.setRh(resSet.getString(i++));
				dto.setRHzeile0(resSet.getString(i++));
				dto.setRHzeile1(resSet.getString(i++));
				dto.setRHzeile2(resSet.getString(i++));
				dto.setRHzeile3(resSet.getString(i++));
				dto.setRHzeile4(resSet.getString(i++));
				dto.setRHzeile5(resSet.getString(i++));
				dto.setRHzeile6(resSet.getString(i++));
				dto.setRHzeile7(resSet.getString(i++));
				dto.setRHzeile8(resSet.getString(i++));
				dto.setRHzeile9(resSet.getString(i++));
				dto.setKundennummer(resSet.getString(i++));
				dto.setKundenName1(resSet.getString(i++));
				dto.setKundenName2(resSet.getString(i++));
				dto.setKundenStrasse(resSet.getString(i++));
				dto.setKundenPlz(resSet.getString(i++));
				dto.setKundenOrt(resSet.getString(i++));
				dto.setKundenLand(resSet.getString(i++));
				dto.setKundenAnrede(resSet.getString(i++));
				dto.setKundenAnsprechpartner(resSet.getString(i++));
				dto.setKundenMail(resSet.getString(i++));
				dto.setKundenTelefon(resSet.getString(i++));
				dto.setVorlage(resSet.getString(i++));
				dto.setVorlageText1(resSet.getString(i++));
				dto.setVorlageText2(resSet.getString(i++));
				dto.setBetragNetto(TmBetrag.parseDbToTmbetrag_OhneException(resSet.getString(i++)));
				dto.setBetragMwstSatz(TmBetrag.parseDbToTmbetrag_OhneException(resSet.getString(i++)));
				dto.setBetragMwst(TmBetrag.parseDbToTmbetrag_OhneException(resSet.getString(i++)));
				dto.setBetragBrutto(TmBetrag.parseDbToTmbetrag_OhneException(resSet.getString(i++)));
				dto.setFooter(resSet.getString(i++));
				// Parses the text written in insert back into the column count, passing 4 as
				// NumberParser.parseInt's second argument.
				dto.setFooterColAnz(NumberParser.parseInt(resSet.getString(i++), 4));
				dto.setFooterCol1(resSet.getString(i++));
				dto.setFooterCol2(resSet.getString(i++));
				dto.setFooterCol3(resSet.getString(i++));
				dto.setFooterCol4(resSet.getString(i++));

				dbDaten.add(dto);
			}
		} catch (SQLException ex1) {
			Logger.log("Error in selectFromDb: " + ex1 + " tabNummer: DOKUMENTEN");
			System.out.println("Error in selectFromDb: " + ex1 + " tabNummer: DOKUMENTEN");
			// A failed read is rethrown unchecked after logging, so loadAll never reaches the step
			// that attaches positions.
			throw new IllegalStateException("Error in selectFromDb: " + ex1 + " tabNummer: DOKUMENTEN", ex1);
		}

		return dbDaten;
	}
}
