/*
 * The helpers parse XML text into an SXEllara with JDOM, and most tests read the output of getXml
 * back the same way, so each check covers both the model in memory and what it writes. ids lists
 * the components in model order, each followed by a space. map takes the first bind of network sys
 * and returns its map for a param of tank.
 */
package ellara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import org.jdom.input.SAXBuilder;
import org.junit.Test;

/**
 * The model library driven through its own classes, on the small model of the panel tests.
 */
public class SxModelTest {
	/**
	 * ISO-8859-1 maps every byte to one char, so the resource always decodes and the namespace
	 * replace works on its raw text.
	 */
	private static String text() throws Exception {
		return new String(SxModelTest.class.getResourceAsStream("/ngui-model.xml").readAllBytes(), StandardCharsets.ISO_8859_1);
	}

	private static SXEllara read(String xml) throws Exception {
		return new SXEllara(new SAXBuilder().build(new StringReader(xml)).getRootElement(), null);
	}

	private static String ids(SXEllara model) {
		String s = "";
		for (int i = 0; i < model.getSize(); i++)
			s += model.getComponent(i).getId() + " ";
		return s;
	}

	private static SxMap map(SXEllara model, String key) {
		SxBind bind = ((SxComponentNetwork) model.getComponent("sys")).getBinds().iterator().next();
		return bind.get(model.getComponent("tank").getParam(key));
	}

	@Test
	public void componentsAddedToAModelKeepItsNamespaceWhileAnotherModelIsOpen() throws Exception {
		SXEllara model = read(text());
		// The second model, under another namespace, only needs to be open; the new base lands
		// after tank and the new network after sys.
		read(text().replace("xmlns=\"http://www-verimag.imag.fr/xml-namespaces/sspaceex\"", "xmlns=\"urn:other\""));
		model.newComponentBase();
		model.newComponentNetwork();
		assertEquals("tank new1 sys new2 ", ids(model));
		assertEquals("tank new1 sys new2 ", ids(read(model.getXml())));
	}

	@Test
	public void aNetworkMovedBelowANewTemplateTakesItsDependentsAlong() throws Exception {
		// Worked order: after b1, n1 precedes n2 (t n1 n2); n3 is appended (t n1 n2 n3); then b3
		// makes n1 depend on n3, so n3 moves ahead of n1 and n2 stays after it.
		SXEllara model = new SXEllara();
		model.newComponentBase("t");
		SxComponentNetwork n1 = model.newComponentNetwork("n1");
		SxComponentNetwork n2 = model.newComponentNetwork("n2");
		n2.add(new SxBind(model, n2, n1, "b1"));
		SxComponentNetwork n3 = model.newComponentNetwork("n3");
		n1.add(new SxBind(model, n1, n3, "b3"));
		assertEquals("t n3 n1 n2 ", ids(model));
		assertEquals("t n3 n1 n2 ", ids(read(model.getXml())));
	}

	@Test
	public void addingALocationAgainKeepsItsName() throws Exception {
		SxComponentBase tank = (SxComponentBase) read(text()).getComponent("tank");
		assertFalse(tank.add(tank.getSXLocation(1)));
		assertEquals("empty", tank.getSXLocation(1).getName());
	}

	@Test
	public void aMapOfABindWithoutNetworkIsUnmapped() throws Exception {
		SXEllara model = read(text());
		SxComponent tank = model.getComponent("tank");
		SxMap map = new SxMap(model, new SxBind(model, null, tank, "t"), tank.getParam("x"));
		assertTrue(map.isUnmappedLink());
	}

	@Test
	public void switchingAMapBetweenLinkAndValueWritesWhatItHolds() throws Exception {
		SXEllara model = read(text());
		SxMap x = map(model, "x");
		// x ends back on the param's name, not on 3, while k keeps 2.5 through the switch and
		// back, also in the written XML.
		x.setIsASymbolMap(false);
		x.setValue("3");
		x.setIsASymbolMap(true);
		assertEquals("x", x.getValue());
		assertEquals("x", x.getText());
		SxMap k = map(model, "k");
		k.setIsASymbolMap(true);
		k.setIsASymbolMap(false);
		assertEquals("2.5", k.getText());
		assertEquals("2.5", map(read(model.getXml()), "k").getValue());
	}

	@Test
	public void aLabelSwitchedToRealGetsItsDimensionsAndDynamics() {
		SxParam p = new SxParam(new SXEllara(), "go", SxParam.TYPE_LABEL);
		p.setType(SxParam.TYPE_REAL);
		assertEquals("real[1,1],dynamics='any',controlled='true'", p.getInfoString());
		assertTrue(p.isCompatible(new SxParam(new SXEllara(), "y", SxParam.TYPE_REAL)));
	}

	@Test
	public void waypointsUpdatedFromTheirOwnListStay() throws Exception {
		SxTransition t = ((SxComponentBase) read(text()).getComponent("tank")).getTransitions().iterator().next();
		// Each list is passed back to its own update method; one waypoint must stay on each side,
		// and two in the element.
		t.addWayPointBefore(0, 1, 2);
		t.addWayPointAfter(0, 3, 4);
		t.updateWaypointsBefore(t.getWaypointBefore());
		t.updateWaypointsAfter(t.getWaypointAfter());
		assertEquals(1, t.getWaypointBefore().size());
		assertEquals(1, t.getWaypointAfter().size());
		assertEquals(2, t.getElement().getChild("waypoints", t.getElement().getNamespace()).getChildren().size());
	}
}
