/*
 * Checks the main window through its component tree. starte builds the frame on the event thread,
 * sammle collects every nested component except scroll bars, and knopf finds a button by its text.
 * One test expects eight buttons in a fixed order, and expects closing the window to drop the
 * shared database connection and dispose the frame. The other test first writes one invoice and
 * one customer to data files, then expects the list to show one entry and the text area to log
 * what XRechnung and Stammdaten did.
 */
package dordeto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import dordeto.dto.KundeDto;
import dordeto.dto.RechnungDto;
import dordeto.dto.database.DatabaseConnection;
import dordeto.dto.database.DatenbankTest;

class MainFrameTest extends DatenbankTest {

	@Test
	void fensterHatAchtKnoepfeUndSchliesstUeberWindowCloseRelay() throws Exception {
		MainFrame frame = starte();
		List<Component> teile = new ArrayList<>();
		sammle(frame.getContentPane(), teile);
		assertEquals(List.of("Rechnungen", "XRechnung", "ZUGFeRD", "Stammdaten", "Belege", "Verträge", "Lager", "Lohnsteuer"),
				teile.stream().filter(c -> c instanceof JButton).map(c -> ((JButton) c).getText()).toList());

		// The close event is dispatched on the event thread and waited for, so the assertions
		// below see its effects.
		SwingUtilities.invokeAndWait(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		assertNull(DatabaseConnection.getConnection());
		assertFalse(frame.isDisplayable());
	}

	@Test
	void knoepfeZeigenRechnungenUndKunden() throws Exception {
		RechnungDto rechnung = new RechnungDto();
		rechnung.setRechnungsNummer("R-1");
		rechnung.setKundenName1("Muster GmbH");
		schreibe("DATA003", rechnung);
		KundeDto kunde = new KundeDto();
		kunde.setKundennr("K1");
		kunde.setEmpfaenger1("Muster GmbH");
		schreibe("DATA007", kunde);
		MainFrame frame = starte();
		List<Component> teile = new ArrayList<>();
		sammle(frame.getContentPane(), teile);
		JList<?> liste = (JList<?>) teile.stream().filter(c -> c instanceof JList).findFirst().get();
		JTextArea ausgabe = (JTextArea) teile.stream().filter(c -> c instanceof JTextArea).findFirst().get();

		// DATA003 holds exactly one invoice, so the list shows a single entry.
		assertEquals(1, liste.getModel().getSize());
		SwingUtilities.invokeAndWait(() -> {
			knopf(teile, "XRechnung").doClick();
			knopf(teile, "Stammdaten").doClick();
		});
		// With no invoice ticked, XRechnung reports that, and Stammdaten then prints the customer
		// from DATA007 as kind, number and name.
		assertTrue(ausgabe.getText().contains("Keine Rechnung angehakt\nKunde | K1 | Muster GmbH"), ausgabe.getText());
		SwingUtilities.invokeAndWait(frame::dispose);
	}

	private static MainFrame starte() throws Exception {
		MainFrame[] frame = new MainFrame[1];
		// Swing components are built on the event thread, and the one-element array carries the
		// frame out of the lambda.
		SwingUtilities.invokeAndWait(() -> frame[0] = new MainFrame(new ErrorReporter(new Properties())));
		return frame[0];
	}

	private static JButton knopf(List<Component> teile, String text) {
		return (JButton) teile.stream().filter(c -> c instanceof JButton && text.equals(((JButton) c).getText())).findFirst().get();
	}

	private static void sammle(Container container, List<Component> teile) {
		for (Component c : container.getComponents()) {
			if (c instanceof javax.swing.JScrollBar) {
				continue;
			}
			teile.add(c);
			if (c instanceof Container) {
				sammle((Container) c, teile);
			}
		}
	}
}
