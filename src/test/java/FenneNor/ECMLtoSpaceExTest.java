package FenneNor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ecml.ECMLReaderTest.entry;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ecml.ECMLReader;
import ellara.SXEllara;
import ellara.SxBind;
import ellara.SxComponentBase;
import ellara.SxComponentNetwork;
import ellara.SxJDOMHandler;
import ellara.SxLocation;
import ellara.SxTransition;

/**
 * The translator run as its users run it: ECMLtoSpaceEx.main on a model file, then the written
 * SpaceEx file read back.
 */
public class ECMLtoSpaceExTest {

	/**
	 * Each test gets a fresh folder, deleted after it.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static File copy(String resource, File folder) throws Exception {
		// Copied beside the test's files so main writes its output there too.
		File file = new File(folder, resource);
		Files.copy(ECMLtoSpaceExTest.class.getResourceAsStream(resource), file.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		return file;
	}

	static Map<String, SxLocation> locations(SxComponentBase base) {
		Map<String, SxLocation> locs = new HashMap<String, SxLocation>();
		for (SxLocation loc : base.getLocations())
			locs.put(loc.getName(), loc);
		return locs;
	}

	// a transition read from a file knows its ends by id
	static List<SxTransition> transitions(SxComponentBase base, String source, String target) {
		Map<String, SxLocation> locs = locations(base);
		List<SxTransition> found = new ArrayList<SxTransition>();
		for (SxTransition t : base.getTransitions())
			if (t.getSource() == locs.get(source).getId() && t.getTarget() == locs.get(target).getId())
				found.add(t);
		return found;
	}

	@Test
	public void translatesAModelIntoASpaceExFile() throws Exception {
		File model = copy("tank.xml", tmp.getRoot());
		ECMLtoSpaceEx.main(new String[] { model.getPath() });

		// Output goes to a folder named after the model, beside it: tank.xml gives
		// tank/tank.spaceex.xml.
		File written = new File(new File(tmp.getRoot(), "tank"), "tank.spaceex.xml");
		assertTrue(written.exists());
		SXEllara ex = SxJDOMHandler.newEllara(written);

		SxComponentBase tank = (SxComponentBase) ex.getComponent("sys_tank");
		Map<String, SxLocation> locs = locations(tank);
		// draining's guard has two conjuncts, a bound on state and one on level: its negation makes
		// two progress locations, one for each bound on state
		assertEquals(locs.keySet().toString(), 5, locs.size());
		assertEquals("e<=0", locs.get("filling_pass").getInvariant());
		// the negated guard level >= 10, relaxed for an analog variable, with the phase's flow
		assertEquals("level <= 10", locs.get("filling_prog0").getInvariant());
		assertTrue(locs.get("filling_prog0").getFlow(), locs.get("filling_prog0").getFlow().contains("level'==2"));
		assertTrue(locs.get("filling_pass").isInitial());

		SxTransition fill_to_drain = transitions(tank, "filling_pass", "draining_pass").get(0);
		assertEquals("level >= 10", fill_to_drain.getGuard());
		assertTrue(fill_to_drain.getAssignment(), fill_to_drain.getAssignment().contains("mode := 1"));
		// the output assignment state = "LOW" of draining, its string turned into a number
		assertTrue(fill_to_drain.getAssignment(), fill_to_drain.getAssignment().contains("state := 0"));
		assertEquals(1, transitions(tank, "filling_prog0", "filling_pass").size());
		// a string compared in a guard is given the same number
		assertEquals("level <= 2 & state == 0", transitions(tank, "draining_pass", "filling_pass").get(0).getGuard());

		// a disjunctive guard gives one transition per disjunct
		SxComponentBase ctrl = (SxComponentBase) ex.getComponent("sys_ctrl");
		assertEquals(2, transitions(ctrl, "waiting_pass", "waiting_pass").size());

		assertNotNull(ex.getComponent(Translator.TIMER));
		SxComponentNetwork sys = (SxComponentNetwork) ex.getComponent("sys");
		// Three binds; the timer's bind maps a single variable.
		assertEquals(3, sys.getBinds().size());
		for (SxBind bind : sys.getBinds())
			if (bind.getAs().equals(Translator.TIMER))
				assertEquals(1, bind.getMaps().size());
	}

	String run(String... options) throws Exception {
		File model = copy("tank.xml", tmp.getRoot());
		String[] args = new String[options.length + 1];
		// The model path first, then the options as given.
		args[0] = model.getPath();
		System.arraycopy(options, 0, args, 1, options.length);
		ECMLtoSpaceEx.main(args);
		// The output folder with a trailing separator, so file names can be appended.
		return new File(tmp.getRoot(), "tank").getPath() + File.separator;
	}

	static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()));
	}

	@Test
	public void aCpvFileFillsBothConfigurationFiles() throws Exception {
		File cpv = tmp.newFile("sys.tank.cpv");
		// Two rows: a bound on level joined by OR to a test of STATE.
		Files.write(cpv.toPath(), "level,>=,12,OR\nSTATE,=,draining\n".getBytes());
		String out = run("-p", cpv.getPath());

		String intv = read(out + "tank_intv.cfg");
		assertTrue(intv, intv.contains("system = sys\n"));
		assertTrue(intv, intv.contains("loc(sys_tank) == filling_pass"));
		assertTrue(intv, intv.contains("level==1"));
		// the STATE row tests the phase's progress locations of the automaton the file names
		assertTrue(intv, intv.contains("forbidden = \"level>=12|(  loc(sys_tank)==draining_prog0 |  loc(sys_tank)==draining_prog1 )\""));
		String gen = read(out + "tank_gen.cfg");
		// The gen configuration outputs level and t_sx to level.gen.
		assertTrue(gen, gen.contains("output-variables = \"level, t_sx\"\noutput-file = \"level.gen\""));
		assertTrue(gen, gen.contains("output-format = GEN"));
	}

	@Test
	public void aBatchFileRunsSpaceExOnTheOutputs() throws Exception {
		String out = run("-b", "run.sh");
		// The batch file uses names relative to the output folder and the spaceex executable one
		// level above it.
		assertEquals("../spaceex --config tank_intv.cfg --model-file tank.spaceex.xml", read(out + "run.sh"));
	}

	@Test
	public void anExtInvFileAddsToThePhasesProgressLocations() throws Exception {
		File inv = tmp.newFile("inv.xml");
		// &lt; is read back as <, so the invariant added is level <= 12.
		Files.write(inv.toPath(), ("<root><function><cbmname>tank</cbmname><phasename>filling</phasename>"
				+ "<invariant>level &lt;= 12</invariant></function></root>").getBytes());
		String out = run("-e", inv.getPath());

		Map<String, SxLocation> locs = locations((SxComponentBase) SxJDOMHandler
				.newEllara(new File(out + "tank.spaceex.xml")).getComponent("sys_tank"));
		// The added invariant follows the derived one, joined by a newline and &.
		assertEquals("level <= 10\n & level <= 12", locs.get("filling_prog0").getInvariant());
		// draining, which the file does not name, keeps only its own invariant.
		assertEquals("state > 0\n&level >= 2", locs.get("draining_prog0").getInvariant());
	}

	static String phase(String id, String name, String formulas) {
		// Everything but id, name and formulas is fixed; single quotes let the helpers be joined
		// inside Java strings.
		return "<entry id='" + id + "' x='0' y='0' width='1' height='1' type='10' name='" + name + "'>" + formulas + "</entry>";
	}

	static String connection(String id, String source, String target, String middle) {
		// middle_content holds a guard in brackets and actions after '/'.
		return "<connection id='" + id + "' type='2' source_id='" + source + "' target_id='" + target
				+ "' middle_content='" + middle + "'/>";
	}

	// the root structural model sys holding the models in children (type 20 or 30 entries)
	ECMLReader read(String children, String models) throws Exception {
		File file = tmp.newFile();
		Files.write(file.toPath(), ("<root><model type='5' name='sys' parent_name=''>"
				+ "<entry id='d0' x='0' y='0' width='1' height='1' type='9' name='d'>"
				+ "<entry id='d1' x='0' y='0' width='1' height='1' type='1' name='d'>" + children + "</entry></entry></model>"
				+ models + "</root>").getBytes());
		ECMLReader reader = new ECMLReader();
		reader.parse(file.getPath());
		return reader;
	}

	// the automaton of one behavioural model sys.a with variable x
	SxComponentBase automaton(String body) throws Exception {
		// The init entry i is the source of each test's first connection.
		ECMLReader reader = read("<entry type='20' define_model_name='sys.a'/>", "<model type='3' name='a' parent_name='sys'>"
				+ entry("v", 16, "[A] x : double = 0") + entry("i", 11, "init") + body + "</model>");
		// Model sys.a comes out as the component sys_a.
		return (SxComponentBase) new Translator().translate(reader.get_root(), null).getComponent("sys_a");
	}

	@Test
	public void eachProgressLocationBoundsItsOwnVariables() throws Exception {
		// y = x copies the bound on x onto y in p's progress location, and not into q's
		Map<String, SxLocation> locs = locations(automaton(entry("v2", 39, "[D] y : double = 0")
				+ entry("v3", 16, "[A] z : double = 0")
				+ phase("p", "p", entry("f1", 12, "x' = 1") + entry("f2", 12, "y = x"))
				+ phase("q", "q", entry("f3", 12, "z' = 1") + entry("f4", 12, "y = 0"))
				+ connection("c0", "i", "p", "/x = 0") + connection("c1", "p", "q", "[x &gt;= 5]")
				+ connection("c2", "q", "p", "[z &gt;= 3]")));
		// x >= 5 negated gives x <= 5, copied onto y through y = x.
		assertEquals("x <= 5\n & y <= 5", locs.get("p_prog0").getInvariant());
		assertEquals("z <= 3", locs.get("q_prog0").getInvariant());

		// two bounds on each of x and xx: one of each in either progress location, whatever the
		// names share
		locs = locations(automaton(entry("v2", 16, "[A] xx : double = 0")
				+ phase("p", "p", entry("f1", 12, "x' = 1") + entry("f2", 12, "xx' = 1")) + phase("q", "q", "")
				+ connection("c0", "i", "p", "/x = 0") + connection("c1", "p", "q", "[x == 1 &amp;&amp; xx == 2]")));
		// Negating x == 1 && xx == 2 gives one location per direction: both bounds >= in prog0,
		// both <= in prog1.
		assertEquals("xx >= 2\n&x >= 1", locs.get("p_prog0").getInvariant());
		assertEquals("xx <= 2\n&x <= 1", locs.get("p_prog1").getInvariant());
	}

	@Test
	public void connectionsWithoutAGuardAreUnguardedTransitions() throws Exception {
		// one without content and one with actions only, beside a guarded one, which alone bounds
		// the phase's progress location
		SxComponentBase a = automaton(phase("p", "p", entry("f1", 12, "x' = 1")) + phase("q", "q", "")
				+ connection("c0", "i", "p", "/x = 0") + connection("c1", "p", "q", "")
				+ connection("c2", "p", "q", "[x &gt;= 5]") + connection("c3", "p", "q", "/x = 2"));
		List<SxTransition> exits = transitions(a, "p_pass", "q_pass");
		assertEquals(3, exits.size());
		// The connection without content comes first, with an empty guard.
		assertEquals("", exits.get(0).getGuard());
		assertEquals("x <= 5", locations(a).get("p_prog0").getInvariant());
	}

	@Test
	public void aVectorComponentIsNotSplitAgain() throws Exception {
		SxComponentBase a = automaton(entry("v2", 16, "[A] w : Vector3D") + entry("v3", 16, "[A] p.z : Vector3D")
				+ phase("p", "p", "") + connection("c0", "i", "p", "/x = 0"));
		String flow = locations(a).get("p_pass").getFlow();
		// w, a whole Vector3D, gets a z component; p.z, already a component, does not become p.zz.
		assertTrue(flow, flow.contains("wz'== 0") && flow.contains("p.z'== 0") && !flow.contains("p.zz"));
	}

	@Test
	public void aConnectionToAPortTiedToNoVariableIsLeftOut() throws Exception {
		// in a network below the root, with a MapInfo variable to strip
		ECMLReader reader = read("<entry type='30' define_model_name='sys.sub'/>",
				"<model type='2' name='sub' parent_name='sys'><entry id='s0' x='0' y='0' width='1' height='1' type='9' name='s'>"
						+ entry("p1", 7, "p1") + entry("p2", 7, "p2")
						+ "<entry id='s1' x='0' y='0' width='1' height='1' type='1' name='d'>"
						+ entry("v", 38, "[A] v : double = 0") + entry("m", 38, "[D] m : MapInfo") + "</entry></entry>"
						+ "<connection id='k1' type='27' source_id='p1' target_id='v'/>"
						+ "<connection id='k2' type='2' source_id='p1' target_id='p2'/></model>");
		SXEllara ex = new Translator().translate(reader.get_root(), null);
		assertTrue(ex.getComponent("sub") instanceof SxComponentNetwork);
		// The MapInfo variable m is gone from the root's first child.
		assertNull(reader.get_root().get_sm_childrens()[0].getVariableById("m"));
	}

	@Test
	public void withoutAutomataTheInitialConditionHasNoDanglingConjunction() throws Exception {
		File model = tmp.newFile("empty.xml");
		Files.write(model.toPath(), ("<root><model type='5' name='sys' parent_name=''>"
				+ "<entry id='d0' x='0' y='0' width='1' height='1' type='9' name='d'/></model></root>").getBytes());
		File cpv = tmp.newFile("sys.cpv");
		Files.write(cpv.toPath(), "t,>=,5\n".getBytes());
		ECMLtoSpaceEx.main(new String[] { model.getPath(), "-p", cpv.getPath() });
		String intv = read(new File(tmp.getRoot(), "empty") + File.separator + "empty_intv.cfg");
		// With no automaton the initial condition is only t==0, with no & around it.
		assertTrue(intv, intv.contains("initially = \"t==0\"\n"));
	}

	@Test
	public void aCpvFileWithNoPropertyStillWritesBothConfigurations() throws Exception {
		ECMLReader reader = new ECMLReader();
		reader.parse(copy("tank.xml", tmp.getRoot()).getPath());
		String out = tmp.getRoot().getPath();
		SxConfiguration config = new SxConfiguration(out, "tank_intv.cfg");
		SxConfiguration config_gen = new SxConfiguration(out, "tank_gen.cfg");
		File sx = new File(out, "tank.spaceex.xml");
		// An empty cpv file: no property at all.
		new SxFileGenerator(sx, config).generate_SxFile(sx, reader.get_root(), tmp.newFile("sys.tank.cpv").getPath(), null);
		new SxFileGenerator(sx, config_gen).makeGenFile(config);
		String gen = read(config_gen.getGenFile().getPath());
		assertFalse(gen, gen.contains("output-variables"));
		// The gen file still ends with its fixed error setting.
		assertTrue(gen, gen.endsWith("abs-err = 1.0E-15\n"));
	}
}
