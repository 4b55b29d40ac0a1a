/*
 * Tabbed pane of component panels, one tab per component titled with its id, kept in step with a
 * JList of components. The constructor swaps the pane's first mouse listener for a wrapper. In
 * that wrapper a right click opens a rename dialog instead of the default handling, and other
 * clicks go to the original listener. A left click then also selects the matching component in the
 * list. New tabs are inserted at the front and selected.
 */
package ellara.ngui;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

import ellara.SXEllara;
import ellara.SxComponent;
import ellara.SxName;

import utils.Utility;

public class ComponentTabbedPane extends JTabbedPane {
	private SXEllara _spaceex;
	private JList _componentJList;

	public ComponentTabbedPane(SXEllara spaceex, JList componentJList) {
		super(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);

		_spaceex = spaceex;
		_componentJList = componentJList;
		
		// The first registered mouse listener is taken out and kept, so the wrapper can delegate
		// to it.
		final MouseListener m = getMouseListeners()[0];
		removeMouseListener(m);
		addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON3) {
					renameComponent();
				} else {
					// Default handling runs first, so the tab selection has already changed when
					// it is copied to the list.
					m.mousePressed(e);
					if (e.getButton() == MouseEvent.BUTTON1) {
						// Synchronise the componentTabbedPane selection and
						// componentJList selection
						synchronizeSelection();
					}
				}
			}
		});
	}

	public void synchronizeSelection() {
		// Looks up the component by the selected tab's title and selects it in the list, scrolling
		// to it; with no tab selected nothing happens.
		int sel = getSelectedIndex();
		if (sel != -1) {
			String title = getTitleAt(sel);
			boolean shouldScroll = true;
			_componentJList.setSelectedValue(
					_spaceex.getComponent(title), shouldScroll);
		}
	}

	public void insert(PanelBaseComponent panelBase) {
		// The tab goes to position 0 with a ButtonTabComp as its header and then becomes selected.
		insertTab(panelBase.getComponent().getId(), null, panelBase, null, 0);
		setTabComponentAt(0, new ButtonTabComp(this, panelBase));
		setSelectedComponent(panelBase);
	}

	public void insert(PanelNetworkComponent panelNetwork) {
		insertTab(panelNetwork.getComponent().getId(), null, panelNetwork,
				null, 0);
		setTabComponentAt(0, new ButtonTabComp(this, panelNetwork));
		setSelectedComponent(panelNetwork);
	}

	public boolean select(SxComponent component) {
		// Scans the pane's child panels, network or base, for ones showing this component and
		// selects each match; returns whether any match was found.
		boolean findp = false;

		for (Component comp : getComponents()) {
			if (comp instanceof PanelNetworkComponent) {
				PanelNetworkComponent cnep = (PanelNetworkComponent) comp;
				if (cnep.getComponent().equals(component)) {
					setSelectedComponent(comp);
					findp = true;
				}
			} else if (comp instanceof PanelBaseComponent) {
				PanelBaseComponent cnep = (PanelBaseComponent) comp;
				if (cnep.getComponent().equals(component)) {
					setSelectedComponent(comp);
					findp = true;
				}
			}
		}
		return findp;
	}

	public void remove(SxComponent component) {
		// Tabs are matched by title against the component's id.
		for (int i = 0; i < getTabCount(); i++) {
			if (getTitleAt(i).equals(component.getId())) {
				removeTabAt(i);
			}
		}
	}

	public void renameComponent() {
		// Asks for a new name for the selected tab. Cancelling (null) or keeping the same name
		// does nothing. A name already used by another component, or one that SxName rejects, only
		// logs a warning. Otherwise the component found by the old title takes the new id and the
		// tab title follows.
		int sel = getSelectedIndex();
		if (sel != -1) {
			String title = getTitleAt(sel);
			String newName = JOptionPane.showInputDialog(
					"New name for component:", title);

			if (newName != null && !newName.equals(title)) {
				if (_spaceex.isComponentIdExists(newName)) {
					Utility.printWarn(new StringBuilder("Name unchanged, \"")
							.append(newName).append("\" already exists.")
							.toString());
				} else if (SxName.isValid(newName)) {
					SxComponent component = _spaceex.getComponent(title);
					// The old title may match no component; then a warning is logged and nothing
					// changes.
					if (component != null) {
						component.setId(newName);
						setTitleAt(sel, newName);
						revalidate();
						repaint();
					} else {
						Utility.printWarn(new StringBuilder(
								" Name unchanged, can't find '").append(title)
								.append("' component.").toString());
					}
				} else {
					Utility.printWarn(new StringBuilder("Name unchanged, \"")
							.append(newName).append("\" is not a valid name.")
							.toString());
				}
			}
		}
	}
}
