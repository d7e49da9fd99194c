package dordeto.ui;

import javax.swing.JCheckBox;

/**
 * build a selectable item for multi select list.
 */
public final class CheckBoxItem extends JCheckBox {

  private Object item;

  /**
   * build this item.
   * 
   * @param item
   */
  public CheckBoxItem(Object item) {
		this.item = item;
		// The label is taken once from toString(). Later changes to the wrapped item do not update
		// the text, and a null item throws.
		this.setText(item.toString());
	}
}
