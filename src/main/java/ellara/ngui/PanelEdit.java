package ellara.ngui;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Shows the edit panel of the selected item, or a placeholder when nothing is selected.
 */
public class PanelEdit extends JPanel {

	public PanelEdit() {
		super(new BorderLayout());
		noSelection();
	}

	public void noSelection() {
		setContent(new JLabel("no selection", SwingConstants.CENTER));
	}

	/**
	 * The item builds a fresh panel on each call, so this is called once per selection.
	 */
	public void editItem(GItem gitem) {
		setContent(gitem.getPanelEdit());
	}

	private void setContent(Component c) {
		// One child at a time: the old panel goes before the new one is added.
		removeAll();
		add(c, BorderLayout.CENTER);
		// Without revalidate and repaint the swapped panel would not show until the next resize.
		revalidate();
		repaint();
	}
}
