/*
 * Loads, stores and updates invoices in the RECHNUNGEN table, with their line items in
 * RECHNUNGENPOS through RechnungspositionDao. The first call of loadRechnungen, when
 * DatabaseConnection does not know RECHNUNGEN, creates both tables and the item index, then
 * migrates the invoices read from the data file "DATA003" by passing each one to insertRechnung.
 * Later calls add the postversendet column if it is missing, read all invoices and all items, and
 * attach each item to its invoice by invoice id. insertRechnung and updateRechnung write the
 * invoice row first and the items after it, so the tables must exist before either is called.
 * Every method uses the shared connection from DatabaseConnection, and SQL errors are logged
 * rather than thrown.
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
import dordeto.dto.RechnungDto;
import dordeto.dto.RechnungspositionDto;
import dordeto.dto.TmBetrag;
import dordeto.util.Logger;
import dordeto.util.NumberParser;

/**
 * Has only static methods and no fields, so all state lives in the database behind
 * DatabaseConnection.
 */
public final class RechnungDao {

   
    /**
     * Returns a raw List of RechnungDto. On the creation path the result is the migrated list,
     * each entry carrying the ID_H2 that insertRechnung assigned. Otherwise it is the list read
     * from the database with items attached. A failed table creation does not stop the migration;
     * the inserts then fail one by one and are only logged.
     */
    public static List loadRechnungen() {

        // Starts empty, so a missing migration file leads to an empty loop below and an empty
        // result.
        List<RechnungDto> rechnungen = new ArrayList();

        //** START Crate Tabele und Index */
        if (!DatabaseConnection.tableExists("RECHNUNGEN")) {
            
            //** Haupttablle **/
            try (Statement statement = DatabaseConnection.getConnection().createStatement()) {
                // Table creation only runs when tableExists reports RECHNUNGEN as missing. IF NOT
                // EXISTS still keeps a second run from failing when the table exists but was never
                // registered.

                String sql = ""
                        + "CREATE TABLE IF NOT EXISTS RECHNUNGEN("
                        + "ID_H2 INT PRIMARY KEY AUTO_INCREMENT(1,1) NOT NULL,"
                        + "rechnungsBezeichnung VARCHAR,"
                        + "rechnungsNummer VARCHAR,"
                        + "rechnungsDatum VARCHAR,"
                        + "rechnungsLeistungAb VARCHAR,"
                        + "rechnungsLeistungBis VARCHAR,"
                        + "rechnungsZahlungsstatus VARCHAR,"
                        + "rechnungsZahlenBis VARCHAR,"
                        + "rechnungsZahlvorschlag VARCHAR,"
                        + "rechnungsBezahltam VARCHAR,"
                        + "logoName VARCHAR,"
                        + "logoPfad VARCHAR,"
                        + "rechnungsInternenotiz VARCHAR,"
                        + "rh VARCHAR,"
                        + "RHzeile0 VARCHAR,"
                        + "RHzeile1 VARCHAR,"
                        + "RHzeile2 VARCHAR,"
                        + "RHzeile3 VARCHAR,"
                        + "RHzeile4 VARCHAR,"
                        + "RHzeile5 VARCHAR,"
                        + "RHzeile6 VARCHAR,"
                        + "RHzeile7 VARCHAR,"
                        + "RHzeile8 VARCHAR,"
                        + "RHzeile9 VARCHAR,"
                        + "kundennummer VARCHAR,"
                        + "kundenName1 VARCHAR,"
                        + "kundenName2 VARCHAR,"
                        + "kundenStrasse VARCHAR,"
                        + "kundenPlz VARCHAR,"
                        + "kundenOrt VARCHAR,"
                        + "kundenLand VARCHAR,"
                        + "kundenAnrede VARCHAR,"
                        + "kundenAnsprechpartner VARCHAR,"
                        + "kundenMail VARCHAR,"
                        + "kundenTelefon VARCHAR,"
                        + "vorlage VARCHAR,"
                        + "vorlageText1 VARCHAR,"
                        + "vorlageText2 VARCHAR,"
                        + "betragNetto VARCHAR,"
                        + "betragMwstSatz VARCHAR,"
                        + "betragMwst VARCHAR,"
                        + "betragBrutto VARCHAR,"
                        + "zahlungsmethode VARCHAR,"
                        + "zahlungsmethodeMitBankdaten VARCHAR,"
                        + "bankdaten VARCHAR,"
                        + "bankdatenInhaber VARCHAR,"
                        + "bankdatenKonto VARCHAR,"
                        + "bankdatenBlz VARCHAR,"
                        + "bankdatenBank VARCHAR,"
                        + "verwendungszweck VARCHAR,"
                        + "geldkonto VARCHAR,"
                        + "footer VARCHAR,"
                        + "footerColAnz VARCHAR,"
                        + "footerCol1 VARCHAR,"
                        + "footerCol2 VARCHAR,"
                        + "footerCol3 VARCHAR,"
                        + "footerCol4 VARCHAR,"
                        + "postversendet VARCHAR"
                        + ")";

                // Both tables are created through the same createStatement pattern; an exception
                // here skips markTableCreated and goes to the log line below.
                statement.executeUpdate(sql);
                // Runs only after a successful CREATE, so DatabaseConnection is told about
                // RECHNUNGEN only when the statement went through.
                DatabaseConnection.markTableCreated("RECHNUNGEN");

            } catch (SQLException e) {
                // Only logged: item table creation and migration still run after this.
                Logger.log("Error in createTabelleIfNotExists: (RECHNUNGEN)\n" + e);
            }

            //** Positionen-Tablle **/
            try (Statement statement = DatabaseConnection.getConnection().createStatement()) {

                // IDRechnung holds the ID_H2 of the owning invoice by value. No foreign key is
                // declared, so the link is kept only by insertRechnung, updateRechnung and
                // deletePositionen writing matching ids.
                String sql = ""
                        + "CREATE TABLE IF NOT EXISTS RECHNUNGENPOS("
                        + "ID_H2 INT PRIMARY KEY AUTO_INCREMENT(1,1) NOT NULL,"
                        + "IDRechnung INT,"
                        + "name VARCHAR,"
                        + "kennung VARCHAR,"
                        + "preis VARCHAR,"
                        + "einheit VARCHAR,"
                        + "faktor VARCHAR,"
                        + "summe VARCHAR"
                        + ")";
                statement.executeUpdate(sql);
                // Registered before the index is built, so a failing index statement still leaves
                // RECHNUNGENPOS marked as created.
                DatabaseConnection.markTableCreated("RECHNUNGENPOS");

                // The index covers the IDRechnung lookup that deletePositionen runs on each
                // updateRechnung.
                sql = "CREATE INDEX IF NOT EXISTS IND_RECHNUNGENPOS ON RECHNUNGENPOS(IDRechnung)";
                // Reuses the same Statement; an exception here skips to the RECHNUNGENPOS log
                // line.
                statement.executeUpdate(sql);

            } catch (SQLException e) {
                // Only logged; migration still runs, and item inserts then fail and are logged by
                // insertPosition.
                Logger.log("Error in createTabelleIfNotExists: (RECHNUNGENPOS)\n" + e);
            }
            //** END Crate Tabele und Index */

            //**** MIGRATION ***********************************************/
            Logger.log("Migration started: H2_Rechnungen");
            try {
                // The loaded object is cast unchecked to a list of RechnungDto. Only
                // FileNotFoundException is caught, and in that case rechnungen keeps its empty
                // list.
                rechnungen = (List<RechnungDto>) DataFileLoader.load("DATA003");
            } catch (FileNotFoundException ex) {
                // After this the tables stay created, but nothing is migrated.
                Logger.log("Error-Migration: H2_Rechnungen-1");
            }

            //*** RUN Migration -------------------------------------------------      
            for (RechnungDto rechnung : rechnungen) {
                // Writes the invoice and then its items, and sets the new ID_H2 on the dto, so the
                // returned list carries database ids.
                insertRechnung(rechnung);
            }
            // Logged on every migration run, including when the file was missing and nothing was
            // inserted.
            Logger.log("Migration is done: H2_Rechnungen");

        } else {          
            
            //** Fehlende Spalte postversendet ergänzen */
            if (!hasColumn("postversendet")) {
                // Rows that already exist get no value in the added column, so selectRechnungen
                // reads null for their postversendet.
                String columnDef = "postversendet VARCHAR";
                try (Statement statement = DatabaseConnection.getConnection().createStatement()) {
                    // Without this column the SELECT in selectRechnungen would fail and return no
                    // invoices, so the ALTER must come before the load below.
                    statement.executeUpdate("ALTER TABLE RECHNUNGEN ADD " + columnDef);
                    // Registers RECHNUNGEN with DatabaseConnection after the column was added.
                    DatabaseConnection.markTableCreated("RECHNUNGEN");
                } catch (SQLException e) {
                    // Only logged; the load below then runs against a table without postversendet.
                    Logger.log("Error in addColumn: (RECHNUNGEN)\n" + e);
                }
            }

            //*** Daten laden */
            rechnungen = selectRechnungen();
            // All items of all invoices come from a single query and are matched in memory below,
            // rather than by one query per invoice.
            List<RechnungspositionDto> rechnungPositionen = RechnungspositionDao.selectPositionen();

            //** Postiotionen mit richtiger Rechnung verknüpfen */
            outer:
            for (RechnungspositionDto rp : rechnungPositionen) {
                // Each item is checked against each invoice in turn. continue outer stops at the
                // first invoice whose id matches, and an item whose id matches no invoice is
                // dropped. Example: invoices 1, 2 and 3 with items tagged 2, 2 and 5 give invoice
                // 2 two items, and the item tagged 5 appears nowhere.
                for (RechnungDto r : rechnungen) {
                    if (rp.getIdRechnung() == r.getIdRechnung()) {
                        // Items are appended in the order selectPositionen returned them. This
                        // needs getRechnungsPositionen to return a list that accepts add.
                        r.getRechnungsPositionen().add(rp);
                        continue outer;
                    }
                }
            }
        }

        // Either the migrated list or the loaded list with items attached.
        return rechnungen;
    }
    
