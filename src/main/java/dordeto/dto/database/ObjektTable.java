/*
 * Ensures the OBJEKTE table exists, and when it already existed, reads every row into an
 * ObjektDto. loadObjekte creates the table and returns an empty list on first use; otherwise it
 * hands over to selectObjekte. Rows are generic: six fixed columns hold the id, type, parent,
 * number and two other values, and fifty VARCHAR slots, FELD_1 to FELD_50, carry the payload,
 * which this class does not interpret. Unlike the other loaders, a read failure here is thrown
 * rather than returned as a partial list.
 */
package dordeto.dto.database;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import dordeto.dto.ObjektDto;
import dordeto.util.Logger;

/**
 * Table OBJEKTE: OBJ_ID as primary key, OBJ_TYP, OBJ_CR, OBJ_UPD, OBJ_PARENT, OBJ_NR
 * and the generic columns FELD_1 to FELD_50, all VARCHAR.
 */
public final class ObjektTable {
	
	/**
	 * Loads objekte from database into ObjektDto objects.
	 */
	public static List loadObjekte() {
		List list = new ArrayList();

		// tableExists receives the upper-case name, the same spelling passed to markTableCreated
		// below.
		if (!DatabaseConnection.tableExists(("OBJEKTE"))) {
			// table is new, so there is nothing to load yet
			try (Statement st = DatabaseConnection.getConnection().createStatement()) {
				// OBJ_ID is a VARCHAR primary key with no generator, so every insert must supply
				// its own id, and the database rejects a duplicate.
				String ddl = "CREATE TABLE IF NOT EXISTS OBJEKTE" + "(" + "OBJ_ID VARCHAR PRIMARY KEY NOT NULL,"
						+ "OBJ_TYP VARCHAR," + "OBJ_CR VARCHAR," + "OBJ_UPD VARCHAR," + "OBJ_PARENT VARCHAR," + "OBJ_NR VARCHAR," + "FELD_1 VARCHAR," + "FELD_2 VARCHAR," + "FELD_3 VARCHAR," + "FELD_4 VARCHAR," + "FELD_5 VARCHAR," +  
						"FELD_6 VARCHAR," + "FELD_7 VARCHAR," + "FELD_8 VARCHAR," + "FELD_9 VARCHAR," + "FELD_10 VARCHAR," + "FELD_11 VARCHAR," + "FELD_12 VARCHAR," + "FELD_13 VARCHAR," + "FELD_14 VARCHAR," + "FELD_15 VARCHAR," +  
						"FELD_16 VARCHAR," + "FELD_17 VARCHAR," + "FELD_18 VARCHAR," + "FELD_19 VARCHAR," + "FELD_20 VARCHAR," + "FELD_21 VARCHAR," + "FELD_22 VARCHAR," + "FELD_23 VARCHAR," + "FELD_24 VARCHAR," + "FELD_25 VARCHAR," +
						"FELD_26 VARCHAR," + "FELD_27 VARCHAR," + "FELD_28 VARCHAR," + "FELD_29 VARCHAR," + "FELD_30 VARCHAR," + "FELD_31 VARCHAR," + "FELD_32 VARCHAR," + "FELD_33 VARCHAR," + "FELD_34 VARCHAR," + "FELD_35 VARCHAR," +  
						"FELD_36 VARCHAR," + "FELD_37 VARCHAR," + "FELD_38 VARCHAR," + "FELD_39 VARCHAR," + "FELD_40 VARCHAR," + "FELD_41 VARCHAR," + "FELD_42 VARCHAR," + "FELD_43 VARCHAR," + "FELD_44 VARCHAR," + "FELD_45 VARCHAR," +  
					    "FELD_46 VARCHAR," + "FELD_47 VARCHAR," + "FELD_48 VARCHAR," + "FELD_49 VARCHAR," + "FELD_50 VARCHAR" + ")";
				st.executeUpdate(ddl);
				DatabaseConnection.markTableCreated("OBJEKTE");
			} catch (SQLException e) {
				// A failed create is only logged; the caller gets the same empty list as after a
				// successful create.
				Logger.log("Error in createTabelleIfNotExists: (OBJEKTE)\n" + e);
			}
		} else {
			// Only this branch can throw, since selectObjekte rethrows read errors as
			// IllegalStateException.
			list = selectObjekte();
		}

		return list;
	}
	
