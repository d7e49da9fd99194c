package dordeto.dto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.ObjectInputStream;

import dordeto.util.Logger;

/**
 * Liest die alten Datendateien (DATA002, DATA003, ...): je Nummer eine mit Java-Serialisierung
 * geschriebene Datei im Datenordner aus den Einstellungen (data.dir).
 */
public final class DataFileLoader {

	private static String dataDir = "data";

	public static void setDataDir(String dir) {
		dataDir = dir;
	}

	/**
	 * nummer is a file name inside the data folder; with a null folder it resolves against the
	 * working directory. A missing file and any read failure both end in FileNotFoundException,
	 * and the cause is logged first.
	 */
	public static Object load(String nummer) throws FileNotFoundException {
		File file = new File(dataDir, nummer);
		if (!file.isFile()) {
			throw new FileNotFoundException(file.getPath());
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return in.readObject();
		} catch (Exception e) {
			Logger.log("Error in DataFileLoader: " + nummer + " " + e);
			throw new FileNotFoundException(file.getPath() + ": " + e);
		}
	}

	/** macht einen Text als Datei- oder Ordnername sicher. */
	public static String sanitize(String text) {
		// Every character outside A-Z, a-z, 0-9, ".", "_" and "-" becomes "_", e.g. "Ä 1" gives
		// "__1".
		return text.replaceAll("[^A-Za-z0-9._-]", "_");
	}
}
