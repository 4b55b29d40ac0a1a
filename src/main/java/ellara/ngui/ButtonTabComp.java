package ellara.ngui;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Tab header of a component panel: the tab's title, read from the pane so renames show, and a
 * close button that removes the tab and lets the panel drop its listeners (removeAll).
 */
public class ButtonTabComp extends JPanel {
	private final ComponentTabbedPane _pane;

	public ButtonTabComp(ComponentTabbedPane pane, PanelBaseComponent panel) {
		// The cast selects the private constructor; only these two panel kinds get this header.
		this(pane, (JPanel) panel);
	}

	public ButtonTabComp(ComponentTabbedPane pane, PanelNetworkComponent panel) {
		this(pane, (JPanel) panel);
	}

	private ButtonTabComp(ComponentTabbedPane pane, final JPanel panel) {
		super(new FlowLayout(FlowLayout.LEFT, 0, 0));
		_pane = pane;
		// Transparent so the tab's own background shows behind the title and button.
		setOpaque(false);

		JLabel title = new JLabel() {
			@Override
			public String getText() {
				// -1 while the header is not in the pane, as after its tab is closed; the title is
				// then empty.
				int i = _pane.indexOfTabComponent(ButtonTabComp.this);
				return i != -1 ? _pane.getTitleAt(i) : "";
			}
		};
		title.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
		add(title);

		JButton close = new JButton(new AbstractAction("x") {
			@Override
			public void actionPerformed(ActionEvent e) {
				int i = _pane.indexOfTabComponent(ButtonTabComp.this);
				// A later click on a removed header finds -1 and does nothing.
				if (i != -1) {
					_pane.removeTabAt(i);
					panel.removeAll();
				}
			}
		});
		close.setToolTipText("close this tab");
		close.setBorder(BorderFactory.createEmptyBorder());
		close.setContentAreaFilled(false);
		add(close);
	}

	/**
	 * Not cached: the title can change under the header (a rename).
	 */
	@Override
	public Dimension getPreferredSize() {
		return getLayout().preferredLayoutSize(this);
	}
}
