/*
 * Reads the whole bestand table into BestandDto objects, one per row. loadAll asks
 * DatabaseConnection whether the table exists. If it does not, loadAll creates the table and
 * returns an empty list; otherwise it hands the work to selectAll. Every column except the
 * auto-incremented integer key is VARCHAR, so values such as summe, preis and faktor come back as
 * plain strings.
 */
package dordeto.dto.database;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import dordeto.dto.BestandDto;
import dordeto.util.Logger;

public final class BestandTable {

	/**
	 * On the creation path the result is an empty list even when the CREATE fails, because the
	 * SQLException is only logged. markTableCreated is reached only after the CREATE succeeds.
	 */
	public static List loadAll() {
		List dbDaten = new ArrayList();
		String nummer = "bestand";
		if (!DatabaseConnection.tableExists(nummer)) {
			try (Statement stmt = DatabaseConnection.getConnection().createStatement()) {
				String sqlCreate = "CREATE TABLE IF NOT EXISTS bestand(ID_H2 INT PRIMARY KEY AUTO_INCREMENT(1,1) NOT NULL,createdt VARCHAR,createtime VARCHAR,updatedt VARCHAR,updatetime VARCHAR,artikelid VARCHAR,artikelname VARCHAR,artikelnummer VARCHAR,summe VARCHAR,preis VARCHAR,faktor VARCHAR,einheit VARCHAR,lager_id VARCHAR,lagername VARCHAR,lagerort VARCHAR)";
				stmt.executeUpdate(sqlCreate);

				DatabaseConnection.markTableCreated(nummer);
			} catch (SQLException e) {
				Logger.log("Error in createTabelleIfNotExists: (" + nummer + ")" + e);
			}

		} else {
			dbDaten = selectAll();
		}

		return dbDaten;
	}

	private static List selectAll() {
		List dbDaten = new ArrayList();

		try (Statement stmt = DatabaseConnection.getConnection().createStatement()) {
			String sql = "SELECT ID_H2,createdt,createtime,updatedt,updatetime,artikelid,artikelname,artikelnummer,summe,preis,faktor,einheit,lager_id,lagername,lagerort FROM bestand";
			// Closing the Statement through try-with-resources also closes this ResultSet, as JDBC
			// requires.
			ResultSet resSet = stmt.executeQuery(sql);

			while (resSet.next()) {
				BestandDto dto = new BestandDto();
				// The index counter follows the SELECT list: ID_H2 is 1, createdt is 2, and so on
				// up to lagerort at 15. A new column must take the same position in the CREATE, in
				// the SELECT and in this sequence.
				int i = 1;
				dto.setIdBestand(resSet.getInt(i++));
				dto.setCreatedt(resSet.getString(i++));
				dto.setCreatetime(resSet.getString(i++));
				dto.setUpdatedt(resSet.getString(i++));
				dto.setUpdatetime(resSet.getString(i++));
				dto.setArtikelid(resSet.getString(i++));
				dto.setArtikelname(resSet.getString(i++));
				dto.setArtikelnummer(resSet.getString(i++));
				dto.setSumme(resSet.getString(i++));
				dto.setPreis(resSet.getString(i++));
				dto.setFaktor(resSet.getString(i++));
				dto.setEinheit(resSet.getString(i++));
				dto.setLager_id(resSet.getString(i++));
				dto.setLagername(resSet.getString(i++));
				dto.setLagerort(resSet.getString(i++));
				dbDaten.add(dto);
			}
		} catch (SQLException ex1) {
			Logger.log("Error in selectFromDb: " + ex1 + " tabNummer: bestand");
			System.out.println("Error in selectFromDb: " + ex1 + " tabNummer: bestand");
			// A failed read is logged, printed and rethrown unchecked, so loadAll hands back no
			// partially filled list.
			throw new IllegalStateException("Error in selectFromDb: " + ex1 + " tabNummer: bestand", ex1);
		}

		return dbDaten;
	}
}
