/*
 * Persists contract direct debit records (VertragslastschriftDto) in the VERTRAGSLAST table, with
 * every column held as VARCHAR. loadAll creates the table when it is missing and copies the
 * records from the serialized data file "DATA045" into it through insert; otherwise it reads every
 * row through selectAll. insert writes the generated ID_H2 key back into the DTO through
 * setIdLatschrift, and update locates the row by that same key. Unlike the write paths, selectAll
 * rethrows SQL errors, so a failed read reaches the caller of loadAll.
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
import dordeto.dto.TmBetrag;
import dordeto.dto.VertragslastschriftDto;
import dordeto.util.Logger;

public final class VertragslastschriftDao {

    
    
    /**
     * On the first call the migrated DTOs themselves are returned with their new ids; on later
     * calls an IllegalStateException thrown by selectAll passes through unchanged.
     */
    public static List<VertragslastschriftDto> loadAll() {
    	List<VertragslastschriftDto> alleVertragslastschriften = new ArrayList<VertragslastschriftDto>();
        
        if(!DatabaseConnection.tableExists("VERTRAGSLAST")) {
        	try (Statement sCTable = DatabaseConnection.getConnection().createStatement()) {
	    		sCTable.executeUpdate("CREATE TABLE IF NOT EXISTS VERTRAGSLAST(ID_H2 INT PRIMARY KEY AUTO_INCREMENT(1,1) NOT NULL,nummer VARCHAR,createTimestamp VARCHAR,vertragsnummer VARCHAR,abrechnungsnummer VARCHAR,rechnungsnummer VARCHAR,mandant VARCHAR,inhaber VARCHAR,iban VARCHAR,bic VARCHAR,bank VARCHAR,betrag VARCHAR,waehrung VARCHAR,sequenz VARCHAR,dtSignatur VARCHAR,verwendungszweck VARCHAR,generiert VARCHAR,dateiName VARCHAR)");
	    		// Marked only after CREATE succeeded; a failure is logged and the migration below
	    		// still runs.
	    		DatabaseConnection.markTableCreated("VERTRAGSLAST");
	    	} catch (SQLException e) {
	    		Logger.log("Error in createTabelleIfNotExists: (" + "VERTRAGSLAST" + ")" + "\n" + e);
	    	}
        	
        	//MIGRATION from the serialized data file into the new table
        	final String MIGRATION_TEXT_START_FOR = "Migration started: H2_Vertraglast";
    		Logger.log(MIGRATION_TEXT_START_FOR);
    		final String MIGRATION_ERROR_TEXT_START_FOR = "Error-Migration: H2_Vertraglast";
    		try {
    			
				// If the data file is missing, the empty list created above is kept, so nothing is
				// inserted and an empty list is returned.
				alleVertragslastschriften = (List<VertragslastschriftDto>) DataFileLoader.load("DATA045");
				
    		} catch (FileNotFoundException e) {
    			Logger.log(MIGRATION_ERROR_TEXT_START_FOR + "-1");
    		}
    				
    		// A failed insert is logged and skipped, leaving that DTO in the returned list without
    		// a generated id.
    		for (VertragslastschriftDto vertragslastschriftDto : alleVertragslastschriften) {
    			insert(vertragslastschriftDto);
    		}
    		Logger.log("Migration is done: H2_Vertraglast");
    		
        }else {
        	alleVertragslastschriften = selectAll();
        }
        
        
    	return alleVertragslastschriften;
    }

    
    
	/**
	 * ID_H2 is omitted so the database assigns it; the 17 parameters follow the column list in
	 * order, and getBetrag must return a non-null value because toString is called on it.
	 */
	public static void insert(VertragslastschriftDto vertragslastschriftDto) {
		try (PreparedStatement psI = DatabaseConnection.getConnection().prepareStatement("INSERT INTO VERTRAGSLAST (nummer,createTimestamp,vertragsnummer,abrechnungsnummer,rechnungsnummer,mandant,inhaber,iban,bic,bank,betrag,waehrung,sequenz,dtSignatur,verwendungszweck,generiert,dateiName) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS)) {

			psI.setString(1, vertragslastschriftDto.getNummer());
			psI.setString(2,
					vertragslastschriftDto.getCreateTimestamp());
			psI.setString(3,
					vertragslastschriftDto.getVertragsnummer());
			psI.setString(4,
					vertragslastschriftDto.getAbrechnungsnummer());
			psI.setString(5,
					vertragslastschriftDto.getRechnungsnummer());
			psI.setString(6, vertragslastschriftDto.getMandant());
			psI.setString(7, vertragslastschriftDto.getInhaber());
			psI.setString(8, vertragslastschriftDto.getIban());
			psI.setString(9, vertragslastschriftDto.getBic());
			psI.setString(10, vertragslastschriftDto.getBank());
			psI.setString(11,
					vertragslastschriftDto.getBetrag().toString());
			psI.setString(12,
					vertragslastschriftDto.getWaehrung());
			psI.setString(13,
					vertragslastschriftDto.getSequenz());
			psI.setString(14,
					vertragslastschriftDto.getDtSignatur());
			psI.setString(15,
					vertragslastschriftDto.getVerwendungszweck());
			// flag is stored as "1" / "0"
			psI.setString(16,
					vertragslastschriftDto.isGeneriert() ? "1" : "0");
			psI.setString(17, vertragslastschriftDto.getDateiName());

			psI.executeUpdate();
			// The key is stored in the DTO because update matches rows by it.
			ResultSet rsPK = psI.getGeneratedKeys();
			rsPK.next();
			int pk = rsPK.getInt(1);
			vertragslastschriftDto.setIdLatschrift(pk);
		} catch (SQLException e) {
			Logger.log("Error in insertInDb: " + e);
			System.out.println("Error in insertInDb: " + e);
		}
	}
    
    
    
    
	/**
	 * Values are read by position in SELECT order; ID_H2 is column 1, so every field sits one
	 * position after its insert parameter, e.g. betrag is parameter 11 in insert and column 12
	 * here.
	 */
	private static List<VertragslastschriftDto> selectAll() {
		ResultSet rs = null;
		String tabNummer = "VERTRAGSLAST";
		List<VertragslastschriftDto> vertragslastschriftList = new ArrayList<VertragslastschriftDto>();

		try (Statement sS = DatabaseConnection.getConnection().createStatement()) {
			rs = sS.executeQuery("SELECT ID_H2,nummer,createTimestamp,vertragsnummer,abrechnungsnummer,rechnungsnummer,mandant,inhaber,iban,bic,bank,betrag,waehrung,sequenz,dtSignatur,verwendungszweck,generiert,dateiName FROM VERTRAGSLAST");

			while (rs.next()) {
				VertragslastschriftDto vertragslastschriftDto = new VertragslastschriftDto();
				vertragslastschriftDto.setIdLatschrift(rs.getInt(1));
				vertragslastschriftDto.setNummer(rs.getString(2));
				vertragslastschriftDto.setCreateTimestamp(rs.getString(3));
				vertragslastschriftDto.setVertragsnummer(rs.getString(4));
				vertragslastschriftDto.setAbrechnungsnummer(rs.getString(5));
				vertragslastschriftDto.setRechnungsnummer(rs.getString(6));
				vertragslastschriftDto.setMandant(rs.getString(7));
				vertragslastschriftDto.setInhaber(rs.getString(8));
				vertragslastschriftDto.setIban(rs.getString(9));
				vertragslastschriftDto.setBic(rs.getString(10));
				vertragslastschriftDto.setBank(rs.getString(11));
				// Reverses the toString form that insert and update write for the amount.
				vertragslastschriftDto.setBetrag(TmBetrag.parseDbToTmbetrag_OhneException(rs.getString(12)));
				vertragslastschriftDto.setWaehrung(rs.getString(13));
				vertragslastschriftDto.setSequenz(rs.getString(14));
				vertragslastschriftDto.setDtSignatur(rs.getString(15));
				vertragslastschriftDto.setVerwendungszweck(rs.getString(16));

				// Only "1" gives true; insert and update always write "1" or "0", and a null value
				// would make equals throw a NullPointerException, which the SQLException handler
				// does not catch.
				if (rs.getString(17).equals("1")) {
					vertragslastschriftDto.setGeneriert(true);
				} else {
					vertragslastschriftDto.setGeneriert(false);
				}
				
				// dateiName is the last column, read after generiert, matching its place in the
				// SELECT list; reordering one without the other would shift the values.
				vertragslastschriftDto.setDateiName(rs.getString(18));

				vertragslastschriftList.add(vertragslastschriftDto);
			}
		} catch (SQLException e) {
			String msg = "Error in selectFromDb: " + e + " tabNummer: " + tabNummer;
			Logger.log(msg);
			System.out.println(msg);
			// The exception is wrapped and rethrown, so callers see a failure instead of a partial
			// list; the message is logged and printed first.
			throw new IllegalStateException(msg, e);
		}
		return vertragslastschriftList;
	}      
                
                
                
	/**
	 * Overwrites all 17 data columns of the row whose ID_H2 equals getIdLatschrift, bound as
	 * parameter 18; a DTO without a matching row changes nothing and no error is raised.
	 */
	public static void update(VertragslastschriftDto vertragslastschriftDto) {
		try (PreparedStatement psU = DatabaseConnection.getConnection().prepareStatement("UPDATE VERTRAGSLAST SET nummer=?,createTimestamp=?,vertragsnummer=?,abrechnungsnummer=?,rechnungsnummer=?,mandant=?,inhaber=?,iban=?,bic=?,bank=?,betrag=?,waehrung=?,sequenz=?,dtSignatur=?,verwendungszweck=?,generiert=?,dateiName=? WHERE ID_H2=?")) {

			psU.setString(1, vertragslastschriftDto.getNummer());
			psU.setString(2,
					vertragslastschriftDto.getCreateTimestamp());
			psU.setString(3,
					vertragslastschriftDto.getVertragsnummer());
			psU.setString(4,
					vertragslastschriftDto.getAbrechnungsnummer());
			psU.setString(5,
					vertragslastschriftDto.getRechnungsnummer());
			psU.setString(6, vertragslastschriftDto.getMandant());
			psU.setString(7, vertragslastschriftDto.getInhaber());
			psU.setString(8, vertragslastschriftDto.getIban());
			psU.setString(9, vertragslastschriftDto.getBic());
			psU.setString(10, vertragslastschriftDto.getBank());
			psU.setString(11,
					vertragslastschriftDto.getBetrag().toString());
			psU.setString(12,
					vertragslastschriftDto.getWaehrung());
			psU.setString(13,
					vertragslastschriftDto.getSequenz());
			psU.setString(14,
					vertragslastschriftDto.getDtSignatur());
			psU.setString(15,
					vertragslastschriftDto.getVerwendungszweck());
			psU.setString(16,
					vertragslastschriftDto.isGeneriert() ? "1" : "0");
			psU.setString(17, vertragslastschriftDto.getDateiName());
			psU.setInt(18, vertragslastschriftDto.getIdLatschrift());

			psU.executeUpdate();
		} catch (SQLException e) {
			Logger.log("Error in insertInDb: " + e);
			System.out.println("Error in insertInDb: " + e);
		}
	}
    
}
