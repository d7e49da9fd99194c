/*
 * Loads every row of the DATEIEN table as DateiDto objects. When DatabaseConnection reports the
 * table missing, loadAll creates it with an auto-incremented key and four text columns. On that
 * path the result is an empty list; otherwise selectAll reads all rows. The query has no ORDER BY,
 * so rows arrive in whatever order the database returns them.
 */
package dordeto.dto.database;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import dordeto.dto.DateiDto;
import dordeto.util.Logger;

public final class DateienTable {

	public static List loadAll() {
		List dbDaten = new ArrayList();
		String nummer = "DATEIEN";
		if (!DatabaseConnection.tableExists(nummer)) {
			try (Statement stmt = DatabaseConnection.getConnection().createStatement()) {
				String sqlCreate = "CREATE TABLE IF NOT EXISTS DATEIEN(ID_H2 INT PRIMARY KEY AUTO_INCREMENT(1,1) NOT NULL,fk VARCHAR,bezeichnung VARCHAR,pfad VARCHAR,datum VARCHAR)";
				stmt.executeUpdate(sqlCreate);

				DatabaseConnection.markTableCreated(nummer);
			} catch (SQLException e) {
				// The error is only logged, so the caller still receives the empty list and
				// markTableCreated is skipped.
				Logger.log("Error in createTabelleIfNotExists: (" + nummer + ")" + "\n" + e);
			}

		} else {
			dbDaten = selectAll();
		}

		return dbDaten;
	}

	private static List selectAll() {
		List dbDaten = new ArrayList();

		try (Statement stmt = DatabaseConnection.getConnection().createStatement()) {
			String sql = "SELECT ID_H2,fk,bezeichnung,pfad,datum FROM DATEIEN";
			ResultSet resSet = stmt.executeQuery(sql);

			while (resSet.next()) {
				DateiDto dto = new DateiDto();
				// Indices follow the SELECT order, from ID_H2 at 1 through datum at 5.
				int i = 1;
				dto.setId(resSet.getInt(i++));
				dto.setFk(resSet.getString(i++));
				dto.setBezeichnung(resSet.getString(i++));
				dto.setPfad(resSet.getString(i++));
				dto.setDatum(resSet.getString(i++));
				dbDaten.add(dto);
			}
		} catch (SQLException ex1) {
			Logger.log("Error in selectFromDb: " + ex1 + " tabNummer: DATEIEN");
			System.out.println("Error in selectFromDb: " + ex1 + " tabNummer: DATEIEN");
			// A read error is rethrown as IllegalStateException after logging, so a failed read
			// yields no partial list.
			throw new IllegalStateException("Error in selectFromDb: " + ex1 + " tabNummer: DATEIEN", ex1);
		}

		return dbDaten;
	}
}
