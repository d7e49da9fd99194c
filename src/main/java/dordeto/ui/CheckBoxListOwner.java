package dordeto.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;

/**
 * Liste mit Mehrfachauswahl, deren Eintraege CheckBoxItem sind; ein Klick schaltet den Haken des
 * Eintrags um.
 */
public class CheckBoxListOwner extends JList<CheckBoxItem> {

	public CheckBoxListOwner() {
		setCellRenderer(new CheckBoxListRenderer(this));
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// locationToIndex gives the nearest cell, even below the last one. It gives -1
				// only for an empty list.
				int index = locationToIndex(e.getPoint());
				if (index >= 0) {
					CheckBoxItem item = getModel().getElementAt(index);
					item.setSelected(!item.isSelected());
					// Toggling the item fires no model event, so the list has to be repainted
					// here.
					repaint();
				}
			}
		});
	}
}
