package ellara.ngui;

import fr.lri.swingstates.canvas.CPolyLine;
import fr.lri.swingstates.canvas.CRectangle;
import fr.lri.swingstates.canvas.CShape;
import fr.lri.swingstates.canvas.CStateMachine;
import fr.lri.swingstates.sm.State;
import fr.lri.swingstates.sm.Transition;
import fr.lri.swingstates.sm.transitions.Drag;
import fr.lri.swingstates.sm.transitions.Release;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import ellara.SXEllara;
import ellara.SxComponent;
import ellara.SxComponentBase;
import ellara.SxLocation;
import ellara.SxTransition;

import utils.Utility;

/**
 * The panel of a base component, the counterpart of PanelNetworkComponent: a GLocation per
 * location and a GTransition with its GLabel per transition, on a canvas beside the edit panel
 * of the selected item, above its note.
 * <ul>
 * <li>a press selects the item under it (a label selects its transition); a drag moves a
 * location or a label, and the arcs follow their ends;</li>
 * <li>a selected location or label shows its handles: the square in its bottom-right corner
 * resizes it, and a location's centre dot, dragged onto a location, adds a transition;</li>
 * <li>a double click on the empty canvas adds a location there; the popup menu adds a location
 * or deletes the selected item.</li>
 * </ul>
 */
public class PanelBaseComponent extends JPanel {
	private static final boolean IS_DOUBLE_BUFFERED = true;

	// tags
	private static final String MOVABLEITEM = "movableItem";
	private static final String RESIZEHANDLE = "resizeHandle";
	private static final String CONNECTOR = "connector";

	private final SXEllara _spaceex;
	private SxComponentBase _component;

	private MCanvas _canvas;
	private JScrollPane _canvasJScrollPane;
	private PanelNote _panelNote;
	private PanelEdit _editPanel = new PanelEdit();

	// item selected
	private GItem _selected;

	public PanelBaseComponent(SxComponentBase component, SXEllara spaceex) {
		super(new BorderLayout(), IS_DOUBLE_BUFFERED);
		_component = component;
		_spaceex = spaceex;

		_canvas = new MCanvas();
		// Starting size only; updateCanvasBBox replaces it once the items are drawn.
		_canvas.setPreferredSize(new Dimension(1000, 2000));
		_canvas.setAntialiased(true);
		_canvas.setBackground(Color.lightGray);
		_canvasJScrollPane = new JScrollPane(_canvas);

		JSplitPane splitPaneCanvasAndEdit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, _canvasJScrollPane,
				_editPanel);
		// The canvas gets 90% of any extra width when the split is resized.
		splitPaneCanvasAndEdit.setResizeWeight(0.9);
		splitPaneCanvasAndEdit.setOneTouchExpandable(true);
		splitPaneCanvasAndEdit.setContinuousLayout(true);

		_panelNote = new PanelNote(_component);
		JSplitPane splitPaneEditAndNote = new JSplitPane(JSplitPane.VERTICAL_SPLIT, splitPaneCanvasAndEdit,
				_panelNote);
		splitPaneEditAndNote.setResizeWeight(0.9);
		splitPaneEditAndNote.setOneTouchExpandable(true);
		splitPaneEditAndNote.setContinuousLayout(true);
		add(splitPaneEditAndNote);

		// locations, then the transitions between the locations their ids name
		Map<Integer, GLocation> glocations = new HashMap<Integer, GLocation>();
		for (SxLocation location : _component.getLocations()) {
			glocations.put(location.getId(), new GLocation(_canvas, location));
		}
		for (SxTransition transition : _component.getTransitions()) {
			GLocation source = glocations.get(transition.getSource());
			GLocation target = glocations.get(transition.getTarget());
			// A transition naming an unknown location id is logged and not drawn; the model is
			// left as it is.
			if (source != null && target != null) {
				new GTransition(_canvas, transition, source, target);
			} else {
				Utility.printWarn("in component '" + _component.getId() + "' transition " + transition.getSource()
						+ " -> " + transition.getTarget() + " names a missing location >>> not shown");
			}
		}
		updateCanvasBBox();

		_canvas.newTag(PanelNetworkComponent.HIGHLIGHTABLEITEM);
		_canvas.attachSM(PanelNetworkComponent.newHighlightMachine(), true);
		_canvas.newTag(MOVABLEITEM);
		_canvas.attachSM(newMoveMachine(), true);
		_canvas.newTag(RESIZEHANDLE);
		_canvas.attachSM(newResizeMachine(), true);
		_canvas.newTag(CONNECTOR);
		_canvas.attachSM(newConnectMachine(), true);

