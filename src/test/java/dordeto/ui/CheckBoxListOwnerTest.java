/*
 * Builds a two-item CheckBoxListOwner on the Swing event thread. It checks that the renderer
 * returns the CheckBoxItem itself and that each press in the first cell flips only that item,
 * first on, then off, leaving its text unchanged.
 */
package dordeto.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class CheckBoxListOwnerTest {

	@Test
	void klickSchaltetDenEintragUmUndRendererZeigtIhn() throws Exception {
		// invokeAndWait runs the checks on the event thread and passes any failure back wrapped in
		// an InvocationTargetException, so the test fails.
		SwingUtilities.invokeAndWait(() -> {
			DefaultListModel<CheckBoxItem> model = new DefaultListModel<>();
			CheckBoxItem erster = new CheckBoxItem("R-1");
			CheckBoxItem zweiter = new CheckBoxItem("R-2");
			model.addElement(erster);
			model.addElement(zweiter);
			CheckBoxListOwner liste = new CheckBoxListOwner();
			liste.setModel(model);
			liste.setSize(200, 100);
			assertSame(erster, liste.getCellRenderer().getListCellRendererComponent(liste, erster, 0, false, false));

			Rectangle zelle = liste.getCellBounds(0, 0);
			for (boolean erwartet : List.of(true, false)) {
				// A press 2 pixels inside the first cell's bounds, with click count 1; each pass
				// of the loop expects the opposite state.
				liste.dispatchEvent(new MouseEvent(liste, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
						zelle.x + 2, zelle.y + 2, 1, false));
				assertEquals(List.of(erwartet, false), List.of(erster.isSelected(), zweiter.isSelected()));
			}
			assertEquals("R-1", erster.getText());
		});
	}
}
