package ecml;

import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.RecognitionException;
import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads a behavioral model (a model element of type 3): variables, phases with their formulas,
 * the initial state and the connections between phases.
 */
public class CBMReader {
	/**
	 * Element names matched against the direct children of the model and of each phase.
	 */
	private final String CONNECTION = "connection";
	private final String ENTRY = "entry";
	private static final Logger log = Logger.getLogger(CBMReader.class);

	public BehavioralModel parse(Node cbm_root) throws IllegalGrammarException,
			RecognitionException {
		Element cbm_element = (Element) cbm_root;
		BehavioralModel model = new BehavioralModel(cbm_element.getAttribute("name"),
				cbm_element.getAttribute("parent_name"));
		NodeList child_list = cbm_root.getChildNodes();

		// Entries first, so connections find every phase whatever the order in the file.
		for (Element element : children(child_list, ENTRY)) {
			// Entries of any other type are skipped.
			switch (ECMLReader.getType(element)) {
			case 10:
				model.add_phase(parse_phase(element));
				break;
			case 11:
				ECMLReader.setBasicAttr(model.initial, element);
				break;
			case 15:
			case 16:
			case 38:
			case 39:
				model.add_var(new Variable(element));
				break;
			}
		}

		for (Element element : children(child_list, CONNECTION)) {
			if (ECMLReader.getType(element) != 2)
				continue;
			String middle_content = element.getAttribute("middle_content");
			// The connection leaving the initial state names the initial phase and condition.
			if (model.initial.getID() != null
					&& model.initial.getID().equals(element.getAttribute("source_id"))) {
				// Null when no phase has the target id.
				model.initial.initialPhase = model.get_phase_by_id(element.getAttribute("target_id"));
				// Only the text after the first '/' is the condition, with all whitespace removed;
				// without a '/' the condition is left as it was. Example: "go / x > 0" gives
				// "x>0".
				int slash = middle_content.indexOf('/');
				if (slash >= 0)
					model.initial.setCondition(middle_content.substring(slash + 1).replaceAll("\\s", ""));
				// This connection is not added to the node connections.
				continue;
			}
			NodeConnection conn = new NodeConnection(element);
			try {
				conn.setMiddle_content(middle_content);
			} catch (RecognitionException e) {
				// kept as text: PhaseFormulaParser turns its string values into numbers and sets it again
				log.debug("unsupported connection content : " + middle_content);
			}
			model.add_node_connection(conn);
		}
		return model;
	}

	/**
	 * A formula the grammar reads becomes a StateFormula; any other is kept as an
	 * UnSupportedFormula.
	 */
	private Phase parse_phase(Element phase_element) throws RecognitionException {
		Phase phase = new Phase();
		ECMLReader.setBasicAttr(phase, phase_element);
		// Only direct children are read, so formulas nested deeper are not seen.
		for (Element element : children(phase_element.getChildNodes(), ENTRY)) {
			if (ECMLReader.getType(element) != 12)
				continue;
			try {
				StateFormula formula = new StateFormula();
				// Throws when StateFormula.setName rejects the text, so the formula is not added
				// to the supported list.
				ECMLReader.setBasicAttr(formula, element);
				phase.add_formula(formula);
			} catch (RecognitionException e) {
				log.debug("unsupported formula : " + element.getAttribute("name"));
				UnSupportedFormula formula = new UnSupportedFormula();
				ECMLReader.setBasicAttr(formula, element);
				phase.add_unsupported_formula(formula);
			}
		}
		return phase;
	}

	/**
	 * Direct children only, in document order; text and other non-element nodes are skipped.
	 */
	private static List<Element> children(NodeList list, String name) {
		List<Element> elements = new ArrayList<Element>();
		for (int i = 0; i < list.getLength(); i++) {
			Node node = list.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(name))
				elements.add((Element) node);
		}
		return elements;
	}
}
