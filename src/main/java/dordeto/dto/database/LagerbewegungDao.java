/*
 * Loads stock movement records from the lagerbewegung table; this class only reads and creates it
 * and has no insert. When the table is missing, loadLagerbewegungen creates it and returns an
 * empty list. Once it exists, selectLagerbewegungen maps each row to a LagerbewegungDto, with
 * ID_H2 read as an int and the 22 other columns copied as strings. SQL errors are logged, and also
 * printed on the select path, and never thrown to the caller.
 */
package dordeto.dto.database;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import dordeto.dto.LagerbewegungDto;
import dordeto.util.Logger;

public final class LagerbewegungDao {

	public static List<LagerbewegungDto> loadLagerbewegungen() {
		List<LagerbewegungDto> lLagerbewegungList = new ArrayList<>();
		
		// The check goes through DatabaseConnection, so the CREATE normally runs once, and
		// markTableCreated after it records that the table now exists.
		if (!DatabaseConnection.tableExists("lagerbewegung")) {
			try (Statement lStatement = DatabaseConnection.getConnection().createStatement()) {
				// create table lagerbewegung
				// Every column except ID_H2 is VARCHAR, including ids, quantities and differenz.
				// They are passed through as strings without any parsing.
				lStatement.executeUpdate("CREATE TABLE IF NOT EXISTS lagerbewegung("
						+ "ID_H2 INT PRIMARY KEY AUTO_INCREMENT(1,1) NOT NULL," 
						+ "createdt VARCHAR," 
						+ "createtime VARCHAR," 
						+ "artikelid VARCHAR," 
						+ "artikelnummer VARCHAR," 
						+ "artikelname VARCHAR," 
						+ "gevoid VARCHAR," 
						+ "gevoname VARCHAR," 
						+ "lieferungid VARCHAR," 
						+ "lieferungnummer VARCHAR," 
						+ "rechnungid VARCHAR," 
						+ "rechnungnummer VARCHAR," 
						+ "anzahlalt VARCHAR," 
						+ "einheitalt VARCHAR," 
						+ "anzahlneu VARCHAR," 
						+ "einheitneu VARCHAR," 
						+ "lagerplatzalt VARCHAR," 
						+ "lagerplatz2alt VARCHAR," 
						+ "lagerplatzneu VARCHAR," 
						+ "lagerplatz2neu VARCHAR," 
						+ "lageridalt VARCHAR," 
						+ "lageridneu VARCHAR," 
						+ "differenz VARCHAR"
						+ ")");
				// Reached only if the CREATE did not throw; a failure is logged and the caller
				// gets the empty list.
				DatabaseConnection.markTableCreated("lagerbewegung");
			} catch (SQLException e) {
				Logger.log("Error in createTabelleIfNotExists: (lagerbewegung)" + e);
			}
		} 
		else {
			// Reads rows only on this branch, so the call that creates the table never reads from
			// it.
			lLagerbewegungList = selectLagerbewegungen();
		}
		return lLagerbewegungList;
	}

	/**
	 * Columns are read by position; the 23 names in the SELECT must stay in the same order as the
	 * indices used below.
	 */
	private static List<LagerbewegungDto> selectLagerbewegungen() {
		List<LagerbewegungDto> lLagerbewegungdtoList = new ArrayList<>();
		// The ResultSet is closed with the statement at the end of this try.
		try (Statement statement = DatabaseConnection.getConnection().createStatement()) {
			ResultSet lResultSet = statement
					.executeQuery("SELECT " 
							+ "ID_H2," 
							+ "createdt," 
							+ "createtime," 
							+ "artikelid," 
							+ "artikelnummer,"
							+ "artikelname," 
							+ "gevoid," 
							+ "gevoname," 
							+ "lieferungid,"
							+ "lieferungnummer," 
							+ "rechnungid," 
							+ "rechnungnummer," 
							+ "anzahlalt," 
							+ "einheitalt,"
							+ "anzahlneu," 
							+ "einheitneu," 
							+ "lagerplatzalt," 
							+ "lagerplatz2alt,"
							+ "lagerplatzneu," 
							+ "lagerplatz2neu," 
							+ "lageridalt," 
							+ "lageridneu,"
							+ "differenz "
				+ "FROM lagerbewegung");

			while (lResultSet.next()) {
				LagerbewegungDto lLagerbewegungDto = new LagerbewegungDto();
				// ID_H2 is the one int column; it becomes the movement id in the DTO.
				lLagerbewegungDto.setIdLagerbewegung(lResultSet.getInt(1));
				lLagerbewegungDto.setCreatedt(lResultSet.getString(2));
				lLagerbewegungDto.setCreatetime(lResultSet.getString(3));
				lLagerbewegungDto.setArtikelid(lResultSet.getString(4));
				lLagerbewegungDto.setArtikelnummer(lResultSet.getString(5));
				lLagerbewegungDto.setArtikelname(lResultSet.getString(6));
				lLagerbewegungDto.setGevoid(lResultSet.getString(7));
				lLagerbewegungDto.setGevoname(lResultSet.getString(8));
				// From here on each column maps to the setter one position along, so adding or
				// moving a column in the SELECT shifts every later index.
				lLagerbewegungDto.setLieferungId(lResultSet.getString(9));
				lLagerbewegungDto.setLieferungNummer(lResultSet.getString(10));
				lLagerbewegungDto.setRechnungId(lResultSet.getString(11));
				lLagerbewegungDto.setRechnungNummer(lResultSet.getString(12));
				lLagerbewegungDto.setAnzahlAlt(lResultSet.getString(13));
				lLagerbewegungDto.setEinheitAlt(lResultSet.getString(14));
				lLagerbewegungDto.setAnzahlNeu(lResultSet.getString(15));
				lLagerbewegungDto.setEinheitNeu(lResultSet.getString(16));
				lLagerbewegungDto.setLagerplatzAlt(lResultSet.getString(17));
				lLagerbewegungDto.setLagerplatz2Alt(lResultSet.getString(18));
				lLagerbewegungDto.setLagerplatzNeu(lResultSet.getString(19));
				lLagerbewegungDto.setLagerplatz2Neu(lResultSet.getString(20));
				lLagerbewegungDto.setLageridAlt(lResultSet.getString(21));
				lLagerbewegungDto.setLageridNeu(lResultSet.getString(22));
				// Index 23 is the last column, differenz, kept as text like the rest.
				lLagerbewegungDto.setDifferenz(lResultSet.getString(23));
				
				lLagerbewegungdtoList.add(lLagerbewegungDto);
			}

		} catch (SQLException e) {
			String errorMessage = "Error in selectFromDb: " + e + " tabNummer: lagerbewegung";
			Logger.log(errorMessage);
			System.out.println(errorMessage);
		}
		// If an SQLException stops the loop, the rows mapped before it are returned, and the list
		// is empty if the query itself failed.
		return lLagerbewegungdtoList;
	}
	
}
