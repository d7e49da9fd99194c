/*
 * Loads supplier records from the lieferant table and creates that table when it is missing.
 * loadLieferanten returns an empty list on the call that creates it and reads every row on later
 * calls through selectLieferanten. Each row becomes a LieferantDto with ID_H2 as an int and the
 * other 24 columns as strings. This class has no insert, update or delete. SQL errors are logged,
 * and also printed on the select path, and never thrown.
 */
package dordeto.dto.database;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import dordeto.dto.LieferantDto;
import dordeto.util.Logger;

public final class LieferantDao {
	
	public static List<LieferantDto> loadLieferanten() {
		List<LieferantDto> lLieferantList = new ArrayList<>();
		
		// Uses the existence check in DatabaseConnection, so the CREATE below normally runs once,
		// and markTableCreated records it.
		if (!DatabaseConnection.tableExists("lieferant")) {
			try (Statement lStatement = DatabaseConnection.getConnection().createStatement()) {
				// create table lieferant
				// Apart from the auto-increment ID_H2, all columns are VARCHAR, including dates,
				// times and the seven address lines adr_1 to adr_7.
				lStatement.executeUpdate("CREATE TABLE IF NOT EXISTS lieferant("
						+ "ID_H2 INT PRIMARY KEY AUTO_INCREMENT(1,1) NOT NULL," 
						+ "createdt               VARCHAR,"
						+ "createtime             VARCHAR,"
						+ "updatedt               VARCHAR,"
						+ "updatetime             VARCHAR,"
						+ "nummer                 VARCHAR,"
						+ "anrede                 VARCHAR,"
						+ "name1                  VARCHAR,"
						+ "name2                  VARCHAR,"
						+ "name3                  VARCHAR,"
						+ "lieferantenname        VARCHAR,"
						+ "steuernummer           VARCHAR,"
						+ "internenotiz           VARCHAR,"
						+ "lieferantengruppe      VARCHAR,"
						+ "status                 VARCHAR,"
						+ "kommentar              VARCHAR,"
						+ "adr_1                  VARCHAR,"
						+ "adr_2                  VARCHAR,"
						+ "adr_3                  VARCHAR,"
						+ "adr_4                  VARCHAR,"
						+ "adr_5                  VARCHAR,"
						+ "adr_6                  VARCHAR,"
						+ "adr_7                  VARCHAR,"
						+ "tel                    VARCHAR,"
						+ "mail                   VARCHAR"
						+ ")");
				// Skipped if the CREATE throws; the error is logged and an empty list is still
				// returned.
				DatabaseConnection.markTableCreated("lieferant");
			} catch (SQLException e) {
				Logger.log("Error in createTabelleIfNotExists: (lieferant)" + e);
			}
		} else {
			// Only an existing table is read, so the first call returns an empty list even if the
			// CREATE succeeded.
			lLieferantList = selectLieferanten();
		}
		return lLieferantList;
	}

	/**
	 * Maps rows by column position, so the 25 columns in the SELECT must keep the order that the
	 * index-based getters below expect.
	 */
	private static List<LieferantDto> selectLieferanten() {
		List<LieferantDto> lLieferantdtoList = new ArrayList<>();
		try (Statement statement = DatabaseConnection.getConnection().createStatement()) {
			ResultSet lResultSet = statement
					.executeQuery("SELECT " 
							+ "ID_H2,"
							+ "createdt,"
							+ "createtime,"
							+ "updatedt,"
							+ "updatetime,"
							+ "nummer,"
							+ "anrede,"
							+ "name1,"
							+ "name2,"
							+ "name3,"
							+ "lieferantenname,"
							+ "steuernummer,"
							+ "internenotiz,"
							+ "lieferantengruppe,"
							+ "status,"
							+ "kommentar,"
							+ "adr_1,"
							+ "adr_2,"
							+ "adr_3,"
							+ "adr_4,"
							+ "adr_5,"
							+ "adr_6,"
							+ "adr_7,"
							+ "tel,"
							+ "mail "
					+ "FROM lieferant");

			while (lResultSet.next()) {
				LieferantDto lLieferantDto = new LieferantDto();
				// ID_H2 at index 1 is the only int; every other column is copied as a string with
				// no parsing or checks.
				lLieferantDto.setIdLieferant(lResultSet.getInt(1));
				lLieferantDto.setCreatedt(lResultSet.getString(2));
				lLieferantDto.setCreatetime(lResultSet.getString(3));
				lLieferantDto.setUpdatedt(lResultSet.getString(4));
				lLieferantDto.setUpdatetime(lResultSet.getString(5));
				lLieferantDto.setNummer(lResultSet.getString(6));
				lLieferantDto.setAnrede(lResultSet.getString(7));
				lLieferantDto.setName1(lResultSet.getString(8));
				lLieferantDto.setName2(lResultSet.getString(9));
				lLieferantDto.setName3(lResultSet.getString(10));
				// lieferantenname is stored separately from name1 to name3 and read as its own
				// column.
				lLieferantDto.setLieferantenname(lResultSet.getString(11));
				lLieferantDto.setSteuernummer(lResultSet.getString(12));
				lLieferantDto.setInternenotiz(lResultSet.getString(13));
				lLieferantDto.setLieferantengruppe(lResultSet.getString(14));
				lLieferantDto.setStatus(lResultSet.getString(15));
				lLieferantDto.setKommentar(lResultSet.getString(16));
				// The seven address lines adr_1 to adr_7 fill indices 17 to 23, one setter for
				// each.
				lLieferantDto.setAdr_1(lResultSet.getString(17));
				lLieferantDto.setAdr_2(lResultSet.getString(18));
				lLieferantDto.setAdr_3(lResultSet.getString(19));
				lLieferantDto.setAdr_4(lResultSet.getString(20));
				lLieferantDto.setAdr_5(lResultSet.getString(21));
				lLieferantDto.setAdr_6(lResultSet.getString(22));
				lLieferantDto.setAdr_7(lResultSet.getString(23));
				// tel and mail, at indices 24 and 25, close the column list.
				lLieferantDto.setTel(lResultSet.getString(24));
				lLieferantDto.setMail(lResultSet.getString(25));
				
				lLieferantdtoList.add(lLieferantDto);
			}

		} catch (SQLException e) {
			String errorMessage = "Error in selectFromDb: " + e + " tabNummer: lieferant";
			Logger.log(errorMessage);
			System.out.println(errorMessage);
		}
		// After an SQLException this holds only the suppliers read before it, or none if the query
		// failed.
		return lLieferantdtoList;
	}
	
}
