package dordeto.util;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.LocalDateTime;

/**
 * Schreibt jede Zeile mit Zeitstempel an das Ende der Logdatei aus den Einstellungen (log.file).
 */
public final class Logger {

	/**
	 * Relative to the working directory until setLogFile is called.
	 */
	private static String logFile = "dordeto.log";

	public static void setLogFile(String file) {
		logFile = file;
	}

	/**
	 * synchronized keeps lines from different threads apart.
	 */
	public static synchronized void log(String text) {
		// Opened in append mode per line and closed again, so each line is on disk once log
		// returns.
		try (PrintWriter out = new PrintWriter(new FileWriter(logFile, true))) {
			out.println(LocalDateTime.now() + " " + text);
		} catch (IOException e) {
			// A write error goes to standard output and never reaches the caller.
			System.out.println("Error in Logger: " + e);
		}
	}
}
