/*
 * setGraphicItem sets _item, the one target that both the text area and the Apply button use: it
 * reloads the text and the border title from that target, and Apply later writes the text back to
 * whatever _item holds then. The constructor ends with setGraphicItem(null), so the panel starts
 * on the component's note.
 */
package ellara.ngui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

import ellara.SxComponent;
import ellara.SxElement;

/**
 * Shows and edits the note of the selected item, or of the component when nothing is selected.
 * Apply writes the text; empty text removes the note.
 */
public class PanelNote extends JPanel {
	private SxComponent _component;
	private GItem _item;
	private JTextArea _text = new JTextArea(3, 30);
	private TitledBorder _border = BorderFactory.createTitledBorder("note");

	public PanelNote(SxComponent component) {
		super(new BorderLayout());
		_component = component;
		_text.setLineWrap(true);
		setBorder(_border);
		add(new JScrollPane(_text), BorderLayout.CENTER);
		add(new JButton(new AbstractAction("Apply") {
			@Override
			public void actionPerformed(ActionEvent e) {
				// _item is read when Apply is pressed; text typed but not applied is overwritten
				// by the next setGraphicItem call.
				if (_item != null)
					_item.setNote(_text.getText());
				else
					_component.setNote(_text.getText());
			}
		}), BorderLayout.EAST);
		setGraphicItem(null);
	}

	public void setGraphicItem(GItem item) {
		_item = item;
		SxElement note;
		if (item != null) {
			_border.setTitle("note of " + item.getTitleNote());
			note = item.getNote();
		} else {
			_border.setTitle("note of component " + _component.getId());
			note = _component.getNote();
		}
		_text.setText(note != null ? note.getText() : "");
		repaint();
	}
}
