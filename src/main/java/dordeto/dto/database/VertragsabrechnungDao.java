/*
 * Persists contract billing records (VertragsabrechnungDto) in the VERTRAGSABR table, with every
 * column held as VARCHAR. loadAll is the entry point: when the table is missing it creates it,
 * then copies the records read from the serialized data file "DATA044" into it through insert;
 * otherwise it reads all rows through selectAll. insert writes the database-generated ID_H2 key
 * back into the DTO, and update finds its row by that id, so a DTO has to be inserted or loaded
 * before it can be updated. Amounts are stored with toString and read back through TmBetrag, and
 * SQL errors are logged and not rethrown.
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
import dordeto.dto.VertragsabrechnungDto;
import dordeto.util.Logger;

public final class VertragsabrechnungDao {

	
	  
    /**
     * On the migration path the returned list holds the DTOs read from the data file themselves,
     * each carrying the id that insert assigned, rather than a fresh read of the table.
     */
    public static List<VertragsabrechnungDto> loadAll() {
        List<VertragsabrechnungDto> alleVertragsabrechnungen = new ArrayList<VertragsabrechnungDto>();
        
        // The migration runs only in this branch, so records from the data file are copied just
        // once, when the table does not yet exist.
        if(!DatabaseConnection.tableExists("VERTRAGSABR")) {
        	try (Statement sCTable = DatabaseConnection.getConnection().createStatement()) {
	    		sCTable.executeUpdate("CREATE TABLE IF NOT EXISTS VERTRAGSABR(ID_H2 INT PRIMARY KEY AUTO_INCREMENT(1,1) NOT NULL,nummer VARCHAR,createTimestamp VARCHAR,vertragsid VARCHAR,vertragsnummer VARCHAR,vertragsart VARCHAR,ab VARCHAR,bis VARCHAR,netto VARCHAR,brutto VARCHAR,kundenNummer VARCHAR,kundenName VARCHAR,rechnungsnummer VARCHAR,mailVerschickt VARCHAR,sepaErstellt VARCHAR)");
	    		// Reached only when CREATE succeeded; if it fails, the error is logged and the
	    		// migration below still runs, and each insert then logs its own error.
	    		DatabaseConnection.markTableCreated("VERTRAGSABR");
	    	} catch (SQLException e) {
	    		Logger.log("Error in createTabelleIfNotExists: (" + "VERTRAGSABR" + ")" + "\n" + e);
	    	}
        	
        	//MIGRATION from the serialized data file into the new table
        	final String MIGRATION_TEXT_START_FOR = "Migration started: H2_Vertragabr";
    		Logger.log(MIGRATION_TEXT_START_FOR);
    		final String MIGRATION_ERROR_TEXT_START_FOR = "Error-Migration: H2_Vertragabr";
    		try {
    			
				// If the data file is missing, the list keeps the empty ArrayList created above,
				// so the loop inserts nothing and an empty list is returned.
				alleVertragsabrechnungen = (List<VertragsabrechnungDto>) DataFileLoader.load("DATA044");
				
    		} catch (FileNotFoundException e) {
    			Logger.log(MIGRATION_ERROR_TEXT_START_FOR + "-1");
    		}
    				
    		// A failing insert is logged and the loop moves on, so that DTO stays in the returned
    		// list without a generated id.
    		for (VertragsabrechnungDto vertragsabrechnungDto : alleVertragsabrechnungen) {
    			insert(vertragsabrechnungDto);
    		}
    		Logger.log("Migration is done: H2_Vertragabr");
    		
        }else {
        	alleVertragsabrechnungen = selectAll();
        }
        
        
    	return alleVertragsabrechnungen;
    }
    
    

	/**
	 * ID_H2 is left out of the column list so the database assigns it; the 14 parameters follow
	 * that list in order, and getNetto and getBrutto must return non-null values because toString
	 * is called on them.
	 */
	public static void insert(VertragsabrechnungDto vertragsabrechnungDto) {
		try (PreparedStatement psI = DatabaseConnection.getConnection().prepareStatement("INSERT INTO VERTRAGSABR (nummer,createTimestamp,vertragsid,vertragsnummer,vertragsart,ab,bis,netto,brutto,kundenNummer,kundenName,rechnungsnummer,mailVerschickt,sepaErstellt) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS)) {
			
			psI.setString(1, vertragsabrechnungDto.getNummer());
			psI.setString(2, vertragsabrechnungDto.getCreateTimestamp());
			psI.setString(3, vertragsabrechnungDto.getVertragsid());
			psI.setString(4, vertragsabrechnungDto.getVertragsnummer());
			psI.setString(5, vertragsabrechnungDto.getVertragsart());
			psI.setString(6, vertragsabrechnungDto.getAb());
			psI.setString(7, vertragsabrechnungDto.getBis());
			psI.setString(8, vertragsabrechnungDto.getNetto().toString());
			psI.setString(9, vertragsabrechnungDto.getBrutto().toString());
			psI.setString(10, vertragsabrechnungDto.getKundenNummer());
			psI.setString(11, vertragsabrechnungDto.getKundenName());
			psI.setString(12, vertragsabrechnungDto.getRechnungsnummer());
			// flags are stored as "1" / "0"
			psI.setString(13, vertragsabrechnungDto.isMailVerschickt() ? "1" : "0");
			psI.setString(14, vertragsabrechnungDto.isSepaErstellt() ? "1" : "0");
			
			psI.executeUpdate();
			// The generated key is copied into the DTO so a later update can address this row.
			ResultSet rsPK = psI.getGeneratedKeys() ;
	    	rsPK.next();
	    	int pk = rsPK.getInt(1);	    	
	    	vertragsabrechnungDto.setIdAbrechnung(pk);
		} catch (SQLException e) {
			Logger.log("Error in insertInDb: " + e);
			System.out.println("Error in insertInDb: " + e);
		}
	}
    
    
    
	/**
	 * Columns are read by position in the order of the SELECT list; because ID_H2 comes first,
	 * every field sits one position later than its insert parameter, e.g. nummer is parameter 1
	 * there and column 2 here.
	 */
	private static List<VertragsabrechnungDto> selectAll() {
		ResultSet rs = null;
		String tabNummer = "VERTRAGSABR";
		List<VertragsabrechnungDto> vertragsabrechnungList = new ArrayList<VertragsabrechnungDto>();

		try (Statement sS = DatabaseConnection.getConnection().createStatement()) {
			rs = sS.executeQuery("SELECT ID_H2,nummer,createTimestamp,vertragsid,vertragsnummer,vertragsart,ab,bis,netto,brutto,kundenNummer,kundenName,rechnungsnummer,mailVerschickt,sepaErstellt FROM VERTRAGSABR");

			while (rs.next()) {
				VertragsabrechnungDto vertragsabrechnungDto = new VertragsabrechnungDto();
				vertragsabrechnungDto.setIdAbrechnung(rs.getInt(1));
				vertragsabrechnungDto.setNummer(rs.getString(2));
				vertragsabrechnungDto.setCreateTimestamp(rs.getString(3));
				vertragsabrechnungDto.setVertragsid(rs.getString(4));
				vertragsabrechnungDto.setVertragsnummer(rs.getString(5));
				vertragsabrechnungDto.setVertragsart(rs.getString(6));
				vertragsabrechnungDto.setAb(rs.getString(7));
				vertragsabrechnungDto.setBis(rs.getString(8));
				// Amounts written by toString in insert and update are turned back into TmBetrag
				// values here.
				vertragsabrechnungDto.setNetto(TmBetrag.parseDbToTmbetrag_OhneException(rs.getString(9)));
				vertragsabrechnungDto.setBrutto(TmBetrag.parseDbToTmbetrag_OhneException(rs.getString(10)));
				vertragsabrechnungDto.setKundenNummer(rs.getString(11));
				vertragsabrechnungDto.setKundenName(rs.getString(12));
				vertragsabrechnungDto.setRechnungsnummer(rs.getString(13));
				// Only the exact text "1" gives true and any other value gives false; insert and
				// update always write "1" or "0", and a null value would make equals throw a
				// NullPointerException, which the SQLException handler does not catch.
				if(rs.getString(14).equals("1")) {
					vertragsabrechnungDto.setMailVerschickt(true);
				}else {
					vertragsabrechnungDto.setMailVerschickt(false);
				}
				if(rs.getString(15).equals("1")) {
					vertragsabrechnungDto.setSepaErstellt(true);
				}else {
					vertragsabrechnungDto.setSepaErstellt(false);
				}

				vertragsabrechnungList.add(vertragsabrechnungDto);
			}
		} catch (SQLException e) {
			// After an SQL error the rows read so far are still returned, so the caller cannot
			// tell a failed read from a shorter or empty table.
			String msg = "Error in selectFromDb: " + e + " tabNummer: " + tabNummer;
			Logger.log(msg);
			System.out.println(msg);
		}
		return vertragsabrechnungList;
	}

    
    
	/**
	 * Overwrites all 14 data columns of the row whose ID_H2 equals the DTO's idAbrechnung, which
	 * is bound as parameter 15; if no row matches, zero rows change and nothing reports it.
	 */
	public static void update(VertragsabrechnungDto vertragsabrechnungDto) {
		try (PreparedStatement psU = DatabaseConnection.getConnection().prepareStatement("UPDATE VERTRAGSABR SET nummer=?,createTimestamp=?,vertragsid=?,vertragsnummer=?,vertragsart=?,ab=?,bis=?,netto=?,brutto=?,kundenNummer=?,kundenName=?,rechnungsnummer=?,mailVerschickt=?,sepaErstellt=? WHERE ID_H2=?")) {

			psU.setString(1, vertragsabrechnungDto.getNummer());
			psU.setString(2, vertragsabrechnungDto.getCreateTimestamp());
			psU.setString(3, vertragsabrechnungDto.getVertragsid());
			psU.setString(4, vertragsabrechnungDto.getVertragsnummer());
			psU.setString(5, vertragsabrechnungDto.getVertragsart());
			psU.setString(6, vertragsabrechnungDto.getAb());
			psU.setString(7, vertragsabrechnungDto.getBis());
			psU.setString(8, vertragsabrechnungDto.getNetto().toString());
			psU.setString(9, vertragsabrechnungDto.getBrutto().toString());
			psU.setString(10, vertragsabrechnungDto.getKundenNummer());
			psU.setString(11, vertragsabrechnungDto.getKundenName());
			psU.setString(12, vertragsabrechnungDto.getRechnungsnummer());
			psU.setString(13, vertragsabrechnungDto.isMailVerschickt() ? "1" : "0");
			psU.setString(14, vertragsabrechnungDto.isSepaErstellt() ? "1" : "0");
			psU.setInt(15, vertragsabrechnungDto.getIdAbrechnung());
			
			psU.executeUpdate();
		} catch (SQLException e) {
			Logger.log("Error in insertInDb: " + e);
			System.out.println("Error in insertInDb: " + e);
		}
	}
}