		// A button-1 press selects whatever itemAt finds, so a press on empty canvas clears the
		// selection.
		_canvas.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON1) {
					selectItem(_canvas.itemAt(e.getPoint()));
				} else if (e.getButton() == MouseEvent.BUTTON3) {
					// Checked on both press and release, since isPopupTrigger is set on press on
					// some platforms and on release on others.
					maybeShowPopup(e);
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON3) {
					maybeShowPopup(e);
				}
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				// Only on empty canvas: a double click on an item adds nothing.
				if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2
						&& _canvas.pick(e.getPoint()) == null) {
					addLocation(e.getPoint());
				}
			}
		});
	}

	public SxComponent getComponent() {
		return _component;
	}

	// popup: add a location at the click, or delete the selected item
	private void maybeShowPopup(final MouseEvent e) {
		if (!e.isPopupTrigger())
			return;
		JPopupMenu pmenu = new JPopupMenu("MenuOnBaseComponent");
		JMenuItem addItem = new JMenuItem("Add location");
		addItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// e is the click that opened the menu, so the location goes where the menu was
				// opened, not where its item was chosen.
				addLocation(e.getPoint());
			}
		});
		JMenuItem deleteItem = new JMenuItem("Delete");
		// Greyed out with nothing selected; deleteItem also checks for null.
		deleteItem.setEnabled(_selected != null);
		deleteItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				deleteItem();
			}
		});
		pmenu.add(addItem);
		pmenu.add(deleteItem);
		pmenu.show(e.getComponent(), e.getX(), e.getY());
	}

	private void addLocation(Point p) {
		// The name follows from the fresh id, e.g. id 7 gives "loc7".
		int id = _component.genNewLocationId();
		SxLocation location = new SxLocation(_spaceex, id, "loc" + id, _component);
		_component.add(location);
		GLocation glocation = new GLocation(_canvas, location, p);
		// The new location becomes the selection, so its edit panel opens at once.
		selectItem(glocation);
		updateCanvasBBox();
	}

	private void addTransition(GLocation source, GLocation target) {
		SxTransition transition = new SxTransition(_spaceex, source.getLocation(), target.getLocation());
		_component.add(transition);
		selectItem(new GTransition(_canvas, transition, source, target));
		updateCanvasBBox();
	}

	/**
	 * Deletes the selected item from the canvas and the model; a location takes its transitions
	 * with it, and the model keeps the last location.
	 */
	public void deleteItem() {
		GItem item = _selected;
		if (item != null) {
			// Deselected first, so the edit and note panels let go of the item before it is
			// deleted.
			selectItem(null);
			item.deleteItem(_component);
			updateCanvasBBox();
		}
	}

	private void selectItem(GItem gitem) {
		// Selecting the item already selected does nothing; null clears the selection.
		if (gitem == _selected)
			return;
		if (_selected != null)
			_selected.deselect();
		_selected = gitem;
		if (_selected != null) {
			_selected.select();
			// Reached only on a real change, so the item builds its edit panel once per selection.
			_editPanel.editItem(_selected);
		} else {
			_editPanel.noSelection();
		}
		// On null the note panel falls back to the component's note.
		_panelNote.setGraphicItem(_selected);
	}

	// moves a location or a label; the move is written to the model as it goes
	private CStateMachine newMoveMachine() {
		return new CStateMachine() {
			// Last pointer position; each drag step moves by the difference from it.
			private double mouseX = 0, mouseY = 0;
			private CShape shape = null;

			public State idle = new State() {
				Transition onMouseDown = new PressOnTag(MOVABLEITEM, MouseEvent.BUTTON1, ">> dragging") {
					@Override
					public void action() {
						shape = getShape();
						// raised with its children so the dragged group is drawn over the rest
						shape.aboveAll();
						for (CShape cs : shape.getChildren()) {
							cs.aboveAll();
						}
						mouseX = getPoint().getX();
						mouseY = getPoint().getY();
					}
				};
			};

			public State dragging = new State() {
				// The shape stays pickable: the press that starts the drag also selects it, after
				// the machines have had the event.
				@Override
				public void enter() {
					// Translucent while dragged, so what lies beneath stays visible.
					shape.setTransparencyFill((float) 0.6);
				}

				Transition onMouseUp = new Release(MouseEvent.BUTTON1, ">> idle") {
					@Override
					public void action() {
						// The scroll bounds are updated once, on release, not on every step.
						updateCanvasBBox();
					}
				};

				Transition onMouseMove = new Drag(MouseEvent.BUTTON1) {
					@Override
					public void action() {
						double newMouseX = getPoint().getX();
						double newMouseY = getPoint().getY();
						double dx = newMouseX - mouseX;
						double dy = newMouseY - mouseY;
						// as in the network panel: no axis moves the shape past the top or left edge
						if (shape.getMinX() + dx < 0) {
							// E.g. minX 3 and dx -5 would give -2, so dx becomes 0 and only the
							// other axis follows the pointer.
							dx = 0;
						}
						if (shape.getMinY() + dy < 0) {
							dy = 0;
						}
						shape.translateBy(dx, dy);
						mouseX = newMouseX;
						mouseY = newMouseY;
					}
				};

				@Override
				public void leave() {
					// a label's fill goes back to transparent when it is deselected
					shape.setTransparencyFill((float) 1);
				}
			};
		};
	}

	// the corner handle of a selected location or label resizes it about its centre
	private CStateMachine newResizeMachine() {
		return new CStateMachine() {
			private double mouseX = 0, mouseY = 0;
			private GMovResiz item = null;

			public State idle = new State() {
				Transition onMouseDown = new PressOnTag(RESIZEHANDLE, MouseEvent.BUTTON1, ">> resizing") {
					@Override
					public void action() {
						// The handle's parent is the item it resizes.
						item = (GMovResiz) getShape().getParent();
						mouseX = getPoint().getX();
						mouseY = getPoint().getY();
					}
				};
			};

			public State resizing = new State() {
				Transition onMouseUp = new Release(MouseEvent.BUTTON1, ">> idle") {
					@Override
					public void action() {
						updateCanvasBBox();
					}
				};

				Transition onMouseMove = new Drag(MouseEvent.BUTTON1) {
					@Override
					public void action() {
						// Passed the step since the last event, not the distance from the press.
						item.mirrorResizeTo(getPoint().getX() - mouseX, getPoint().getY() - mouseY);
						mouseX = getPoint().getX();
						mouseY = getPoint().getY();
					}
				};
			};
		};
	}

	// a drag from a location's connector draws a line; released on a location, it adds a transition
	private CStateMachine newConnectMachine() {
		return new CStateMachine() {
			private GLocation source = null;
			private CPolyLine line = null;

			public State idle = new State() {
				Transition onMouseDown = new PressOnTag(CONNECTOR, MouseEvent.BUTTON1, ">> linking") {
					@Override
					public void action() {
						source = ((GConnector) getShape()).getGLocation();
						line = _canvas.newPolyLine();
						// Unpickable, so picks go to the shapes under the line.
						line.setPickable(false);
						line.reset(source.getCenterX(), source.getCenterY());
					}
				};
			};

			public State linking = new State() {
				Transition onMouseMove = new Drag(MouseEvent.BUTTON1) {
					@Override
					public void action() {
						// Rebuilt from the source's centre on each step, so the line always has
						// just two points.
						line.reset(source.getCenterX(), source.getCenterY());
						line.lineTo(getPoint().getX(), getPoint().getY());
					}
				};

				Transition onMouseUp = new Release(MouseEvent.BUTTON1, ">> idle") {
					@Override
					public void action() {
						// Removed on every release, whether or not it ends on a location.
						line.remove();
						// the location under the pointer, through any of its parts
						CShape shape = _canvas.pick(getPoint());
						while (shape != null && !(shape instanceof GLocation)) {
							shape = shape.getParent();
						}
						// Released off any location, no transition is added; released on the
						// source itself, a self-loop is added.
						if (shape != null) {
							addTransition(source, (GLocation) shape);
						}
					}
				};
			};
		};
	}

	// the scroll bounds follow the items
	private void updateCanvasBBox() {
		CRectangle bbox = _canvas.getBoundingBox();
		// The items' extent plus 5%, e.g. a bounding box 800 wide and 1200 high gives 840 by 1260.
		_canvas.setPreferredSize(new Dimension((int) Math.round(1.05 * bbox.getWidth()),
				(int) (Math.round(1.05 * bbox.getHeight()))));
		// Setting the view again makes the scroll pane take up the new preferred size.
		_canvasJScrollPane.setViewportView(_canvas);
		_canvasJScrollPane.validate();
	}
}
