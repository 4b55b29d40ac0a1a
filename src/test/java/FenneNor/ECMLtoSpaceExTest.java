package FenneNor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static File copy(String resource, File folder) throws Exception {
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
		assertEquals(3, sys.getBinds().size());
		for (SxBind bind : sys.getBinds())
			if (bind.getAs().equals(Translator.TIMER))
				assertEquals(1, bind.getMaps().size());
	}

	String run(String... options) throws Exception {
		File model = copy("tank.xml", tmp.getRoot());
		String[] args = new String[options.length + 1];
		args[0] = model.getPath();
		System.arraycopy(options, 0, args, 1, options.length);
		ECMLtoSpaceEx.main(args);
		return new File(tmp.getRoot(), "tank").getPath() + File.separator;
	}

	static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()));
	}

	@Test
	public void aCpvFileFillsBothConfigurationFiles() throws Exception {
		File cpv = tmp.newFile("sys.tank.cpv");
		Files.write(cpv.toPath(), "level,>=,12,OR\nSTATE,=,draining\n".getBytes());
		String out = run("-p", cpv.getPath());

		String intv = read(out + "tank_intv.cfg");
		assertTrue(intv, intv.contains("system = sys\n"));
		assertTrue(intv, intv.contains("loc(sys_tank) == filling_pass"));
		assertTrue(intv, intv.contains("level==1"));
		// the STATE row tests the phase's progress locations of the automaton the file names
		assertTrue(intv, intv.contains("forbidden = \"level>=12|(  loc(sys_tank)==draining_prog0 |  loc(sys_tank)==draining_prog1 )\""));
		String gen = read(out + "tank_gen.cfg");
		assertTrue(gen, gen.contains("output-variables = \"level, t_sx\"\noutput-file = \"level.gen\""));
		assertTrue(gen, gen.contains("output-format = GEN"));
	}

	@Test
	public void aBatchFileRunsSpaceExOnTheOutputs() throws Exception {
		String out = run("-b", "run.sh");
		assertEquals("../spaceex --config tank_intv.cfg --model-file tank.spaceex.xml", read(out + "run.sh"));
	}

	@Test
	public void anExtInvFileAddsToThePhasesProgressLocations() throws Exception {
		File inv = tmp.newFile("inv.xml");
		Files.write(inv.toPath(), ("<root><function><cbmname>tank</cbmname><phasename>filling</phasename>"
				+ "<invariant>level &lt;= 12</invariant></function></root>").getBytes());
		String out = run("-e", inv.getPath());

		Map<String, SxLocation> locs = locations((SxComponentBase) SxJDOMHandler
				.newEllara(new File(out + "tank.spaceex.xml")).getComponent("sys_tank"));
		assertEquals("level <= 10\n & level <= 12", locs.get("filling_prog0").getInvariant());
		assertEquals("state > 0\n&level >= 2", locs.get("draining_prog0").getInvariant());
	}
}
