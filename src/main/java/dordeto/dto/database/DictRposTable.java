/*
 * Stores RechnungspositionDto rows in the DICTRPOS table, keeping preis, faktor and summe as text.
 * On first use loadAll creates the table and fills it once from a data file loaded through
 * DataFileLoader. Each loaded DTO is inserted so that it receives a database key. Later calls read
 * all rows back through selectAll, which turns the amount texts into TmBetrag values again.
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
import dordeto.dto.RechnungspositionDto;
import dordeto.dto.TmBetrag;
import dordeto.util.Logger;

/**
 * Persistenz-Seite der Dict-Rechnungspositionen (Tabelle DICTRPOS).
 */
public final class DictRposTable {

	public static List loadAll() {
		List dbDaten = new ArrayList();
		String nummer = "DICTRPOS";
		if (!DatabaseConnection.tableExists(nummer)) {
			try (Statement stmt = DatabaseConnection.getConnection().createStatement()) {
				String sqlCreate = "CREATE TABLE IF NOT EXISTS DICTRPOS(ID_H2 INT PRIMARY KEY AUTO_INCREMENT(1,1) NOT NULL,name VARCHAR,kennung VARCHAR,preis VARCHAR,einheit VARCHAR,faktor VARCHAR,summe VARCHAR)";
				stmt.executeUpdate(sqlCreate);

				DatabaseConnection.markTableCreated(nummer);
			} catch (SQLException e) {
				Logger.log("Error in createTabelleIfNotExists: (" + nummer + ")" + "\n" + e);
			}

			// ------- Migration -----------
			Logger.log("Migration started: H2_" + nummer);

			dbDaten = new ArrayList();
			String dataFileNumber = "DATA002";
			// If the data file is missing, the list stays empty and nothing is inserted. Otherwise
			// the loaded list, now carrying the keys set by insert, is what loadAll returns.
			try {
				dbDaten = (List) DataFileLoader.load(dataFileNumber);
			} catch (FileNotFoundException e) {
				Logger.log("Error-Migration: H2_" + nummer + "-1");
			}
			// The raw list is cast to RechnungspositionDto elements; an element of any other type
			// fails here with ClassCastException.
			for (RechnungspositionDto dbp : (List<RechnungspositionDto>) dbDaten) {
				insert(dbp);
			}

			Logger.log("Migration is done: H2_" + nummer);

		} else {
			dbDaten = selectAll();
		}

		return dbDaten;
	}

	/**
	 * Neue Rechnungs-/Dict-Position anlegen. Schreibt die generierte ID
	 * direkt ins uebergebene DTO zurueck.
	 */
	public static void insert(RechnungspositionDto dto) {
		ResultSet resultKeys;
		int idPosition;

		String sql = "INSERT INTO DICTRPOS (name,kennung,preis,einheit,faktor,summe) values (?,?,?,?,?,?)";
		try (PreparedStatement prepStmt = DatabaseConnection.getConnection().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
			prepStmt.setString(1, dto.getName());
			prepStmt.setString(2, dto.getKennung());
			// preis, faktor and summe are written through toString and read back in selectAll with
			// TmBetrag.parseDbToTmbetrag_OhneException, so the text one side writes must suit what
			// the other parses.
			prepStmt.setString(3, dto.getPreis().toString());
			prepStmt.setString(4, dto.getEinheit());
			prepStmt.setString(5, dto.getFaktor().toString());
			prepStmt.setString(6, dto.getSumme().toString());

			prepStmt.executeUpdate();

			resultKeys = prepStmt.getGeneratedKeys();
			// The cursor is advanced once to the single generated-key row; column 1 is the new
			// ID_H2, which becomes the DTO's id. If an SQLException occurs, the id is left
			// unchanged and the error is only logged.
			resultKeys.next();

			idPosition = resultKeys.getInt(1);
			dto.setId(idPosition);

		} catch (SQLException ex1) {
			Logger.log("Error in insertInDb: " + ex1);
			System.out.println("Error in insertInDb: " + ex1);
		}
	}

	private static List selectAll() {
		List dbDaten = new ArrayList();

		try (Statement stmt = DatabaseConnection.getConnection().createStatement()) {
			String sql = "SELECT ID_H2,name,kennung,preis,einheit,faktor,summe FROM DICTRPOS";
			ResultSet resSet = stmt.executeQuery(sql);

			while (resSet.next()) {
				RechnungspositionDto dto = new RechnungspositionDto();
				// Columns are read by fixed index in SELECT order, from ID_H2 at 1 to summe at 7.
				dto.setId(resSet.getInt(1));
				dto.setName(resSet.getString(2));
				dto.setKennung(resSet.getString(3));
				dto.setPreis(TmBetrag.parseDbToTmbetrag_OhneException(resSet.getString(4)));
				dto.setEinheit(resSet.getString(5));
				dto.setFaktor(TmBetrag.parseDbToTmbetrag_OhneException(resSet.getString(6)));
				dto.setSumme(TmBetrag.parseDbToTmbetrag_OhneException(resSet.getString(7)));
				dbDaten.add(dto);
			}
		} catch (SQLException ex1) {
			// A read error is logged and printed, not rethrown, so loadAll may return only the
			// rows read before it.
			Logger.log("Error in selectFromDb: " + ex1 + " tabNummer: DICTRPOS");
			System.out.println("Error in selectFromDb: " + ex1 + " tabNummer: DICTRPOS");
		}

		return dbDaten;
	}
}