    //   **********************************************************************
    private static boolean hasColumn(String columnName) {
        // Probes for a column by selecting it: success means the column exists, and any
        // SQLException means it does not. This also covers unrelated failures such as a broken
        // connection, which then lead to an ALTER attempt that fails and is logged.
        try (Statement statement = DatabaseConnection.getConnection().createStatement()) {
            // columnName becomes part of the SQL text, so it must be a plain column identifier.
            ResultSet resultSet = statement.executeQuery("SELECT " + columnName + " FROM RECHNUNGEN");
            // Walks through every row without using any of them, so the cost grows with the size
            // of RECHNUNGEN.
            while (resultSet.next()) {
            }
            return true; // Spalte existiert
        } catch (SQLException ex) {
            return false; // Spalte existiert NICHT
        }
    }   

    /**
     * Inserts one invoice row, then its items under the new id. A null amount makes toString throw
     * NullPointerException, which the SQLException handler does not catch, so it reaches the
     * caller.
     */
    public static void insertRechnung(RechnungDto dto) {
        // Parameter n fills the nth column in this list, 57 in all. RETURN_GENERATED_KEYS lets
        // getGeneratedKeys deliver the AUTO_INCREMENT ID_H2 below.
        try (PreparedStatement preparedStatement = DatabaseConnection.getConnection().prepareStatement("INSERT INTO RECHNUNGEN (rechnungsBezeichnung,rechnungsNummer,rechnungsDatum,rechnungsLeistungAb,rechnungsLeistungBis,rechnungsZahlungsstatus,rechnungsZahlenBis,rechnungsZahlvorschlag,rechnungsBezahltam,logoName,logoPfad,rechnungsInternenotiz,rh,RHzeile0,RHzeile1,RHzeile2,RHzeile3,RHzeile4,RHzeile5,RHzeile6,RHzeile7,RHzeile8,RHzeile9,kundennummer,kundenName1,kundenName2,kundenStrasse,kundenPlz,kundenOrt,kundenLand,kundenAnrede,kundenAnsprechpartner,kundenMail,kundenTelefon,vorlage,vorlageText1,vorlageText2,betragNetto,betragMwstSatz,betragMwst,betragBrutto,zahlungsmethode,zahlungsmethodeMitBankdaten,bankdaten,bankdatenInhaber,bankdatenKonto,bankdatenBlz,bankdatenBank,verwendungszweck,geldkonto,footer,footerColAnz,footerCol1,footerCol2,footerCol3,footerCol4,postversendet) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS)) {
            preparedStatement.setString(1, dto.getRechnungsBezeichnung());
            preparedStatement.setString(2, dto.getRechnungsNummer());
            preparedStatement.setString(3, dto.getRechnungsDatum());
            preparedStatement.setString(4, dto.getRechnungsLeistungAb());
            preparedStatement.setString(5, dto.getRechnungsLeistungBis());
            preparedStatement.setString(6, dto.getRechnungsZahlungsstatus());
            preparedStatement.setString(7, dto.getRechnungsZahlenBis());
            preparedStatement.setString(8, dto.getRechnungsZahlvorschlag());
            preparedStatement.setString(9, dto.getRechnungsBezahltam());
            preparedStatement.setString(10, dto.getLogoName());
            preparedStatement.setString(11, dto.getLogoPfad());
            preparedStatement.setString(12, dto.getRechnungsInternenotiz());
            preparedStatement.setString(13, dto.getRh());
            preparedStatement.setString(14, dto.getRHzeile0());
            preparedStatement.setString(15, dto.getRHzeile1());
            preparedStatement.setString(16, dto.getRHzeile2());
            preparedStatement.setString(17, dto.getRHzeile3());
            preparedStatement.setString(18, dto.getRHzeile4());
            preparedStatement.setString(19, dto.getRHzeile5());
            preparedStatement.setString(20, dto.getRHzeile6());
            preparedStatement.setString(21, dto.getRHzeile7());
            preparedStatement.setString(22, dto.getRHzeile8());
            preparedStatement.setString(23, dto.getRHzeile9());
            preparedStatement.setString(24, dto.getKundennummer());
            preparedStatement.setString(25, dto.getKundenName1());
            preparedStatement.setString(26, dto.getKundenName2());
            preparedStatement.setString(27, dto.getKundenStrasse());
            preparedStatement.setString(28, dto.getKundenPlz());
            preparedStatement.setString(29, dto.getKundenOrt());
            preparedStatement.setString(30, dto.getKundenLand());
            preparedStatement.setString(31, dto.getKundenAnrede());
            preparedStatement.setString(32, dto.getKundenAnsprechpartner());
            preparedStatement.setString(33, dto.getKundenMail());
            preparedStatement.setString(34, dto.getKundenTelefon());
            preparedStatement.setString(35, dto.getVorlage());
            preparedStatement.setString(36, dto.getVorlageText1());
            preparedStatement.setString(37, dto.getVorlageText2());
            // Amounts are stored as TmBetrag.toString text. selectRechnungen reads them back
            // through parseDbToTmbetrag_OhneException, so both sides must agree on that text form.
            preparedStatement.setString(38, dto.getBetragNetto().toString());
            preparedStatement.setString(39, dto.getBetragMwstSatz().toString());
            preparedStatement.setString(40, dto.getBetragMwst().toString());
            preparedStatement.setString(41, dto.getBetragBrutto().toString());
            preparedStatement.setString(42, dto.getZahlungsmethode());
            preparedStatement.setString(43, dto.getZahlungsmethodeMitBankdaten());
            preparedStatement.setString(44, dto.getBankdaten());
            preparedStatement.setString(45, dto.getBankdatenInhaber());
            preparedStatement.setString(46, dto.getBankdatenKonto());
            preparedStatement.setString(47, dto.getBankdatenBlz());
            preparedStatement.setString(48, dto.getBankdatenBank());
            preparedStatement.setString(49, dto.getVerwendungszweck());
            preparedStatement.setString(50, dto.getGeldkonto());
            preparedStatement.setString(51, dto.getFooter());
            // Stored as text through string concatenation. selectRechnungen parses it with
            // NumberParser.parseInt and falls back to 4.
            preparedStatement.setString(52, "" + dto.getFooterColAnz());
            preparedStatement.setString(53, dto.getFooterCol1());
            preparedStatement.setString(54, dto.getFooterCol2());
            preparedStatement.setString(55, dto.getFooterCol3());
            preparedStatement.setString(56, dto.getFooterCol4());
            // Parameter 57 matches the last column in the list, postversendet.
            preparedStatement.setString(57, dto.getPostversendet());            
            preparedStatement.executeUpdate();

            // The generated key is read right after executeUpdate; without it the items below
            // could not be linked to this invoice.
            ResultSet rs = preparedStatement.getGeneratedKeys();
            // The return value is not checked. If no key came back, getInt throws SQLException,
            // the catch below runs, the dto keeps its old id and no items are stored.
            rs.next();
            int idRechnung = rs.getInt(1);
            // Sets the id on the caller's dto, so a later updateRechnung on this dto targets the
            // row just inserted.
            dto.setIdRechnung(idRechnung);

            //* Positionen speichern, neue ID_H2 der Rechnung setzen */
            for (RechnungspositionDto rpDto : (List<RechnungspositionDto>) dto.getRechnungsPositionen()) {
                // Each item gets the fresh invoice id before insertion, replacing any id it had
                // before.
                rpDto.setIdRechnung(idRechnung);
                // insertPosition catches and logs its own SQLException, so one failing item does
                // not stop the remaining ones.
                RechnungspositionDao.insertPosition(rpDto);
            }

        } catch (SQLException e) {
            // Only logged and printed; the caller gets no signal that the invoice was not stored.
            Logger.log("Error in insertInDb H2_r: " + e);
            System.out.println("Error in insertInDb H2_r: " + e);
        }
    }

    /**
     * Reads every row of RECHNUNGEN into a new RechnungDto and leaves its item list as the dto
     * provides it; loadRechnungen attaches the items afterwards.
     */
    private static List selectRechnungen() {
        // Rows are added as they are read, so a failure partway through leaves the rows read
        // before it in this list.
        List rechnungen = new ArrayList();

        try (Statement s = DatabaseConnection.getConnection().createStatement()) {
            // The column list starts with ID_H2, so each getString index below is one higher than
            // the parameter index of the same column in insertRechnung: postversendet is parameter
            // 57 there and column 58 here. Unquoted names in different case, such as
            // RechnungsBezeichnung, refer to the same columns as in the CREATE statement.
            ResultSet resultSet = s.executeQuery("SELECT ID_H2,RechnungsBezeichnung,RechnungsNummer,RechnungsDatum,RechnungsLeistungAb,RechnungsLeistungBis,RechnungsZahlungsstatus,RechnungsZahlenBis,RechnungsZahlvorschlag,RechnungsBezahltam,LogoName,LogoPfad,RechnungsInternenotiz,Rh,RHzeile0,RHzeile1,RHzeile2,RHzeile3,RHzeile4,RHzeile5,RHzeile6,RHzeile7,RHzeile8,RHzeile9,Kundennummer,KundenName1,KundenName2,KundenStrasse,KundenPlz,KundenOrt,KundenLand,KundenAnrede,KundenAnsprechpartner,KundenMail,KundenTelefon,Vorlage,VorlageText1,VorlageText2,BetragNetto,BetragMwstSatz,BetragMwst,BetragBrutto,Zahlungsmethode,ZahlungsmethodeMitBankdaten,Bankdaten,BankdatenInhaber,BankdatenKonto,BankdatenBlz,BankdatenBank,Verwendungszweck,Geldkonto,Footer,FooterColAnz,FooterCol1,FooterCol2,FooterCol3,FooterCol4,postversendet FROM RECHNUNGEN");

            while (resultSet.next()) {
                // Each row gets its own dto, filled field by field in column order.
                RechnungDto rechnung = new RechnungDto();
                //
                //	idRechnung
                rechnung.setIdRechnung(resultSet.getInt(1));
                //	rechnungsBezeichnung
                rechnung.setRechnungsBezeichnung(resultSet.getString(2));
                //	rechnungsNummer
                rechnung.setRechnungsNummer(resultSet.getString(3));
                //	rechnungsDatum
                rechnung.setRechnungsDatum(resultSet.getString(4));
                //	rechnungsLeistungAb
                rechnung.setRechnungsLeistungAb(resultSet.getString(5));
                //	rechnungsLeistungBis
                rechnung.setRechnungsLeistungBis(resultSet.getString(6));
                //	rechnungsZahlungsstatus
                rechnung.setRechnungsZahlungsstatus(resultSet.getString(7));
                //	rechnungsZahlenBis
                rechnung.setRechnungsZahlenBis(resultSet.getString(8));
                //	rechnungsZahlvorschlag
                rechnung.setRechnungsZahlvorschlag(resultSet.getString(9));
                //	rechnungsBezahltam
                rechnung.setRechnungsBezahltam(resultSet.getString(10));
                //	logoName
                rechnung.setLogoName(resultSet.getString(11));
                //	logoPfad
                rechnung.setLogoPfad(resultSet.getString(12));
                //	rechnungsInternenotiz
                rechnung.setRechnungsInternenotiz(resultSet.getString(13));
                //	rh
                rechnung.setRh(resultSet.getString(14));
                //	rHzeile0
                rechnung.setRHzeile0(resultSet.getString(15));
                //	rHzeile1
                rechnung.setRHzeile1(resultSet.getString(16));
                //	rHzeile2
                rechnung.setRHzeile2(resultSet.getString(17));
                //	rHzeile3
                rechnung.setRHzeile3(resultSet.getString(18));
                //	rHzeile4
                rechnung.setRHzeile4(resultSet.getString(19));
                //	rHzeile5
                rechnung.setRHzeile5(resultSet.getString(20));
                //	rHzeile6
                rechnung.setRHzeile6(resultSet.getString(21));
                //	rHzeile7
                rechnung.setRHzeile7(resultSet.getString(22));
                //	rHzeile8
                rechnung.setRHzeile8(resultSet.getString(23));
                //	rHzeile9
                rechnung.setRHzeile9(resultSet.getString(24));
                //	kundennummer
                rechnung.setKundennummer(resultSet.getString(25));
                //	kundenName1
                rechnung.setKundenName1(resultSet.getString(26));
                //	kundenName2
                rechnung.setKundenName2(resultSet.getString(27));
                //	kundenStrasse
                rechnung.setKundenStrasse(resultSet.getString(28));
                //	kundenPlz
                rechnung.setKundenPlz(resultSet.getString(29));
                //	kundenOrt
                rechnung.setKundenOrt(resultSet.getString(30));
                //	kundenLand
                rechnung.setKundenLand(resultSet.getString(31));
                //	kundenAnrede
                rechnung.setKundenAnrede(resultSet.getString(32));
                //	kundenAnsprechpartner
                rechnung.setKundenAnsprechpartner(resultSet.getString(33));
                //	kundenMail
                rechnung.setKundenMail(resultSet.getString(34));
                //	kundenTelefon
                rechnung.setKundenTelefon(resultSet.getString(35));
                //	vorlage
                rechnung.setVorlage(resultSet.getString(36));
                //	vorlageText1
                rechnung.setVorlageText1(resultSet.getString(37));
                //	vorlageText2
                rechnung.setVorlageText2(resultSet.getString(38));
                //	betragNetto
                rechnung.setBetragNetto(TmBetrag.parseDbToTmbetrag_OhneException(resultSet.getString(39)));
                //	betragMwstSatz
                rechnung.setBetragMwstSatz(TmBetrag.parseDbToTmbetrag_OhneException(resultSet.getString(40)));
                //	betragMwst
                rechnung.setBetragMwst(TmBetrag.parseDbToTmbetrag_OhneException(resultSet.getString(41)));
                //	betragBrutto
                rechnung.setBetragBrutto(TmBetrag.parseDbToTmbetrag_OhneException(resultSet.getString(42)));
                //	zahlungsmethode
                rechnung.setZahlungsmethode(resultSet.getString(43));
                //	zahlungsmethodeMitBankdaten
                rechnung.setZahlungsmethodeMitBankdaten(resultSet.getString(44));
                //	bankdaten
                rechnung.setBankdaten(resultSet.getString(45));
                //	bankdatenInhaber
                rechnung.setBankdatenInhaber(resultSet.getString(46));
                //	bankdatenKonto
                rechnung.setBankdatenKonto(resultSet.getString(47));
                //	bankdatenBlz
                rechnung.setBankdatenBlz(resultSet.getString(48));
                //	bankdatenBank
                rechnung.setBankdatenBank(resultSet.getString(49));
                //	verwendungszweck
                rechnung.setVerwendungszweck(resultSet.getString(50));
                //	geldkonto
                rechnung.setGeldkonto(resultSet.getString(51));
                //	footer
                rechnung.setFooter(resultSet.getString(52));
                //	footerColAnz
                rechnung.setFooterColAnz(NumberParser.parseInt(resultSet.getString(53), 4));
                //	footerCol1
                rechnung.setFooterCol1(resultSet.getString(54));
                //	footerCol2
                rechnung.setFooterCol2(resultSet.getString(55));
                //	footerCol3
                rechnung.setFooterCol3(resultSet.getString(56));
                //	footerCol4
                rechnung.setFooterCol4(resultSet.getString(57));
                //	postversendet
                rechnung.setPostversendet(resultSet.getString(58));
  
                // Added only after all 58 columns have been read, so a failure inside a row leaves
                // that row out.
                rechnungen.add(rechnung);
            }

        } catch (SQLException e) {
            // After this the method returns whatever rows were collected so far, possibly none.
            Logger.log("Error in selectFromDb: " + e + " tabNummer: " + "RECHNUNGEN");
            System.out.println("Error in selectFromDb: " + e + " tabNummer: " + "RECHNUNGEN");
        }
        // Never null: on error the list is empty or partial.
        return rechnungen;
    }

    /**
     * Overwrites all 57 data columns of the row whose ID_H2 equals the dto's id, then replaces its
     * items. executeUpdate's row count is not checked, so an id that matches no row is not
     * detected.
     */
    public static void updateRechnung(RechnungDto dto) {
        // Parameters 1 to 57 follow the same column order as insertRechnung; parameter 58 is the
        // ID_H2 in the WHERE clause.
        try (PreparedStatement preparedStatement = DatabaseConnection.getConnection().prepareStatement("UPDATE RECHNUNGEN SET rechnungsBezeichnung=?,rechnungsNummer=?,rechnungsDatum=?,rechnungsLeistungAb=?,rechnungsLeistungBis=?,rechnungsZahlungsstatus=?,rechnungsZahlenBis=?,rechnungsZahlvorschlag=?,rechnungsBezahltam=?,logoName=?,logoPfad=?,rechnungsInternenotiz=?,rh=?,RHzeile0=?,RHzeile1=?,RHzeile2=?,RHzeile3=?,RHzeile4=?,RHzeile5=?,RHzeile6=?,RHzeile7=?,RHzeile8=?,RHzeile9=?,kundennummer=?,kundenName1=?,kundenName2=?,kundenStrasse=?,kundenPlz=?,kundenOrt=?,kundenLand=?,kundenAnrede=?,kundenAnsprechpartner=?,kundenMail=?,kundenTelefon=?,vorlage=?,vorlageText1=?,vorlageText2=?,betragNetto=?,betragMwstSatz=?,betragMwst=?,betragBrutto=?,zahlungsmethode=?,zahlungsmethodeMitBankdaten=?,bankdaten=?,bankdatenInhaber=?,bankdatenKonto=?,bankdatenBlz=?,bankdatenBank=?,verwendungszweck=?,geldkonto=?,footer=?,footerColAnz=?,footerCol1=?,footerCol2=?,footerCol3=?,footerCol4=?,postversendet=? WHERE ID_H2=?")) {
            preparedStatement.setString(1, dto.getRechnungsBezeichnung());
            preparedStatement.setString(2, dto.getRechnungsNummer());
            preparedStatement.setString(3, dto.getRechnungsDatum());
            preparedStatement.setString(4, dto.getRechnungsLeistungAb());
            preparedStatement.setString(5, dto.getRechnungsLeistungBis());
            preparedStatement.setString(6, dto.getRechnungsZahlungsstatus());
            preparedStatement.setString(7, dto.getRechnungsZahlenBis());
            preparedStatement.setString(8, dto.getRechnungsZahlvorschlag());
            preparedStatement.setString(9, dto.getRechnungsBezahltam());
            preparedStatement.setString(10, dto.getLogoName());
            preparedStatement.setString(11, dto.getLogoPfad());
            preparedStatement.setString(12, dto.getRechnungsInternenotiz());
            preparedStatement.setString(13, dto.getRh());
            preparedStatement.setString(14, dto.getRHzeile0());
            preparedStatement.setString(15, dto.getRHzeile1());
            preparedStatement.setString(16, dto.getRHzeile2());
            preparedStatement.setString(17, dto.getRHzeile3());
            preparedStatement.setString(18, dto.getRHzeile4());
            preparedStatement.setString(19, dto.getRHzeile5());
            preparedStatement.setString(20, dto.getRHzeile6());
            preparedStatement.setString(21, dto.getRHzeile7());
            preparedStatement.setString(22, dto.getRHzeile8());
            preparedStatement.setString(23, dto.getRHzeile9());
            preparedStatement.setString(24, dto.getKundennummer());
            preparedStatement.setString(25, dto.getKundenName1());
            preparedStatement.setString(26, dto.getKundenName2());
            preparedStatement.setString(27, dto.getKundenStrasse());
            preparedStatement.setString(28, dto.getKundenPlz());
            preparedStatement.setString(29, dto.getKundenOrt());
            preparedStatement.setString(30, dto.getKundenLand());
            preparedStatement.setString(31, dto.getKundenAnrede());
            preparedStatement.setString(32, dto.getKundenAnsprechpartner());
            preparedStatement.setString(33, dto.getKundenMail());
            preparedStatement.setString(34, dto.getKundenTelefon());
            preparedStatement.setString(35, dto.getVorlage());
            preparedStatement.setString(36, dto.getVorlageText1());
            preparedStatement.setString(37, dto.getVorlageText2());
            // The same toString text form as insertRechnung; a null amount throws
            // NullPointerException, which is not caught here.
            preparedStatement.setString(38, dto.getBetragNetto().toString());
            preparedStatement.setString(39, dto.getBetragMwstSatz().toString());
            preparedStatement.setString(40, dto.getBetragMwst().toString());
            preparedStatement.setString(41, dto.getBetragBrutto().toString());
            preparedStatement.setString(42, dto.getZahlungsmethode());
            preparedStatement.setString(43, dto.getZahlungsmethodeMitBankdaten());
            preparedStatement.setString(44, dto.getBankdaten());
            preparedStatement.setString(45, dto.getBankdatenInhaber());
            preparedStatement.setString(46, dto.getBankdatenKonto());
            preparedStatement.setString(47, dto.getBankdatenBlz());
            preparedStatement.setString(48, dto.getBankdatenBank());
            preparedStatement.setString(49, dto.getVerwendungszweck());
            preparedStatement.setString(50, dto.getGeldkonto());
            preparedStatement.setString(51, dto.getFooter());
            preparedStatement.setString(52, "" + dto.getFooterColAnz());
            preparedStatement.setString(53, dto.getFooterCol1());
            preparedStatement.setString(54, dto.getFooterCol2());
            preparedStatement.setString(55, dto.getFooterCol3());
            preparedStatement.setString(56, dto.getFooterCol4());
            preparedStatement.setString(57, dto.getPostversendet());
            // Selects the row; the dto id must come from insertRechnung or selectRechnungen.
            preparedStatement.setInt(58, dto.getIdRechnung());
            preparedStatement.executeUpdate();

            // Replaces the invoice's items instead of diffing them: all stored items are deleted,
            // then the dto's current items are inserted. Example: invoice 7 with three stored
            // items and a dto holding two leaves two rows tagged 7, with new ID_H2 values. Because
            // this comes after the row update, a failing UPDATE leaves the old items in place.
            RechnungspositionDao.deletePositionen(dto.getIdRechnung());
            for (RechnungspositionDto rpDto : (List<RechnungspositionDto>) dto.getRechnungsPositionen()) {
                // Tags items that were created without an invoice id before they are inserted.
                rpDto.setIdRechnung(dto.getIdRechnung());
                RechnungspositionDao.insertPosition(rpDto);
            }
        } catch (SQLException e) {
            // Only logged and printed; when the delete or an insert fails, its own method logs it
            // and this handler does not run.
            Logger.log("Error in insertInDb: " + e);
            System.out.println("Error in insertInDb: " + e);
        }
    }

    
}
