/*
 * Holds one static JDBC connection and a cache of upper-cased names of tables known to exist. open
 * replaces any earlier connection, close drops both, and tableExists asks the database metadata
 * only for names not yet cached.
 */
package dordeto.dto.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import dordeto.util.Logger;

/**
 * Die eine gemeinsame Verbindung zur eingebetteten H2-Datenbank (URL aus db.url der Einstellungen).
 */
public final class DatabaseConnection {

	private static Connection connection;
	private static final Set<String> tables = new HashSet<>();

	public static void open(String url) throws SQLException {
		// Closing first also empties the cache, so tables seen in an earlier database are not
		// reported for the new one.
		close();
		connection = DriverManager.getConnection(url, "sa", "");
	}

	public static void close() {
		tables.clear();
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException e) {
				Logger.log("Error in close: " + e);
				System.out.println("Error in close: " + e);
			}
			connection = null;
		}
	}

	public static Connection getConnection() {
		return connection;
	}

	/** true, sobald die Tabelle in der Datenbank steht. */
	public static boolean tableExists(String name) {
		String key = name.toUpperCase();
		if (!tables.contains(key)) {
			try (ResultSet rs = connection.getMetaData().getTables(null, null, key, null)) {
				// Only positive answers are cached, so a missing table is queried again on the
				// next call and is found once it has been created.
				if (rs.next()) {
					tables.add(key);
				}
			} catch (SQLException e) {
				Logger.log("Error in tableExists: " + e);
				System.out.println("Error in tableExists: " + e);
			}
		}
		return tables.contains(key);
	}

	/** vermerkt eine eben angelegte Tabelle. */
	public static void markTableCreated(String name) {
		tables.add(name.toUpperCase());
		Logger.log("Table created: " + name);
	}
}
