/*
 * Starts the component editor on one model file: main checks the argument, loads the model and
 * exits if loading fails, then builds the window on the Swing event thread. newView pairs a list
 * of the model's components with a tab pane; a double click selects a component's open tab or
 * opens a new panel for it, and a rename listener on each component repaints the list. newMenuBar
 * adds save, save-as and about actions working on the same model and frame. Closing the window
 * goes through the model's close, which can keep the window open.
 */
package ellara.ngui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import ellara.SXEllara;
import ellara.SxComponent;
import ellara.SxComponentBase;
import ellara.SxComponentNetwork;
import ellara.SxJDOMHandler;
import ellara.event.SxComponentEvent;
import ellara.event.SxComponentEventAdapter;

/**
 * An example start for the component panels: opens the model file named on the command line and
 * lists its components beside their tabs; a double click opens a component's panel, or selects
 * it when already open.
 */
public class ExampleEditor {

	public static void main(String[] args) {
		// Anything but exactly one argument prints the usage and exits with status 2.
		if (args.length != 1) {
			System.err.println("usage: ExampleEditor <model.xml>");
			System.exit(2);
		}
		final SXEllara model = SxJDOMHandler.newEllara(new File(args[0]));
		// A model that did not load ends the program with status 1 before any window is built.
		if (model == null)
			System.exit(1);
		// Swing components are created and shown on the event dispatch thread.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				final JFrame frame = new JFrame(model.getFileName());
				frame.setJMenuBar(newMenuBar(model, frame));
				frame.add(newView(model));
				// The frame does not close by itself; windowClosing below disposes of it only when
				// the model agrees.
				frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
				frame.addWindowListener(new WindowAdapter() {
					@Override
					public void windowClosing(WindowEvent e) {
						// close() asks whether to save; cancelling keeps the window
						if (model.close()) {
							frame.dispose();
							// Ends the program with status 0 once the window is gone.
							System.exit(0);
						}
					}
				});
				frame.setSize(1200, 800);
				frame.setVisible(true);
			}
		});
	}

	/**
	 * The component list beside the component tabs.
	 */
	static JSplitPane newView(final SXEllara model) {
		// The list items are the model's components; the renderer and the mouse listener cast them
		// to SxComponent.
		final JList components = new JList(model.getComponents());
		components.setCellRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				SxComponent component = (SxComponent) value;
				// Any component that is not a base component is labeled network, the same split
				// the double click uses to pick a panel.
				String kind = component instanceof SxComponentBase ? "base" : "network";
				return super.getListCellRendererComponent(list, component.getId() + " (" + kind + ")", index,
						isSelected, cellHasFocus);
			}
		});
		// a component renamed on its tab shows its new id in the list
		for (int i = 0; i < model.getSize(); i++) {
			// Listeners are added only to the components present when the view is built.
			model.getComponent(i).addComponentListener(new SxComponentEventAdapter() {
				@Override
				public void nameUpdated(SxComponentEvent e) {
					components.repaint();
				}
			});
		}
		final ComponentTabbedPane tabs = new ComponentTabbedPane(model, components);
		components.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				SxComponent component = (SxComponent) components.getSelectedValue();
				// The tab is looked for only on a double click with a selection; when select finds
				// no open tab it returns false and a new panel is inserted.
				if (e.getClickCount() == 2 && component != null && !tabs.select(component)) {
					if (component instanceof SxComponentBase)
						tabs.insert(new PanelBaseComponent((SxComponentBase) component, model));
					else
						tabs.insert(new PanelNetworkComponent((SxComponentNetwork) component, model));
				}
			}
		});
		JScrollPane list = new JScrollPane(components);
		// The minimum width of 150 keeps the divider from squeezing the list to nothing.
		list.setMinimumSize(new Dimension(150, 100));
		return new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, list, tabs);
	}

	static JMenuBar newMenuBar(final SXEllara model, final JFrame frame) {
		JMenu file = new JMenu("File");
		file.add(new AbstractAction("Save") {
			@Override
			public void actionPerformed(ActionEvent e) {
				model.save();
			}
		});
		file.add(new AbstractAction("Save As") {
			@Override
			public void actionPerformed(ActionEvent e) {
				model.saveAs();
				// Save As can change the file, so the title is read again from the model.
				frame.setTitle(model.getFileName());
			}
		});
		JMenu help = new JMenu("Help");
		help.add(new AbstractAction("About") {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The about view is built on each click with the frame's background color.
				JOptionPane.showMessageDialog(frame, ViewAbout.getAboutView(frame.getBackground()), "About",
						JOptionPane.PLAIN_MESSAGE);
			}
		});
		JMenuBar bar = new JMenuBar();
		bar.add(file);
		bar.add(help);
		return bar;
	}
}
