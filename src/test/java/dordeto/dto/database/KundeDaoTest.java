package dordeto.dto.database;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dordeto.dto.DataFileLoader;
import dordeto.dto.KundeDto;
import dordeto.util.Logger;

class KundeDaoTest {

	@TempDir
	Path dir;

	@BeforeEach
	void oeffnen() throws Exception {
		Logger.setLogFile(dir.resolve("log").toString());
		DataFileLoader.setDataDir(dir.toString());
		DatabaseConnection.open("jdbc:h2:" + dir.resolve("db"));
	}

	@AfterEach
	void schliessen() {
		DatabaseConnection.close();
	}

	@Test
	void altdateiWirdEinmalMigriertUndNachNeustartGeladen() throws Exception {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(dir.resolve("DATA007").toFile()))) {
			out.writeObject(new ArrayList<>(List.of(kunde("K1", "Meier", "DE02120300000000202051"), kunde("K2", "Schulz", null))));
		}
		assertEquals(2, KundeDao.loadKunden().size());

		neustart();
		List<KundeDto> geladen = KundeDao.loadKunden();
		assertEquals(List.of("1 K1 Meier Berlin DE02120300000000202051", "2 K2 Schulz Berlin null"), geladen.stream()
				.map(k -> k.getIdKunde() + " " + k.getKundennr() + " " + k.getEmpfaenger1() + " " + k.getOrt() + " " + k.getBankIBAN())
				.collect(Collectors.toList()));
	}

	@Test
	void ohneAltdateiBleibtDieTabelleLeer() throws Exception {
		assertEquals(List.of(), KundeDao.loadKunden());
		neustart();
		assertEquals(List.of(), KundeDao.loadKunden());
	}

	private void neustart() throws Exception {
		DatabaseConnection.close();
		DatabaseConnection.open("jdbc:h2:" + dir.resolve("db"));
	}

	private static KundeDto kunde(String nr, String name, String iban) {
		KundeDto k = new KundeDto();
		k.setKundennr(nr);
		k.setEmpfaenger1(name);
		k.setOrt("Berlin");
		k.setBankIBAN(iban);
		return k;
	}
}
