/*
 * Builds the example's split view from a fresh temporary copy of the test model, finds the
 * component list and tab pane inside it, and drives the canvases with synthetic mouse events.
 * Assertions then read back the model objects, what the canvas picks at a point, pixels of a
 * rendered image, or the saved file. Canvas tests rely on where the shapes of the model resource
 * sit, so the coordinates change if that layout does. The helpers that open a panel must run after
 * open() has set the list and tabs fields.
 */
package ellara.ngui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import fr.lri.swingstates.canvas.CPolyLine;
import fr.lri.swingstates.canvas.CShape;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

import org.junit.Before;
import org.junit.Test;

import ellara.SXEllara;
import ellara.SxComponentBase;
import ellara.SxComponentNetwork;
import ellara.SxJDOMHandler;
import ellara.SxLocation;
import ellara.SxTransition;

/**
 * The panels as the example joins them: the model file opened, components opened by a double
 * click in the list, and mouse events dispatched to the canvas.
 */
public class PanelsTest {
	/**
	 * A temporary copy, so the Save in the drag test writes over a throwaway file rather than the
	 * resource.
	 */
	private File file;
	private SXEllara model;
	private JList list;
	private ComponentTabbedPane tabs;

	@Before
	public void open() throws Exception {
		// Set before any Swing component is built in this method.
		System.setProperty("java.awt.headless", "true");
		// Each test copies the resource again, so every test starts from the same model whatever
		// earlier tests saved.
		file = File.createTempFile("ngui-model", ".xml");
		file.deleteOnExit();
		try (InputStream in = getClass().getResourceAsStream("/ngui-model.xml")) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		model = SxJDOMHandler.newEllara(file);
		JSplitPane view = ExampleEditor.newView(model);
		// These casts depend on the layout newView builds: the list inside the scroll pane on the
		// left, the tab pane on the right. Any other layout throws ClassCastException here.
		list = (JList) ((JScrollPane) view.getLeftComponent()).getViewport().getView();
		tabs = (ComponentTabbedPane) view.getRightComponent();
	}

