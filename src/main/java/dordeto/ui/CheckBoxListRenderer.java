package dordeto.ui;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

public final class CheckBoxListRenderer implements ListCellRenderer {

  private CheckBoxListOwner owner;

  /**
   * build a list renderer that shows its entries as check boxes.
   * 
   * @param owner
   */
  protected CheckBoxListRenderer(CheckBoxListOwner owner) {
		this.owner = owner;
	}

  /**
   * The list entries themselves must be JCheckBox components, such as CheckBoxItem, because the
   * value is cast and returned as the cell component. Any other entry throws ClassCastException.
   */
  @Override
  public final Component getListCellRendererComponent(final JList list, final Object value, 
		  final int index, final boolean isSelected,
      final boolean cellHasFocus) {
    JCheckBox checkbox = (JCheckBox) value;
    // Selected entries get the list's selection background, the others the list background.
    if (!isSelected) {
      checkbox.setBackground(UIManager.getColor("List.background"));
    } else {
      checkbox.setBackground(list.getSelectionBackground());
    }
    return checkbox;
  }
}
