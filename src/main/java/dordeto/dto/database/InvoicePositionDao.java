/*
 * Reads and writes invoice positions in the DOKUMENTENPOS table over the connection supplied by
 * DatabaseConnection. The price, factor and sum amounts are written as the text from their
 * toString and turned back into TmBetrag values through TmBetrag.parseDbToTmbetrag_OhneException
 * when read. Each method catches SQLException, logs it and prints it to standard output, so
 * callers never see a database error. Nothing here creates the table, so it must already exist
 * before any of these calls.
 */
package dordeto.dto.database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import dordeto.dto.RechnungspositionDto;
import dordeto.dto.TmBetrag;
import dordeto.util.Logger;

public final class InvoicePositionDao {

	// Speicher eine Rechnungsposition
	public static void insertPosition(RechnungspositionDto pDto) {
		// The seven placeholders follow the column list in order, so the setter indices below must
		// stay in step with it.
		try (PreparedStatement lPreparedStatement = DatabaseConnection.getConnection()
					.prepareStatement("INSERT INTO DOKUMENTENPOS (IDRechnung,name,kennung,preis,einheit,faktor,summe) "
							+ "values (?,?,?,?,?,?,?)")) {
			lPreparedStatement.setInt(1, pDto.getIdRechnung());
			lPreparedStatement.setString(2, pDto.getName());
			lPreparedStatement.setString(3, pDto.getKennung());
			// Only SQLException is caught, so a null amount makes toString throw a
			// NullPointerException that reaches the caller.
			lPreparedStatement.setString(4, pDto.getPreis().toString());
			lPreparedStatement.setString(5, pDto.getEinheit());
			lPreparedStatement.setString(6, pDto.getFaktor().toString());
			lPreparedStatement.setString(7, pDto.getSumme().toString());
			lPreparedStatement.executeUpdate();
		} catch (SQLException e) {
			Logger.log("Error in insertInDb: " + e);
			System.out.println("Error in insertInDb: " + e);
		}
	}

	// Lade Liste der Rechnungspositionen
	public static List<RechnungspositionDto> selectPositions() {
		// Rows are loaded without a filter, so every position of every invoice ends up in one
		// list.
		List<RechnungspositionDto> lPositiondtoList = new ArrayList<>();
		try (Statement statement = DatabaseConnection.getConnection().createStatement()) {
			// The ResultSet is closed along with the statement when the try block ends, as JDBC
			// requires.
			ResultSet lResultSet = statement
					.executeQuery("SELECT IDRechnung,name,kennung,preis,einheit,faktor,summe FROM DOKUMENTENPOS");
			while (lResultSet.next()) {
				RechnungspositionDto lRechnungspositionDto = new RechnungspositionDto();
				lRechnungspositionDto.setIdRechnung(lResultSet.getInt(1));
				lRechnungspositionDto.setName(lResultSet.getString(2));
				lRechnungspositionDto.setKennung(lResultSet.getString(3));
				// All three amount columns go through the same parser, mirroring the toString used
				// on insert.
				lRechnungspositionDto.setPreis(TmBetrag.parseDbToTmbetrag_OhneException(lResultSet.getString(4)));
				lRechnungspositionDto.setEinheit(lResultSet.getString(5));
				lRechnungspositionDto.setFaktor(TmBetrag.parseDbToTmbetrag_OhneException(lResultSet.getString(6)));
				lRechnungspositionDto.setSumme(TmBetrag.parseDbToTmbetrag_OhneException(lResultSet.getString(7)));
				lPositiondtoList.add(lRechnungspositionDto);
			}
		} catch (SQLException e) {
			String errorMessage = "Error in selectFromDb: " + e + " tabNummer: DOKUMENTENPOS";
			Logger.log(errorMessage);
			System.out.println(errorMessage);
		}
		// If a row fails, the rows read before it are still returned; an empty list can mean no
		// rows or an early failure.
		return lPositiondtoList;
	}

	/**
	 * Removes every position with this invoice id at once; an id with no rows changes nothing and
	 * raises no error.
	 */
	public static void deletePositions(int pInvoiceId) {
		try (PreparedStatement lPreparedStatement = DatabaseConnection.getConnection()
					.prepareStatement("DELETE FROM DOKUMENTENPOS WHERE IDRechnung=?")) {
			lPreparedStatement.setInt(1, pInvoiceId);
			lPreparedStatement.executeUpdate();
		} catch (SQLException e) {
			Logger.log("Error in deleteInDb: " + e);
			System.out.println("Error in deleteInDb: " + e);
		}
	}

}
