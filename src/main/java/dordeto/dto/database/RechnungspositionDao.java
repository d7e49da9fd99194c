/*
 * Writes, reads and deletes invoice line items in RECHNUNGENPOS, linked to invoices only through
 * the IDRechnung value. RechnungDao calls insertPosition after an invoice is inserted, runs
 * deletePositionen and then insertPosition to replace an invoice's items, and calls
 * selectPositionen once to load all items for matching. Amounts are stored as TmBetrag.toString
 * text and parsed back with parseDbToTmbetrag_OhneException. SQL errors are logged and printed,
 * never thrown.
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

public final class RechnungspositionDao {

    /**
     * IDRechnung must be set before this call; the generated ID_H2 of the item is not requested. A
     * null preis, faktor or summe throws NullPointerException, which is not caught here.
     */
    public static void insertPosition(RechnungspositionDto dto) {
        try (PreparedStatement preparedStatement = DatabaseConnection.getConnection().prepareStatement("INSERT INTO RECHNUNGENPOS (IDRechnung,name,kennung,preis,einheit,faktor,summe) values (?,?,?,?,?,?,?)")) {
            preparedStatement.setInt(1, dto.getIdRechnung());
            preparedStatement.setString(2, dto.getName());
            preparedStatement.setString(3, dto.getKennung());
            preparedStatement.setString(4, dto.getPreis().toString());
            preparedStatement.setString(5, dto.getEinheit());
            preparedStatement.setString(6, dto.getFaktor().toString());
            preparedStatement.setString(7, dto.getSumme().toString());
            preparedStatement.executeUpdate();
        } catch (SQLException e) {
            Logger.log("Error in insertInDb: " + e);
            System.out.println("Error in insertInDb: " + e);
        }

    }

    /**
     * Reads every item of every invoice. ID_H2 is not selected, so each dto carries only its
     * invoice id. On error the items read so far are returned.
     */
    public static List selectPositionen() {

        List rechnungPositionen = new ArrayList();

        try (Statement s = DatabaseConnection.getConnection().createStatement()) {
            ResultSet resultSet = s.executeQuery("SELECT IDRechnung,name,kennung,preis,einheit,faktor,summe FROM RECHNUNGENPOS");

            while (resultSet.next()) {
                RechnungspositionDto rp = new RechnungspositionDto();

                //	idRechnung
                rp.setIdRechnung(resultSet.getInt(1));
                //	name
                rp.setName(resultSet.getString(2));
                //	kennung
                rp.setKennung(resultSet.getString(3));
                //	preis
                rp.setPreis(TmBetrag.parseDbToTmbetrag_OhneException(resultSet.getString(4)));
                //	einheit
                rp.setEinheit(resultSet.getString(5));
                //	faktor
                rp.setFaktor(TmBetrag.parseDbToTmbetrag_OhneException(resultSet.getString(6)));
                //	summe
                rp.setSumme(TmBetrag.parseDbToTmbetrag_OhneException(resultSet.getString(7)));
                
                rechnungPositionen.add(rp);
            }

        } catch (SQLException e) {
            Logger.log("Error in selectFromDb: " + e + " tabNummer: " + "RECHNUNGENPOS");
            System.out.println("Error in selectFromDb: " + e + " tabNummer: " + "RECHNUNGENPOS");
        }
        return rechnungPositionen;
    }

    /**
     * Removes every item tagged with the given invoice id. Matching zero rows is not an error.
     */
    public static void deletePositionen(int idRechnung) {
        try (PreparedStatement preparedStatement = DatabaseConnection.getConnection().prepareStatement("DELETE FROM RECHNUNGENPOS WHERE IDRechnung=?")) {
            preparedStatement.setInt(1, idRechnung);
            preparedStatement.executeUpdate();
        } catch (SQLException e) {
            Logger.log("Error in deleteInDb: " + e);
            System.out.println("Error in deleteInDb: " + e);
        }

    }

}
