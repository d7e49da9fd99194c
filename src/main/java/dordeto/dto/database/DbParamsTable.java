/*
 * Keeps name/value pairs in the DBPARAMS table. loadAll creates the table on first use and
 * otherwise returns all rows as DbParamDto objects. update rewrites the name and value of one row,
 * found by its key. This class has no insert, so a table it has just created stays empty as far as
 * its own methods go.
 */
package dordeto.dto.database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import dordeto.dto.DbParamDto;
import dordeto.util.Logger;

public final class DbParamsTable {

	/**
	 * Returns an empty list on the creation path, whether or not the CREATE succeeded.
	 */
	public static List loadAll() {
		List dbDaten = new ArrayList();
		String nummer = "DBPARAMS";
		if (!DatabaseConnection.tableExists(nummer)) {
			try (Statement stmt = DatabaseConnection.getConnection().createStatement()) {
				String sqlCreate = "CREATE TABLE IF NOT EXISTS DBPARAMS(ID_H2 INT PRIMARY KEY AUTO_INCREMENT(1,1) NOT NULL,p_name VARCHAR,p_wert VARCHAR)";
				stmt.executeUpdate(sqlCreate);

				DatabaseConnection.markTableCreated(nummer);
			} catch (SQLException e) {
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
			String sql = "SELECT ID_H2,p_name,p_wert FROM DBPARAMS";
			ResultSet resSet = stmt.executeQuery(sql);

			while (resSet.next()) {
				DbParamDto dto = new DbParamDto();
				dto.setId(resSet.getInt(1));
				dto.setName(resSet.getString(2));
				dto.setWert(resSet.getString(3));
				dbDaten.add(dto);
			}
		} catch (SQLException ex1) {
			// Unlike the readers of the other tables, this one only logs and prints a read error.
			// The caller therefore receives whatever rows were added before the failure, possibly
			// none.
			Logger.log("Error in selectFromDb: " + ex1 + " tabNummer: DBPARAMS");
			System.out.println("Error in selectFromDb: " + ex1 + " tabNummer: DBPARAMS");
		}

		return dbDaten;
	}

	public static void update(DbParamDto dto) {
		String sql;
		String idColName;
		String nameColName;
		String wertColName;
		String tableName;

		idColName = "ID_H2";
		nameColName = "p_name";
		wertColName = "p_wert";
		tableName = "DBPARAMS";
		// Only the table and column names are concatenated; the name, the value and the key are
		// bound as parameters. Example: for id 3, p_name and p_wert are set on the row whose ID_H2
		// is 3. If no row has that key, nothing changes, and the returned update count is ignored.
		sql = "UPDATE " + tableName + " SET " + nameColName + "=?," + wertColName + "=? WHERE " + idColName + "=?";
		try (PreparedStatement prepS = DatabaseConnection.getConnection().prepareStatement(sql)) {
			prepS.setString(1, dto.getName());
			prepS.setString(2, dto.getWert());
			prepS.setInt(3, dto.getId());
			prepS.executeUpdate();

		} catch (SQLException ex1) {
			// The SQLException is logged and printed but not rethrown, so the caller cannot tell
			// whether the row was written.
			Logger.log("Error in insertInDb H2_Dbparam: " + ex1);
			System.out.println("Error in insertInDb H2_Dbparam: " + ex1);
		}
	}
}
