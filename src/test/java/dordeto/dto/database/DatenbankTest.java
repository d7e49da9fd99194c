package dordeto.dto.database;

import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import dordeto.dto.DataFileLoader;

public abstract class DatenbankTest {

	@TempDir
	protected Path dir;

	@BeforeEach
	protected void oeffnen() throws Exception {
		DataFileLoader.setDataDir(dir.toString());
		DatabaseConnection.open("jdbc:h2:" + dir.resolve("db"));
	}

	@AfterEach
	protected void schliessen() {
		DatabaseConnection.close();
	}

	protected void neustart() throws Exception {
		DatabaseConnection.close();
		DatabaseConnection.open("jdbc:h2:" + dir.resolve("db"));
	}

	protected void schreibe(String nummer, Object... eintraege) throws Exception {
		try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(dir.resolve(nummer)))) {
			out.writeObject(new ArrayList<>(List.of(eintraege)));
		}
	}
}
