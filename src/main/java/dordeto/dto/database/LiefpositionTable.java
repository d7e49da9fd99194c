/*
 * Ensures the "liefposition" table exists, and when it already existed, reads every row into a
 * LiefpositionDto, following the same create-or-select path as the delivery loader. Each row
 * refers to a delivery only through the plain idlieferung integer column; the DDL declares no
 * foreign key.
 */
package dordeto.dto.database;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import dordeto.dto.LiefpositionDto;
import dordeto.util.Logger;

public final class LiefpositionTable {

	public static List loadLiefpositionen() {

		List list = new ArrayList();
		// A missing table is created and an empty list returned; the select runs only when
		// DatabaseConnection already reports the table as existing.
		if (!DatabaseConnection.tableExists("liefposition")) {
			// table is new, so there is nothing to load yet
			try (Statement st = DatabaseConnection.getConnection().createStatement()) {
				// ID_H2 is generated by the database from 1 upward; IF NOT EXISTS keeps the
				// statement harmless if the table already exists.
				String ddl = "CREATE TABLE IF NOT EXISTS liefposition(ID_H2 INT PRIMARY KEY AUTO_INCREMENT(1,1) NOT NULL,"
						  + "idlieferung INT,"
						  + "createdt VARCHAR,"
						  + "createtime VARCHAR,"
						  + "updatedt VARCHAR,"
						  + "updatetime VARCHAR,"
						  + "artikelid VARCHAR,"
						  + "artikelname VARCHAR,"
						  + "artikelnummer VARCHAR,"
						  + "nettobrutto VARCHAR,"
						  + "preis VARCHAR,"
						  + "faktor VARCHAR,"
						  + "einheit VARCHAR,"
						  + "betrnetto VARCHAR,"
						  + "betrsatz VARCHAR,"
						  + "betrust VARCHAR,"
						  + "betrbrutto VARCHAR,"
						  + "erhalteninlager VARCHAR," //Feld für Erhalten im Lager
						  + "lager_id VARCHAR," //Lager_ID
						  + "lagername VARCHAR,"
						  + "lagerort VARCHAR"
							
							
						  + ")";
				st.executeUpdate(ddl);
				// Skipped when executeUpdate throws; the error is then only logged, and the empty
				// list is returned.
				DatabaseConnection.markTableCreated("liefposition");
			} catch (SQLException e) {
				Logger.log("Error in createTabelleIfNotExists: (liefposition)" + e);
			}
		} else {
			list = selectLiefpositionen();
		}
		return list;
	}

	private static List selectLiefpositionen() {

		List list = new ArrayList();
		ResultSet result;

		try (Statement statement = DatabaseConnection.getConnection().createStatement()) {
			// The indexes below follow this column order: ID_H2 is 1, idlieferung is 2, and
			// lagerort is 21.
			result = statement.executeQuery(
					"SELECT ID_H2,idlieferung,createdt,createtime,updatedt,updatetime,artikelid,artikelname,artikelnummer,nettobrutto,preis,"
							+ "faktor,einheit,betrnetto,betrsatz,betrust,betrbrutto,erhalteninlager,lager_id,lagername,lagerort "
							+ "FROM liefposition");
			LiefpositionDto dto;
			while (result.next()) {
				dto = new LiefpositionDto();
				dto.setIdLiefposition(result.getInt(1));
				// idlieferung is a nullable INT, and getInt returns 0 for SQL NULL, so a row
				// without a delivery id gets 0 here.
				dto.setIdLieferung(result.getInt(2));
				dto.setCreatedt(result.getString(3));
				dto.setCreatetime(result.getString(4));
				dto.setUpdatedt(result.getString(5));
				dto.setUpdatetime(result.getString(6));
				dto.setArtikelid(result.getString(7));
				dto.setArtikelname(result.getString(8));
				dto.setArtikelnummer(result.getString(9));
				dto.setNettobrutto(result.getString(10));
				dto.setPreis(result.getString(11));
				dto.setFaktor(result.getString(12));
				dto.setEinheit(result.getString(13));
				dto.setBetrNetto(result.getString(14));
				dto.setBetrSatz(result.getString(15));
				dto.setBetrUst(result.getString(16));
				dto.setBetrBrutto(result.getString(17));
				dto.setErhaltenInLager(result.getString(18));
				dto.setLager_id(result.getString(19));
				dto.setLagername(result.getString(20));
				dto.setLagerort(result.getString(21));
				list.add(dto);
			}
		} catch (SQLException e) {
			// Rows read before a failure are still returned below; the error is logged and
			// printed, not rethrown.
			Logger.log("Error in selectFromDb: " + e + " tabNummer: liefposition");
			System.out.println("Error in selectFromDb: " + e + " tabNummer: liefposition");
		}

		return list;
	}
}
