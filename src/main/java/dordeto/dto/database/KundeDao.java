/*
 * Loads the customer list from the KUNDEN table and inserts new customers into it. On the first
 * call, when KUNDEN is not there yet, loadKunden creates it and then fills it from the data file
 * that DataFileLoader returns under "DATA007". Each migrated customer goes through insertKunde,
 * which writes the generated ID_H2 back into the DTO, so the returned list carries database ids on
 * both paths. On later calls the table exists and selectKunden reads every row. SQL errors are
 * logged, and printed on the insert and select paths, and never thrown, so a failure shows up only
 * as a shorter list or a DTO without a new id.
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
import dordeto.dto.KundeDto;
import dordeto.util.Logger;

public final class KundeDao {

	// Lade Liste der Kunden
	public static List<KundeDto> loadKunden() {

		// Stays empty if the data file is missing, so the first run then returns an empty list.
		List<KundeDto> kundeList = new ArrayList<>();
		// Wenn Tabelle Kunden nicht existiert ...
		if (!DatabaseConnection.tableExists("KUNDEN")) {
			try (Statement lStatement = DatabaseConnection.getConnection().createStatement()) {

				// Erzeuge Tabelle KUNDEN
				lStatement.executeUpdate(
						"CREATE TABLE IF NOT EXISTS KUNDEN(" 
								+ "ID_H2 INT PRIMARY KEY AUTO_INCREMENT(1,1) NOT NULL,"
								+ "kundennr VARCHAR," 
								+ "empfaenger1 VARCHAR," 
								+ "empfaenger2 VARCHAR," 
								+ "strasse VARCHAR," 
								+ "plz VARCHAR," 
								+ "ort VARCHAR," 
								+ "land VARCHAR," 
								+ "kundenAnrede VARCHAR," 
								+ "kundenAnsprechpartner VARCHAR," 
								+ "kundenMail VARCHAR," 
								+ "kundenTelefon VARCHAR," 
								+ "notiz VARCHAR," 
								+ "bankInhaber VARCHAR," 
								+ "bankIBAN VARCHAR," 
								+ "bankBIC VARCHAR," 
								+ "bankBankname VARCHAR"
								+ ")");

				// Reached only after the CREATE succeeds; if it fails, the error is logged and the
				// migration below still runs, and each insert then fails and is logged by itself.
				DatabaseConnection.markTableCreated("KUNDEN");
			} catch (SQLException e) {
				Logger.log("Error in createTabelleIfNotExists: (KUNDEN)\n" + e);
			}

			// Lade bestehende Kundendaten, wenn noch keine Tabelle existiert
			Logger.log("Migration started: H2_Kunden");
			try {

				// The loaded object is cast to a list of KundeDto without a check, so a different
				// element type only fails later, when the loop reads an element.
				kundeList = (List<KundeDto>) DataFileLoader.load("DATA007");

			} catch (FileNotFoundException e) {
				// A missing file leaves kundeList empty, so the loop inserts nothing while the new
				// table stays in place.
				Logger.log("Error-Migration: H2_Kunden-1");
			}
			// Runs only after the CREATE above, because every insert needs the table; each call
			// also sets the customer's new id on the object in this list.
			for (KundeDto k : kundeList) {
				insertKunde(k);
			}
			Logger.log("Migration is done: H2_Kunden");
		} else {
			// Lade Liste der Kunden
			kundeList = selectKunden();
		}
		return kundeList;
	}

	// Speicher neuen Kunden
	public static void insertKunde(KundeDto pKundeDto) {
		// RETURN_GENERATED_KEYS lets the auto-increment ID_H2 be read back after the insert.
		try (PreparedStatement lPreparedStatement = DatabaseConnection.getConnection().prepareStatement(
					"INSERT INTO KUNDEN (kundennr,empfaenger1,empfaenger2,strasse,plz,ort,land,kundenAnrede,kundenAnsprechpartner,kundenMail,kundenTelefon,notiz,bankInhaber,bankIBAN,bankBIC,bankBankname) "
							+ "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					Statement.RETURN_GENERATED_KEYS)) {
			// Parameter n holds the column at position n of the INSERT list; ID_H2 is left out so
			// the database assigns it.
			lPreparedStatement.setString(1, pKundeDto.getKundennr());
			lPreparedStatement.setString(2, pKundeDto.getEmpfaenger1());
			lPreparedStatement.setString(3, pKundeDto.getEmpfaenger2());
			lPreparedStatement.setString(4, pKundeDto.getStrasse());
			lPreparedStatement.setString(5, pKundeDto.getPlz());
			lPreparedStatement.setString(6, pKundeDto.getOrt());
			lPreparedStatement.setString(7, pKundeDto.getLand());
			lPreparedStatement.setString(8, pKundeDto.getKundenAnrede());
			lPreparedStatement.setString(9, pKundeDto.getKundenAnsprechpartner());
			lPreparedStatement.setString(10, pKundeDto.getKundenMail());
			lPreparedStatement.setString(11, pKundeDto.getKundenTelefon());
			lPreparedStatement.setString(12, pKundeDto.getNotiz());
			lPreparedStatement.setString(13, pKundeDto.getBankInhaber());
			lPreparedStatement.setString(14, pKundeDto.getBankIBAN());
			lPreparedStatement.setString(15, pKundeDto.getBankBIC());
			lPreparedStatement.setString(16, pKundeDto.getBankBankname());
			lPreparedStatement.executeUpdate();
			// A single-row insert gives one key row, which next moves onto before getInt reads it.
			ResultSet generatedKeys = lPreparedStatement.getGeneratedKeys();
			generatedKeys.next();
			// If the insert fails, this is skipped and the DTO keeps whatever id it had before.
			pKundeDto.setIdKunde(generatedKeys.getInt(1));
		} catch (SQLException e) {
			Logger.log("Error in insertInDb: " + e);
			System.out.println("Error in insertInDb: " + e);
		}
	}

	/**
	 * Select columns are shifted by one against the insert parameters because ID_H2 comes first,
	 * so kundennr is parameter 1 on insert but column 2 here.
	 */
	private static List<KundeDto> selectKunden() {
		List<KundeDto> lKundendtoList = new ArrayList<>();
		try (Statement statement = DatabaseConnection.getConnection().createStatement()) {
			ResultSet lResultSet = statement
					.executeQuery("SELECT " 
			+ "ID_H2," 
					+ "kundennr," 
			+ "empfaenger1," 
			+ "empfaenger2,"
					+ "strasse," 
			+ "plz," + "ort," + "land," 
			+ "kundenAnrede," 
			+ "kundenAnsprechpartner," 
			+ "kundenMail," 
			+ "kundenTelefon," + "notiz," + "bankInhaber," + "bankIBAN," + "bankBIC," + "bankBankname "
					+ "FROM KUNDEN");

			while (lResultSet.next()) {
				KundeDto lKundeDto = new KundeDto();
				lKundeDto.setIdKunde(lResultSet.getInt(1));
				lKundeDto.setKundennr(lResultSet.getString(2));
				lKundeDto.setEmpfaenger1(lResultSet.getString(3));
				lKundeDto.setEmpfaenger2(lResultSet.getString(4));
				lKundeDto.setStrasse(lResultSet.getString(5));
				lKundeDto.setPlz(lResultSet.getString(6));
				lKundeDto.setOrt(lResultSet.getString(7));
				lKundeDto.setLand(lResultSet.getString(8));
				lKundeDto.setKundenAnrede(lResultSet.getString(9));
				lKundeDto.setKundenAnsprechpartner(lResultSet.getString(10));
				lKundeDto.setKundenMail(lResultSet.getString(11));
				lKundeDto.setKundenTelefon(lResultSet.getString(12));
				lKundeDto.setNotiz(lResultSet.getString(13));
				lKundeDto.setBankInhaber(lResultSet.getString(14));
				lKundeDto.setBankIBAN(lResultSet.getString(15));
				lKundeDto.setBankBIC(lResultSet.getString(16));
				lKundeDto.setBankBankname(lResultSet.getString(17));

				lKundendtoList.add(lKundeDto);
			}

		} catch (SQLException e) {
			String errorMessage = "Error in selectFromDb: " + e + " tabNummer: KUNDEN";
			Logger.log(errorMessage);
			System.out.println(errorMessage);
		}
		// On an SQLException, the customers read before the error are returned.
		return lKundendtoList;
	}

}
