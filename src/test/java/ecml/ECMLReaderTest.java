/*
 * Tests of reading behavioral and structural models from XML. read wraps a body in a type 3 model
 * element and passes the DOM element straight to CBMReader, while the file tests write the XML to
 * disk and give its path to ECMLReader.parse. The cases cover parsed and set-aside formulas, the
 * initial connection, refused files, and child models linked to their parent by name.
 */
package ecml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class ECMLReaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The name goes in double quotes because formula names such as level' hold single quotes; the
	 * geometry values are fixed.
	 */
	public static String entry(String id, int type, String name) {
		return "<entry id='" + id + "' x='1' y='2' width='3' height='4' type='" + type + "' name=\"" + name + "\"/>";
	}

	static BehavioralModel read(String body) throws Exception {
		String xml = "<model type='3' name='tank' parent_name='sys'>" + body + "</model>";
		Node node = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getDocumentElement();
		return new CBMReader().parse(node);
	}

	@Test
	public void formulasTheGrammarReadsAreSupportedTheOthersAreKeptApart() throws Exception {
		// Of the six formulas only the first two parse; the other four are kept, in document
		// order, as unsupported formulas.
		BehavioralModel bm = read("<entry id='p' x='0' y='0' width='1' height='1' type='10' name='on'>"
				+ entry("f1", 12, "level' = 2 * level - 1") + entry("f2", 12, "out = level")
				+ entry("u1", 12, "mode = &quot;ON&quot;") + entry("u2", 12, "x' = sin(y)")
				+ entry("u3", 12, "x' = a * b") + entry("u4", 12, "x' = p.x")
				+ "</entry>");
		Phase phase = bm.getPhases().get(0);
		assertEquals(2, phase.get_formulas().length);
		assertTrue(phase.get_formulas()[0].get_formula_return().is_flow);
		assertTrue(!phase.get_formulas()[1].get_formula_return().is_flow);
		assertEquals(4, phase.get_unsupported_formulas().size());
		assertEquals("mode = \"ON\"", phase.get_unsupported_formulas().get(0).getName());

		// a rewritten formula is promoted; one that still does not parse is refused
		UnSupportedFormula dotted = phase.get_unsupported_formulas().get(3);
		// Without the dot the formula parses, so adding it moves it among the formulas, giving 2 +
		// 1 = 3 below.
		dotted.setName("x' = px");
		phase.add_formula_element(dotted);
		// Index 2 is still x' = a * b, since the promoted formula came after it in the list.
		UnSupportedFormula still = phase.get_unsupported_formulas().get(2);
		try {
			phase.add_formula_element(still);
			fail("a product of two variables parsed");
		} catch (org.antlr.runtime.RecognitionException expected) {
		}
		assertEquals(3, phase.get_formulas().length);
	}

	@Test
	public void theInitialConnectionSetsTheInitialStateAndIsNoTransition() throws Exception {
		// Phase p2 is index 1, and the initial condition comes back with its spaces removed; the
		// XML parser decodes the guard's &gt; and &lt;.
		BehavioralModel bm = read(entry("v", 16, "[A] level : double = 0") + entry("i", 11, "init")
				+ entry("p1", 10, "filling") + entry("p2", 10, "draining")
				+ "<connection id='c0' type='2' source_id='i' target_id='p2' middle_content='/level = 1, mode = 0'/>"
				+ "<connection id='c1' type='2' source_id='p1' target_id='p2' middle_content='[level &gt;= 10 || level &lt; 0]/mode = 1'/>");
		assertSame(bm.getPhases().get(1), bm.initial.initialPhase);
		assertEquals("level=1,mode=0", bm.initial.getCondition());
		// Only c1 counts, because the connection from the init entry sets the initial state
		// instead.
		assertEquals(1, bm.get_node_connections().length);
		NodeConnection conn = bm.get_out_connections("p1").get(0);
		assertEquals("p2", conn.getTarget_id());
		assertEquals(2, conn.get_cond_list().size());
		assertEquals(0, bm.get_out_connections("p2").size());
		assertTrue(bm.contains("v"));
		assertEquals(Variable.RateClass.ANALOG, bm.get_variable_by_name("level").getRate());
	}

	/**
	 * fail throws an AssertionError, which is not an Exception, so a file that reads without error
	 * escapes the catch and fails the test.
	 */
	static void expectRefused(String xml, String message) throws Exception {
		File file = File.createTempFile("ecml", ".xml");
		file.deleteOnExit();
		Files.write(file.toPath(), xml.getBytes());
		try {
			new ECMLReader().parse(file.getPath());
			fail("read " + xml);
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith(message));
		}
	}

	@Test
	public void malformedFilesAreRefused() throws Exception {
		// startsWith is case-sensitive, so each prefix names the check that refused the file: a
		// root not named root, a child not named model, or a model of type 4.
		expectRefused("<models/>", "Node name error");
		expectRefused("<root><diagram/></root>", "node name error");
		expectRefused("<root><model type='4' name='m'/></root>", "Type error");
	}

	@Test
	public void childrenAreLinkedByDefinitionNameWhateverTheirOrder() throws Exception {
		File file = tmp.newFile("m.xml");
		// The type 3 and type 2 models come before and after sys, and sys names them only through
		// define_model_name, so the links cannot depend on file order.
		Files.write(file.toPath(), ("<root><model type='3' name='tank' parent_name='sys'/>"
				+ "<model type='5' name='sys' parent_name=''><entry id='d' x='0' y='0' width='1' height='1' type='9' name='d'>"
				+ "<entry id='e' x='0' y='0' width='1' height='1' type='1' name='e'>"
				+ "<entry type='20' define_model_name='sys.tank'/><entry type='30' define_model_name='sys.sub'/></entry></entry></model>"
				+ "<model type='2' name='sub' parent_name='sys'/></root>").getBytes());
		ECMLReader reader = new ECMLReader();
		reader.parse(file.getPath());
		StructuralModel root = reader.get_root();
		assertEquals("tank", root.get_bm_childrens()[0].getName());
		assertSame(root, root.get_sm_childrens()[0].get_parent());
		assertEquals("sys.sub", root.get_sm_childrens()[0].get_full_name());
		assertNull(root.get_parent());
	}
}
