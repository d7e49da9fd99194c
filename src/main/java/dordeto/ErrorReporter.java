/*
 * Loads the settings from a properties file read as UTF-8 and answers key lookups from them.
 * Config reads fixed seller keys and the price kind through the same settings, and Data holds the
 * object list loaded at start. Messages given to report only go to the log, so a subclass can
 * extend report to also collect them, as the wage-tax run in MainFrame does.
 */
package dordeto;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

import dordeto.dto.ObjektDto;
import dordeto.util.Logger;

/**
 * Haelt die Einstellungen (dordeto.properties im Arbeitsverzeichnis) und die geladenen Daten des
 * Programms; Meldungen gehen ins Log.
 */
public class ErrorReporter {

	public static final String SETTINGS_FILE = "dordeto.properties";

	/**
	 * Set once in the constructor; every getter here and in Config reads it, and a missing key
	 * yields null.
	 */
	private final Properties settings;
	private final Data data = new Data();

	public ErrorReporter(Properties settings) {
		this.settings = settings;
	}

	/** liest die Einstellungen aus der Datei (UTF-8). */
	public static ErrorReporter load(String file) throws IOException {
		Properties settings = new Properties();
		// A missing or unreadable file throws IOException to the caller; try-with-resources closes
		// the reader also when loading fails.
		try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			settings.load(in);
		}
		return new ErrorReporter(settings);
	}

	public void report(String message) {
		Logger.log(message);
	}

	public String getProperty(String key) {
		return settings.getProperty(key);
	}

	public Config getConfig() {
		// Config is an inner class with no state of its own, so a new one per call reads the
		// current settings.
		return new Config();
	}

	/** der Herstellername aus producer.name; die Nummer waehlt nichts aus. */
	public String producerName(int nummer) {
		return getProperty("producer.name");
	}

	public Data getData() {
		return data;
	}

	/** die geladenen Daten des Programms. */
	public static final class Data {

		private List<ObjektDto> objekte = new ArrayList<>();

		public void setObjekte(List<ObjektDto> objekte) {
			this.objekte = objekte;
		}

		public Stream<ObjektDto> getEntries() {
			return objekte.stream();
		}
	}

	/** die ZUGFeRD-Verkaeuferdaten und die Preisart aus den Einstellungen. */
	public final class Config {

		public String getZugferdOrgname() {
			return getProperty("zugferd.orgname");
		}

		public String getZugferdStr() {
			return getProperty("zugferd.str");
		}

		public String getZugferdPlz() {
			return getProperty("zugferd.plz");
		}

		public String getZugferdOrt() {
			return getProperty("zugferd.ort");
		}

		public String getZugferdLand() {
			return getProperty("zugferd.land");
		}

		public String getZugferdTaxId() {
			return getProperty("zugferd.taxid");
		}

		public String getZugferdVatId() {
			return getProperty("zugferd.vatid");
		}

		public String getPreisart() {
			return getProperty("preisart");
		}
	}
}
