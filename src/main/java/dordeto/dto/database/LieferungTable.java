/*
 * Ensures the "lieferung" table exists, and when it already existed, reads every row into a
 * LieferungDto. loadLieferungen asks DatabaseConnection whether the table is known. If it is not,
 * the method creates the table and returns an empty list; otherwise it hands over to
 * selectLieferungen. Every column except the integer key is VARCHAR, so dates, times and amounts
 * pass as unparsed strings from the database into the DTO setters. Adding a column means changing
 * the DDL, the SELECT list and the one-based getter indexes together.
 */
package dordeto.dto.database;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import dordeto.dto.LieferungDto;
import dordeto.util.Logger;

/**
 * Loads all of the "Lieferungen" from database into <LieferungDto> objects,
 * creating the table first if it does not exist yet.
 */


public final class LieferungTable {

	
	
	/**
	 * Loads lieferungen out of database
	 */
	public static List loadLieferungen() {

		// Starts empty so that both the create path and a failed create return an empty list
		// rather than null.
		List list = new ArrayList();
		// A freshly created table holds no rows, so the create branch skips the select entirely.
		if (!DatabaseConnection.tableExists("lieferung")) {
			// table is new, so there is nothing to load yet
			try (Statement st = DatabaseConnection.getConnection().createStatement()) {
				// ID_H2 is generated by the database, starting at 1 and rising by 1. IF NOT EXISTS
				// keeps the statement harmless should the table appear between the existence check
				// and this call. A column declared here is only loaded if it is also named in the
				// SELECT in selectLieferungen.
				String ddl = "CREATE TABLE IF NOT EXISTS lieferung(ID_H2 INT PRIMARY KEY AUTO_INCREMENT(1,1) NOT NULL,"
						  + "createdt           VARCHAR,"
						  + "createtime         VARCHAR,"
						  + "updatedt           VARCHAR,"
						  + "updatetime         VARCHAR,"
						  + "lieferungsart                VARCHAR,"
						  + "nummer             VARCHAR,"
						  + "externenummer      VARCHAR,"
						  + "lieferdatum        VARCHAR,"
						  + "zahlungsstatus     VARCHAR,"
							+ "zahlenbis          VARCHAR,"
							+ "bezahltam          VARCHAR,"
							+ "logoname           VARCHAR,"
							+ "logopfad           VARCHAR,"
							+ "meineadrbez        VARCHAR,"
							+ "meineadr0          VARCHAR,"
							+ "meineadr1          VARCHAR,"
							+ "meineadr2          VARCHAR,"
							+ "meineadr3          VARCHAR,"
							+ "meineadr4          VARCHAR,"
							+ "meineadr5          VARCHAR,"
							+ "meineadr6          VARCHAR,"
							+ "meineadr7          VARCHAR,"
							+ "meineadr8          VARCHAR,"
							+ "meineadr9          VARCHAR,"
							+ "internenotiz       VARCHAR,"
							+ "status             VARCHAR,"
							 + "liefenrantennr     VARCHAR,"
								+ "lieferantenname    VARCHAR,"
								+ "liefenrantenadr1   VARCHAR,"
								+ "liefenrantenadr2   VARCHAR,"
								+ "liefenrantenadr3   VARCHAR,"
							 + "liefenrantenadr4   VARCHAR,"
								+ "liefenrantenadr5   VARCHAR,"
								+ "liefenrantenadr6   VARCHAR,"
								+ "liefenrantenadr7   VARCHAR,"
								+ "liefenrantenanrede VARCHAR,"
								+ "liefenrantenname1  VARCHAR,"
								+ "liefenrantenname2  VARCHAR,"
								+ "liefenrantenname3  VARCHAR,"
								+ "liefenrantentel    VARCHAR,"
									+ "liefenrantenmail   VARCHAR,"
							//Felder für Textvorlagen
							+ "textvorlagebez     VARCHAR," 
							+ "textvorlagetxt1    VARCHAR,"
							+ "textvorlagetxt2    VARCHAR,"
						
							+ "netto              VARCHAR,"
							+ "brutto             VARCHAR,"
							+ "zahlungsmethode    VARCHAR,"
							+ "verwendungszweck   VARCHAR,"
							+ "geldkonto          VARCHAR,"
							
							+ "footerbez          VARCHAR,"
							+ "footercolanz       VARCHAR,"
							+ "footercol1         VARCHAR,"
							+ "footercol2         VARCHAR,"
							+ "footercol3         VARCHAR,"
							+ "footercol4         VARCHAR,"
							+ "erhalteninlager    VARCHAR" //Feld für Erhalten im Lager

						  + ")";
				st.executeUpdate(ddl);
				// Reached only when the DDL succeeded; if executeUpdate throws, the table is not
				// marked.
				DatabaseConnection.markTableCreated("lieferung");
			} catch (SQLException e) {
				// The exception is not rethrown, so the caller receives the same empty list as
				// after a successful create.
				Logger.log("Error in createTabelleIfNotExists: (lieferung)" + e);
			}
		} else {
			// Replaces the empty list with the rows read from the existing table.
			list = selectLieferungen();
		}

		return list;

	}

	
	
