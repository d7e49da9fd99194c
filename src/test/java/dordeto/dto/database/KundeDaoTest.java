/*
 * Checks that the customers stored under DATA007 come back from KundeDao.loadKunden on the first
 * load and again after neustart, numbered from 1 in the order written, and that with no such file
 * the list stays empty across a restart.
 */
package dordeto.dto.database;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import dordeto.dto.KundeDto;

class KundeDaoTest extends DatenbankTest {

	@Test
	void altdateiWirdEinmalMigriertUndNachNeustartGeladen() throws Exception {
		schreibe("DATA007", kunde("K1", "Meier", "DE02120300000000202051"), kunde("K2", "Schulz", null));
		assertEquals(2, KundeDao.loadKunden().size());

		neustart();
		List<KundeDto> geladen = KundeDao.loadKunden();
		// Each customer is flattened to "id nr name ort iban"; the second has no IBAN, so string
		// concatenation prints "null".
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

	private static KundeDto kunde(String nr, String name, String iban) {
		KundeDto k = new KundeDto();
		k.setKundennr(nr);
		k.setEmpfaenger1(name);
		k.setOrt("Berlin");
		k.setBankIBAN(iban);
		return k;
	}
}
