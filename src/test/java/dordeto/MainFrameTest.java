package dordeto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.WindowEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dordeto.dto.DataFileLoader;
import dordeto.dto.database.DatabaseConnection;

class MainFrameTest {

	@TempDir
	Path dir;

	@Test
	void fensterHatAchtKnoepfeUndSchliesstUeberWindowCloseRelay() throws Exception {
		DataFileLoader.setDataDir(dir.toString());
		DatabaseConnection.open("jdbc:h2:" + dir.resolve("db"));
		MainFrame[] frame = new MainFrame[1];
		SwingUtilities.invokeAndWait(() -> frame[0] = new MainFrame(new ErrorReporter(new Properties())));
		List<String> texte = new ArrayList<>();
		sammleKnoepfe(frame[0].getContentPane(), texte);
		assertEquals(List.of("Rechnungen", "XRechnung", "ZUGFeRD", "Stammdaten", "Belege", "Verträge", "Lager", "Lohnsteuer"), texte);

		SwingUtilities.invokeAndWait(() -> frame[0].dispatchEvent(new WindowEvent(frame[0], WindowEvent.WINDOW_CLOSING)));
		assertNull(DatabaseConnection.getConnection());
		assertFalse(frame[0].isDisplayable());
	}

	private static void sammleKnoepfe(Container container, List<String> texte) {
		for (Component c : container.getComponents()) {
			if (c instanceof JButton) {
				texte.add(((JButton) c).getText());
			} else if (c instanceof Container && !(c instanceof javax.swing.JScrollPane)) {
				sammleKnoepfe((Container) c, texte);
			}
		}
	}
}