	// helpers -----------------------------------------------------------------
	private Component openPanel(String id) {
		// The value is selected without scrolling, then a left click with click count 2 at (5, 5)
		// is sent to the list. The returned tab is whichever panel that double click opened or
		// reselected.
		list.setSelectedValue(model.getComponent(id), false);
		list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false, MouseEvent.BUTTON1));
		return tabs.getSelectedComponent();
	}

	/**
	 * Depth-first in child order, returning the first match. A matching container is returned
	 * without searching inside it. Returns null when nothing matches.
	 */
	private static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * Drags carry BUTTON1_DOWN_MASK so listeners see the left button held, and moves and drags
	 * report NOBUTTON whatever button is passed. Coordinates are truncated to int, so 220.7
	 * becomes 220.
	 */
	private static void mouse(MCanvas c, int id, double x, double y, int button, int clicks) {
		int mods = id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.BUTTON1_DOWN_MASK : 0;
		c.dispatchEvent(new MouseEvent(c, id, 0, mods, (int) x, (int) y, clicks, false,
				id == MouseEvent.MOUSE_DRAGGED || id == MouseEvent.MOUSE_MOVED ? MouseEvent.NOBUTTON : button));
	}

	private static void press(MCanvas c, double x, double y) {
		mouse(c, MouseEvent.MOUSE_PRESSED, x, y, MouseEvent.BUTTON1, 1);
	}

	private static void click(MCanvas c, double x, double y) {
		press(c, x, y);
		mouse(c, MouseEvent.MOUSE_RELEASED, x, y, MouseEvent.BUTTON1, 1);
	}

	/**
	 * Two drag steps, through the midpoint and then the end, before the release. For example,
	 * (220, 170) to (270, 270) passes (245, 220).
	 */
	private static void dragTo(MCanvas c, double x0, double y0, double x1, double y1) {
		press(c, x0, y0);
		mouse(c, MouseEvent.MOUSE_DRAGGED, (x0 + x1) / 2, (y0 + y1) / 2, 0, 0);
		mouse(c, MouseEvent.MOUSE_DRAGGED, x1, y1, 0, 0);
		mouse(c, MouseEvent.MOUSE_RELEASED, x1, y1, MouseEvent.BUTTON1, 1);
	}

	private SxComponentBase tank() {
		return (SxComponentBase) model.getComponent("tank");
	}

	private SxLocation location(int id) {
		return tank().getSXLocation(id);
	}

	/**
	 * The simple class name of the first child of the first PanelEdit found. The tests show it is
	 * "JLabel" when nothing is selected.
	 */
	private String editPanelKind(Container panel) {
		return find(panel, PanelEdit.class).getComponent(0).getClass().getSimpleName();
	}

	/**
	 * Same depth-first walk as find, but matching a button by exact text.
	 */
	private static AbstractButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
				return (AbstractButton) child;
			if (child instanceof Container) {
				AbstractButton found = button((Container) child, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * The canvas and the image share the 800 × 500 size, so pixel reads must stay inside it.
	 */
	private static BufferedImage render(MCanvas c) {
		c.setSize(800, 500);
		BufferedImage image = new BufferedImage(800, 500, BufferedImage.TYPE_INT_RGB);
		c.paint(image.getGraphics());
		return image;
	}

	private static int red(BufferedImage image, int x, int y) {
		// Bits 16 to 23 of the packed RGB value.
		return (image.getRGB(x, y) >> 16) & 0xff;
	}

	/**
	 * The label's selection tag holds the GTransition the label belongs to.
	 */
	private static GTransition transitionOf(GLabel label) {
		return (GTransition) label.tagSelectItem.getItem();
	}

	/**
	 * The arc is the first polyline child of the transition shape. Returns null if there is none.
	 */
	private static CPolyLine arcOf(GTransition t) {
		for (CShape s : t.getChildren())
			if (s instanceof CPolyLine)
				return (CPolyLine) s;
		return null;
	}

	// jobs -----------------------------------------------------------------------
	@Test
	public void doubleClickOpensABaseComponentWithItsLocationsAndTransition() {
		// Points (220, 170) and (470, 170) fall inside the two locations of "tank" as the resource
		// lays them out.
		MCanvas c = find((Container) openPanel("tank"), MCanvas.class);
		assertTrue(tabs.getSelectedComponent() instanceof PanelBaseComponent);
		assertSame(location(1), ((GLocation) c.pick(new Point(220, 170))).getLocation());
		assertSame(location(2), ((GLocation) c.pick(new Point(470, 170))).getLocation());
		GTransition t = transitionOf((GLabel) c.pick(new Point(325, 80)));
		assertSame(tank().getTransitions().iterator().next(), t.getTransition());
		// the arc runs between the facing borders of the two locations
		assertEquals(245, arcOf(t).getMinX(), 1);
		assertEquals(405, arcOf(t).getMaxX(), 1);
		// a second double click selects the open tab instead of opening another
		openPanel("tank");
		assertEquals(1, tabs.getTabCount());
	}

	@Test
	public void doubleClickOpensANetworkWithItsBindBoxRowsAndLinks() {
		MCanvas c = find((Container) openPanel("sys"), MCanvas.class);
		assertTrue(tabs.getSelectedComponent() instanceof PanelNetworkComponent);
		// The bind box is picked near the top of the network. Its map rows then follow below it,
		// with row "x" at y 70.
		BindBox bind = (BindBox) c.pick(new Point(310, 30));
		assertEquals(3, bind.getMapBoxs().size());
		assertEquals("x", ((MapBox) c.pick(new Point(310, 70))).getMap().getKey());
		// the linked row "x" draws its link across to param x's lane; the value row "k" has none
		BufferedImage image = render(c);
		// At x 235 the red channel is read at the linked row's height (70) and at the value row's
		// height (90). The two readings must differ as asserted.
		assertTrue(red(image, 235, 70) < 160);
		assertEquals(192, red(image, 235, 90));
	}

	@Test
	public void dragMovesALocationAndItsArcFollows() {
		MCanvas c = find((Container) openPanel("tank"), MCanvas.class);
		CPolyLine arc = arcOf(transitionOf((GLabel) c.pick(new Point(325, 80))));
		double arcMaxY = arc.getMaxY();
		// A drag of (50, 100) from inside location 1. The stored position is then checked at (250,
		// 250).
		dragTo(c, 220, 170, 270, 270);
		assertEquals(250.0, location(1).getPosition().getX(), 0);
		assertEquals(250.0, location(1).getPosition().getY(), 0);
		// Only the arc object fetched before the drag is checked; it must have moved down by more
		// than half of the 100-pixel drag.
		assertTrue(arc.getMaxY() > arcMaxY + 50);
		// saved with the example's Save, the move is in the file
		JMenuBar bar = ExampleEditor.newMenuBar(model, null);
		((AbstractButton) bar.getMenu(0).getMenuComponent(0)).doClick();
		SxLocation reread = ((SxComponentBase) SxJDOMHandler.newEllara(file).getComponent("tank")).getSXLocation(1);
		assertEquals(250.0, reread.getPosition().getX(), 0);
	}

	@Test
	public void hoverHighlightsALocation() {
		MCanvas c = find((Container) openPanel("tank"), MCanvas.class);
		// (160, 180) lies inside location 1. Each render below paints a new image, so each one
		// shows the hover state of that moment.
		mouse(c, MouseEvent.MOUSE_MOVED, 160, 180, 0, 0);
		assertEquals(255, red(render(c), 160, 180));
		assertEquals(204, (render(c).getRGB(160, 180) >> 8) & 0xff);
		mouse(c, MouseEvent.MOUSE_MOVED, 600, 400, 0, 0);
		// Moving to empty canvas ends the highlight, and the point paints white again.
		assertEquals(0xffffff, render(c).getRGB(160, 180) & 0xffffff);
	}

	@Test
	public void pressSelectsAnItemAndShowsItsEditPanelAndNoteInBothPanels() {
		PanelBaseComponent base = (PanelBaseComponent) openPanel("tank");
		MCanvas c = find(base, MCanvas.class);
		click(c, 220, 170);
		assertEquals("PanelEditLocation", editPanelKind(base));
		PanelNote note = find(base, PanelNote.class);
		find(note, JTextArea.class).setText("cold");
		// Apply copies the text area into the selected location's note.
		button(note, "Apply").doClick();
		assertEquals("cold", location(1).getNote().getText());
		// empty text removes the note
		find(note, JTextArea.class).setText("");
		button(note, "Apply").doClick();
		assertNull(location(1).getNote());
		// A click on empty canvas clears the selection, and the edit area falls back to a label.
		click(c, 600, 400);
		assertEquals("JLabel", editPanelKind(base));

		PanelNetworkComponent network = (PanelNetworkComponent) openPanel("sys");
		// (50, 50) is a parameter box in the network "sys".
		click(find(network, MCanvas.class), 50, 50);
		assertEquals("PanelEditParam", editPanelKind(network));
	}

	@Test
	public void pressOnALabelEditsItsTransition() {
		PanelBaseComponent base = (PanelBaseComponent) openPanel("tank");
		click(find(base, MCanvas.class), 325, 80);
		PanelEdit edit = find(base, PanelEdit.class);
		assertEquals("PanelEditTransition", editPanelKind(base));
		// Both fields are set before a single Apply: the guard is taken, the label starting with a
		// digit is not.
		find(edit, javax.swing.JTextField.class).setText("1bad");
		find(edit, JTextArea.class).setText("x >= 9");
		button(edit, "Apply").doClick();
		SxTransition t = tank().getTransitions().iterator().next();
		assertEquals("x >= 9", t.getGuard());
		// the model refuses an invalid label and the field shows the one kept
		assertEquals("fill", t.getLabel());
		assertEquals("fill", find(edit, javax.swing.JTextField.class).getText());
	}

	@Test
	public void doubleClickOnTheCanvasAddsALocation() {
		MCanvas c = find((Container) openPanel("tank"), MCanvas.class);
		// A press and release first, then a separate MOUSE_CLICKED with click count 2, as a real
		// double click would send. The new location is centred near (700, 400), so (680, 380)
		// still hits it.
		click(c, 700, 400);
		mouse(c, MouseEvent.MOUSE_CLICKED, 700, 400, MouseEvent.BUTTON1, 2);
		assertEquals(3, tank().getLocations().size());
		GLocation added = (GLocation) c.pick(new Point(680, 380));
		assertEquals(700.0, added.getLocation().getPosition().getX(), 0);
		// The model's XML shows the added location under the name loc3.
		assertTrue(model.getXml().contains("name=\"loc3\""));
	}

	@Test
	public void dragFromAConnectorToALocationAddsATransition() {
		MCanvas c = find((Container) openPanel("tank"), MCanvas.class);
		// The first click selects location 2. Only then does a press at the same point start a
		// connector drag, which ends on location 1 and gives source 2, target 1.
		click(c, 450, 150);
		dragTo(c, 450, 150, 220, 170);
		assertEquals(2, tank().getTransitions().size());
		// Index 1 relies on the collection listing the new transition after the existing one.
		SxTransition added = (SxTransition) tank().getTransitions().toArray()[1];
		assertEquals(2, added.getSource());
		assertEquals(1, added.getTarget());
		assertNotNull(added.getLabelPosition());
	}

	@Test
	public void deleteRemovesTheSelectedTransitionThenALocationWithItsArcs() {
		PanelBaseComponent base = (PanelBaseComponent) openPanel("tank");
		MCanvas c = find(base, MCanvas.class);
		click(c, 325, 80);
		// deleteItem removes whatever is selected. Here that is the transition, so the XML loses
		// every transition element.
		base.deleteItem();
		assertTrue(tank().getTransitions().isEmpty());
		assertFalse(model.getXml().contains("<transition"));
		assertNull(c.pick(new Point(325, 80)));

		// A new transition from 2 to 1 is built, then location 2 is selected and deleted. Its arc
		// must go with it.
		click(c, 450, 150);
		dragTo(c, 450, 150, 220, 170);
		click(c, 470, 170);
		base.deleteItem();
		assertEquals(1, tank().getLocations().size());
		assertTrue(tank().getTransitions().isEmpty());
		assertNull(c.pick(new Point(470, 170)));
	}

	@Test
	public void theCornerHandleOfASelectedLocationResizesItAboutItsCentre() {
		MCanvas c = find((Container) openPanel("tank"), MCanvas.class);
		click(c, 220, 170);
		// After selection, the corner handle at (241, 181) is dragged by (10, 10). Resizing about
		// the centre leaves position x at 200 while width and height become 110 and 90.
		dragTo(c, 241, 181, 251, 191);
		assertEquals(110.0, location(1).getDimension().getWidth(), 0);
		assertEquals(90.0, location(1).getDimension().getHeight(), 0);
		assertEquals(200.0, location(1).getPosition().getX(), 0);
	}

	@Test
	public void theTabHeaderFollowsRenamesAndItsButtonClosesTheTab() {
		PanelNetworkComponent network = (PanelNetworkComponent) openPanel("sys");
		SxComponentNetwork sys = (SxComponentNetwork) network.getComponent();
		// Closing the tab must unregister exactly one component listener from "sys".
		int listeners = sys.getComponentListeners().length;
		ButtonTabComp header = (ButtonTabComp) tabs.getTabComponentAt(0);
		// Renaming the tab title must reach the label inside the custom tab header.
		tabs.setTitleAt(0, "renamed");
		assertEquals("renamed", find(header, javax.swing.JLabel.class).getText());
		button(header, "x").doClick();
		assertEquals(0, tabs.getTabCount());
		assertEquals(listeners - 1, sys.getComponentListeners().length);
	}

	// rules ----------------------------------------------------------------------
	@Test
	public void aRightClickOnAShapeWithoutAMenuShowsNoneWhereTheReleaseIsTheTrigger() {
		MCanvas c = find((Container) openPanel("sys"), MCanvas.class);
		CShape square = null;
		// The last rectangle child of the parameter box at (50, 50) is the square.
		for (CShape s : ((ParamBox) c.pick(new Point(50, 50))).getChildren())
			if (s instanceof fr.lri.swingstates.canvas.CRectangle)
				square = s;
		int x = (int) square.getCenterX(), y = (int) square.getCenterY();
		// a press on a map row builds its menu first, which the square must not show: a menu shown
		// here, on a canvas that is not on screen, throws
		mouse(c, MouseEvent.MOUSE_PRESSED, 310, 70, MouseEvent.BUTTON3, 1);
		// A right press, then a release flagged as the popup trigger, on the square. The test
		// passes if neither throws.
		for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
			c.dispatchEvent(new MouseEvent(c, id, 0, 0, x, y, 1, id == MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON3));
	}

	@Test
	public void aDraggedLocationStopsAtTheLeftEdge() {
		MCanvas c = find((Container) openPanel("tank"), MCanvas.class);
		GLocation loc = (GLocation) c.pick(new Point(220, 170));
		// The drag would carry the location past x = 0; its left edge must stop at or beyond 0.
		dragTo(c, 220, 170, 0, 170);
		assertTrue(loc.getMinX() >= 0);
	}

	@Test
	public void resizingStopsAtTheSmallestSize() {
		MCanvas c = find((Container) openPanel("tank"), MCanvas.class);
		click(c, 220, 170);
		// The handle moves by (−80, −60), which would shrink the location below 50. Both sides are
		// held at 50.
		dragTo(c, 241, 181, 161, 121);
		assertEquals(50.0, location(1).getDimension().getWidth(), 0);
		assertEquals(50.0, location(1).getDimension().getHeight(), 0);
	}

	@Test
	public void aClickInTheMiddleOfAnUnselectedLocationSelectsItAndAddsNoTransition() {
		PanelBaseComponent base = (PanelBaseComponent) openPanel("tank");
		// Only the model's single original transition remains.
		click(find(base, MCanvas.class), 450, 150);
		assertEquals(1, tank().getTransitions().size());
		assertEquals("PanelEditLocation", editPanelKind(base));
	}

	@Test
	public void aConnectorReleasedOnItsOwnLocationMakesALoopAndOnNothingMakesNone() {
		MCanvas c = find((Container) openPanel("tank"), MCanvas.class);
		click(c, 450, 150);
		// Released on empty canvas: no transition is added, so nothing is picked at the drag's
		// midpoint (525, 275).
		dragTo(c, 450, 150, 600, 400);
		assertEquals(1, tank().getTransitions().size());
		assertNull(c.pick(new Point(525, 275)));

		// Released on the same location, the connector makes a transition whose source and target
		// are equal. Its label is picked at the stored label position.
		dragTo(c, 450, 150, 470, 170);
		SxTransition loop = (SxTransition) tank().getTransitions().toArray()[1];
		assertEquals(loop.getSource(), loop.getTarget());
		GLabel label = (GLabel) c.pick(new Point((int) loop.getLabelPosition().getX(), (int) loop.getLabelPosition().getY()));
		// the loop stands on the right of the location
		assertTrue(arcOf(transitionOf(label)).getMaxX() > 495);
	}
}
