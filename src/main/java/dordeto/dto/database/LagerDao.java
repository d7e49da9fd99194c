/*
 * Manages the lager table, whose rows hold an id, a parentid and a bez text. loadLager creates the
 * table the first time, when it returns an empty list, and reads all rows on later calls.
 * insertLager stores one row and writes the generated ID_H2 back into the DTO. SQL errors are
 * logged and not thrown.
 */
package dordeto.dto.database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import dordeto.dto.LagerDto;
import dordeto.util.Logger;

public final class LagerDao {
	
	public static List<LagerDto> loadLager() {
		List<LagerDto> lLagerList = new ArrayList<>();
		
		// A new table starts empty and there is nothing to migrate, so this path always returns an
		// empty list.
		if (!DatabaseConnection.tableExists("lager")) {
			try (Statement lStatement = DatabaseConnection.getConnection().createStatement()) {

				// Erzeuge Tabelle lager
				lStatement.executeUpdate("CREATE TABLE IF NOT EXISTS lager("
						+ "ID_H2 INT PRIMARY KEY AUTO_INCREMENT(1,1) NOT NULL," 
						+ "parentid int,"
						+ "bez VARCHAR"
						+ ")");
				// Marked only if the CREATE succeeded; a failed CREATE is logged and leaves the
				// list empty.
				DatabaseConnection.markTableCreated("lager");
			} catch (SQLException e) {
				Logger.log("Error in createTabelleIfNotExists: (lager)\n" + e);
			}
		} 
		else {
			lLagerList = selectLager();
		}
		return lLagerList;
	}

	public static void insertLager(LagerDto pLagerDto) {
	    // RETURN_GENERATED_KEYS anhängen, um die generierte ID zurückzuholen
	    try (PreparedStatement lPreparedStatement = DatabaseConnection.getConnection().prepareStatement(
	                "INSERT INTO lager (parentid,bez) values (?,?)",
	                Statement.RETURN_GENERATED_KEYS)) {
	        // Stored as an int column, so parentId is read back with getInt in selectLager.
	        lPreparedStatement.setInt(1, pLagerDto.getParentId());
	        lPreparedStatement.setString(2, pLagerDto.getBez());
	        lPreparedStatement.executeUpdate();
	        ResultSet generatedKeys = lPreparedStatement.getGeneratedKeys();
	        // Moves onto the single key row; if executeUpdate failed, control is already in the
	        // catch block and the DTO id stays unchanged.
	        generatedKeys.next();
	        pLagerDto.setIdLager(generatedKeys.getInt(1));
	    } catch (SQLException e) {
	        Logger.log("Error in insertInDb: " + e);
	        System.out.println("Error in insertInDb: " + e);
	    }
	}

	/**
	 * Columns are read by position, so the SELECT order must match getInt and getString indices 1
	 * to 3.
	 */
	private static List<LagerDto> selectLager() {
		List<LagerDto> lLagerdtoList = new ArrayList<>();
		try (Statement statement = DatabaseConnection.getConnection().createStatement()) {
			ResultSet lResultSet = statement
					.executeQuery("SELECT " 
							+ "ID_H2," 
							+ "parentid," 
							+ "bez "
					+ "FROM lager");

			while (lResultSet.next()) {
				LagerDto lLagerDto = new LagerDto();
				
				lLagerDto.setIdLager(lResultSet.getInt(1));
				lLagerDto.setParentId(lResultSet.getInt(2));
				lLagerDto.setBez(lResultSet.getString(3));
				lLagerdtoList.add(lLagerDto);
			}

		} catch (SQLException e) {
			String errorMessage = "Error in selectFromDb: " + e + " tabNummer: lager";
			Logger.log(errorMessage);
			System.out.println(errorMessage);
		}
		// Partial or empty if an SQLException interrupted the read.
		return lLagerdtoList;		
	}
	
}
