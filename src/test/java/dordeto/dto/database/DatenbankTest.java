/*
 * Base class for database tests. Before each test it points the data files and an H2 database at a
 * fresh temporary directory and wraps the connection so every created statement is recorded. After
 * each test it asserts that no recorded statement is still open, then closes the connection.
 * neustart repeats this close and reopen in the middle of a test, and schreibe writes a serialized
 * list to a data file.
 */
package dordeto.dto.database;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import dordeto.dto.DataFileLoader;

public abstract class DatenbankTest {

	@TempDir
	protected Path dir;

	private final List<Statement> statements = new ArrayList<>();

	@BeforeEach
	protected void oeffnen() throws Exception {
		DataFileLoader.setDataDir(dir.toString());
		DatabaseConnection.open("jdbc:h2:" + dir.resolve("db"));
		statementsMerken();
	}

	@AfterEach
	protected void schliessen() throws Exception {
		try {
			// finally closes the connection even when the open-statement assertion fails, so the
			// next test starts without a leftover connection.
			alleStatementsGeschlossen();
		} finally {
			DatabaseConnection.close();
		}
	}

	protected void neustart() throws Exception {
		alleStatementsGeschlossen();
		DatabaseConnection.close();
		DatabaseConnection.open("jdbc:h2:" + dir.resolve("db"));
		statementsMerken();
	}

	protected void schreibe(String nummer, Object... eintraege) throws Exception {
		try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(dir.resolve(nummer)))) {
			out.writeObject(new ArrayList<>(List.of(eintraege)));
		}
	}

	/** merkt jedes Statement, das auf der gemeinsamen Verbindung angelegt wird. */
	private void statementsMerken() throws Exception {
		Connection echt = DatabaseConnection.getConnection();
		// Reflection replaces the private static connection with a proxy, so each Statement the
		// code under test creates through it is recorded.
		Field feld = DatabaseConnection.class.getDeclaredField("connection");
		feld.setAccessible(true);
		feld.set(null, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Connection.class }, (p, m, args) -> {
			try {
				Object ergebnis = m.invoke(echt, args);
				if (ergebnis instanceof Statement s) {
					statements.add(s);
				}
				return ergebnis;
			} catch (InvocationTargetException e) {
				// The cause is rethrown so callers see the real SQLException rather than the
				// reflection wrapper.
				throw e.getCause();
			}
		}));
	}

	private void alleStatementsGeschlossen() throws Exception {
		int offen = 0;
		for (Statement s : statements) {
			offen += s.isClosed() ? 0 : 1;
		}
		// The list is cleared before the assertion, so statements from one session are not counted
		// again after a restart.
		statements.clear();
		assertEquals(0, offen, "offene Statements");
	}
}