	/**
	 * Called only from loadObjekte once the table is known to exist; a query against a missing
	 * table would fail and be rethrown.
	 */
	private static List selectObjekte() {
		List list = new ArrayList();
		ResultSet result;

		try (Statement statement = DatabaseConnection.getConnection().createStatement()) {
			// Result indexes are one-based and follow this list: OBJ_ID is 1 and OBJ_NR is 6, and
			// FELD_n sits at n + 6, so FELD_1 is 7 and FELD_50 is 56.
			result = statement.executeQuery("SELECT OBJ_ID,OBJ_TYP,OBJ_CR,OBJ_UPD,OBJ_PARENT,OBJ_NR,FELD_1,FELD_2,FELD_3,FELD_4,"
					+ "FELD_5,FELD_6,FELD_7,FELD_8,FELD_9,FELD_10,FELD_11,FELD_12,FELD_13,FELD_14,FELD_15,FELD_16,FELD_17,FELD_18,FELD_19,FELD_20,"
					+ "FELD_21,FELD_22,FELD_23,FELD_24,FELD_25,FELD_26,FELD_27,FELD_28,FELD_29,FELD_30,FELD_31,FELD_32,FELD_33,FELD_34,FELD_35,FELD_36,"
					+ "FELD_37,FELD_38,FELD_39,FELD_40,FELD_41,FELD_42,FELD_43,FELD_44,FELD_45,FELD_46,"
					+ "FELD_47,FELD_48,FELD_49,FELD_50 FROM "
					+  "OBJEKTE");
			ObjektDto dto;
			while (result.next()) {
				dto = new ObjektDto();
				// All 56 columns are read with getString, which returns null for SQL NULL, so any
				// field of the DTO may be null.
				dto.setObjId(result.getString(1)); //0
				dto.setObjTyp(result.getString(2));  //1
				dto.setObjCr(result.getString(3));  //2
				dto.setObjUpd(result.getString(4)); //3
				dto.setObjParent(result.getString(5));  //4
				dto.setObjNr(result.getString(6)); //5
				
						dto.setFeld1(result.getString(7));  //6
						dto.setFeld2(result.getString(8));  //7
						dto.setFeld3(result.getString(9));  //8
						dto.setFeld4(result.getString(10));  //9
						dto.setFeld5(result.getString(11)); //0
						dto.setFeld6(result.getString(12));  //1
						dto.setFeld7(result.getString(13));  //2
						dto.setFeld8(result.getString(14));  //3
						dto.setFeld9(result.getString(15));  //4
						dto.setFeld10(result.getString(16)); //5
						dto.setFeld11(result.getString(17));  //6
						dto.setFeld12(result.getString(18));  //7
						dto.setFeld13(result.getString(19));  //8
						dto.setFeld14(result.getString(20));  //9
						dto.setFeld15(result.getString(21)); //0
						dto.setFeld16(result.getString(22));  //1
						dto.setFeld17(result.getString(23));  //2
						dto.setFeld18(result.getString(24));  //3
						dto.setFeld19(result.getString(25));  //4
						dto.setFeld20(result.getString(26)); //5
						dto.setFeld21(result.getString(27));  //6
						dto.setFeld22(result.getString(28));  //7
						dto.setFeld23(result.getString(29));  //8
						dto.setFeld24(result.getString(30));  //9
						dto.setFeld25(result.getString(31)); //0
						dto.setFeld26(result.getString(32));  //1
						dto.setFeld27(result.getString(33));  //2
						dto.setFeld28(result.getString(34));  //3
						dto.setFeld29(result.getString(35));  //4
						dto.setFeld30(result.getString(36)); //5
						dto.setFeld31(result.getString(37));  //6
						dto.setFeld32(result.getString(38));  //7
						dto.setFeld33(result.getString(39));  //8
						dto.setFeld34(result.getString(40));  //9
						dto.setFeld35(result.getString(41)); //0
						dto.setFeld36(result.getString(42));  //1
						dto.setFeld37(result.getString(43));  //2
						dto.setFeld38(result.getString(44));  //3
						dto.setFeld39(result.getString(45));  //4
						dto.setFeld40(result.getString(46)); //5
						dto.setFeld41(result.getString(47));  //6
						dto.setFeld42(result.getString(48));  //7
						dto.setFeld43(result.getString(49));  //8
						dto.setFeld44(result.getString(50));  //9
						dto.setFeld45(result.getString(51)); //0
						dto.setFeld46(result.getString(52));  //1
						dto.setFeld47(result.getString(53));  //2
						dto.setFeld48(result.getString(54));  //3
						dto.setFeld49(result.getString(55));  //4
						dto.setFeld50(result.getString(56)); //5

				list.add(dto);
			}
		} catch (SQLException e) {
			// A read error is thrown on, so a partial list is never taken for the whole table.
			Logger.log("Error in selectFromDb: " + e + " tabNummer: OBJEKTE");
			System.out.println("Error in selectFromDb: " + e + " tabNummer: OBJEKTE");
			// The SQLException is kept as the cause, so its SQL state and stack trace remain
			// available to whoever catches this.
			throw new IllegalStateException("Error in selectFromDb: " + e + " tabNummer: OBJEKTE", e);
		}
		return list;
	}

}