	/**
	 * Selects data out of database
	 */
	private static List selectLieferungen() {

		// Rows are appended in the order the database returns them; the query has no ORDER BY, so
		// this code does not fix that order.
		List list = new ArrayList();
		ResultSet result;

		// Closing the Statement at the end of the try also closes the ResultSet it produced, which
		// is why result has no close of its own.
		try (Statement statement = DatabaseConnection.getConnection().createStatement()) {
			// The order of names in this list, not the table's declaration order, decides the
			// indexes used below. ID_H2 is 1, createdt is 2, and erhalteninlager, the 57th name,
			// is read with getString(57).
			result = statement.executeQuery("SELECT ID_H2,createdt,createtime,updatedt,updatetime,lieferungsart,nummer,externenummer,"
					+ "lieferdatum,zahlungsstatus,zahlenbis,bezahltam,logoname,logopfad,meineadrbez,meineadr0,meineadr1,meineadr2,meineadr3,"
					+ "meineadr4,meineadr5,meineadr6,meineadr7,meineadr8,meineadr9,internenotiz,status,"
					+ "liefenrantennr,lieferantenname,liefenrantenadr1,liefenrantenadr2,liefenrantenadr3,liefenrantenadr4,liefenrantenadr5,"
                    + "liefenrantenadr6,liefenrantenadr7,liefenrantenanrede,liefenrantenname1,liefenrantenname2,liefenrantenname3,liefenrantentel,liefenrantenmail,"
                    //Felder für Textvorlagen
					+ "textvorlagebez,textvorlagetxt1,textvorlagetxt2,"
					+ "netto,brutto,zahlungsmethode,verwendungszweck,geldkonto,footerbez,"
					+ "footercolanz,footercol1,footercol2,footercol3,footercol4,erhalteninlager FROM lieferung");
			LieferungDto dto;
			while (result.next()) {
				dto = new LieferungDto();
				// Only the key is read with getInt; the other 56 columns use getString, which
				// yields null for SQL NULL, so setters may receive null.
				dto.setIdLieferung(result.getInt(1)); //ID_H2
				dto.setCreatedt(result.getString(2));
				dto.setCreatetime(result.getString(3));
				dto.setUpdatedt(result.getString(4));
				dto.setUpdatetime(result.getString(5));
				dto.setLieferungsart(result.getString(6));
				dto.setNummer(result.getString(7));
				dto.setExternenummer(result.getString(8));
				dto.setLieferdatum(result.getString(9));
				dto.setZahlungsstatus(result.getString(10));
				dto.setZahlenbis(result.getString(11));
				dto.setBezahltam(result.getString(12));
				dto.setLogoname(result.getString(13));
				dto.setLogopfad(result.getString(14));
				dto.setMeineadrbez(result.getString(15));
				dto.setMeineadr0(result.getString(16));
				dto.setMeineadr1(result.getString(17));
				dto.setMeineadr2(result.getString(18));
				dto.setMeineadr3(result.getString(19));
				dto.setMeineadr4(result.getString(20));
				dto.setMeineadr5(result.getString(21));
				dto.setMeineadr6(result.getString(22));
				dto.setMeineadr7(result.getString(23));
				dto.setMeineadr8(result.getString(24));
				dto.setMeineadr9(result.getString(25));
				dto.setInternenotiz(result.getString(26));
				dto.setStatus(result.getString(27));
				dto.setLiefenrantennr(result.getString(28));
				dto.setLieferantenname(result.getString(29));
				dto.setLiefenrantenadr1(result.getString(30));
				dto.setLiefenrantenadr2(result.getString(31));
				dto.setLiefenrantenadr3(result.getString(32));
				dto.setLiefenrantenadr4(result.getString(33));
				dto.setLiefenrantenadr5(result.getString(34));
				dto.setLiefenrantenadr6(result.getString(35));
				dto.setLiefenrantenadr7(result.getString(36));
				dto.setLiefenrantenanrede(result.getString(37));
				dto.setLiefenrantenname1(result.getString(38));
				dto.setLiefenrantenname2(result.getString(39));
				dto.setLiefenrantenname3(result.getString(40));
				dto.setLiefenrantentel(result.getString(41));
				dto.setLiefenrantenmail(result.getString(42));
				//Felder für Textvorlagen
				dto.setTextvorlagebez(result.getString(43));
				dto.setTextvorlagetxt1(result.getString(44));
				dto.setTextvorlagetxt2(result.getString(45));
				dto.setNetto(result.getString(46));
				dto.setBrutto(result.getString(47));
				dto.setZahlungsmethode(result.getString(48));
				dto.setVerwendungszweck(result.getString(49));
				dto.setGeldkonto(result.getString(50));
				dto.setFooterbez(result.getString(51));
				dto.setFootercolanz(result.getString(52));
				dto.setFootercol1(result.getString(53));
				dto.setFootercol2(result.getString(54));
				dto.setFootercol3(result.getString(55));
				dto.setFootercol4(result.getString(56));
				dto.setErhaltenInLager(result.getString(57));
				list.add(dto);//fills saved lieferungen as lieferungdto into List
			}
		} catch (SQLException e) {
			// If a failure happens part-way through the loop, the rows already added stay in the
			// list and are returned below. The error goes to both the Logger and standard output.
			Logger.log("Error in selectFromDb: " + e + " tabNummer: lieferung");
			System.out.println("Error in selectFromDb: " + e + " tabNummer: lieferung");
		}

		return list;
	}

}
