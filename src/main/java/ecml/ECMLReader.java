/*
 * Reads an XML model file into model objects and links them into a tree. parse must run before the
 * getters are used, since it fills the root and both lists. It disables external entities and DTD
 * loading, checks the root element, and builds one model per "model" element according to its
 * numeric type attribute. Once every model is read, it attaches children to each structural model
 * by matching child names against each model's defined name.
 */
package ecml;

import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.RecognitionException;
import org.apache.log4j.Logger;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ECMLReader {
	private Document document;
	public final String ROOT = "root";
	private static final Logger log = Logger.getLogger(ECMLReader.class);

	private StructuralModel csm_root = null;
	private ArrayList<BehavioralModel> cbm_list = new ArrayList<BehavioralModel>();
	private ArrayList<StructuralModel> csm_list = new ArrayList<StructuralModel>();

	public StructuralModel get_root() {
		return csm_root;
	}

	public void parse(String filename) throws Exception {
		DOMParser parser = new DOMParser();
		// do not resolve external entities or DTDs
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		parser.parse(filename);
		document = parser.getDocument();
		Node root = document.getFirstChild();
		// The root element must be the first child node of the document; otherwise its name will
		// not match and parsing stops.
		if (!root.getNodeName().equals(ROOT))
			throw new Exception("Node name error : root name must be \"" + ROOT
					+ "\"");
		if (!root.hasChildNodes())
			throw new Exception(
					"No models error : number of models is large than 1");
		NodeList model_nodes = root.getChildNodes();
		for (int i = 0; i < model_nodes.getLength(); i++) {
			Node model_node = model_nodes.item(i);
			String node_name = model_node.getNodeName();
			// Text and comment nodes between the model elements, such as whitespace, are skipped;
			// only elements are checked and converted.
			if (model_node.getNodeType() == Node.ELEMENT_NODE) {
				Element element = (Element) model_node;
				if (!node_name.equals("model"))
					throw new Exception("node name error : no node model");
				// model types: 2 structural, 3 continuous (behavioral), 5 root
				switch (getType(element)) {
				case 2:
					StructuralModel stc_model = new StructuralModel(model_node);
					csm_list.add(stc_model);
					break;
				case 3:
					CBMReader cbm_reader = new CBMReader();
					BehavioralModel model = cbm_reader.parse(model_node);
					cbm_list.add(model);
					break;
				// The root is also added to csm_list so that the linking pass fills in its
				// children. If several type-5 models appear, csm_root keeps the last one.
				case 5:
					csm_root = new StructuralModel(model_node);
					csm_list.add(csm_root);
					break;
				default:
					throw new Exception("Type error : CPS ERROR");
				}
			}
		}
		log.debug("Parsing model ends.");
		
		// Linking runs only after every model is read, so a parent finds children declared later
		// in the file. For example, if parent P lists "A", each structural model whose defined
		// name is "A" is stored under its own name and gets P as its parent.
		for (StructuralModel parent : csm_list) {
			if (parent == null)
				break;
			for (String children_name : parent.get_children_names()) {
				//  structural model children
				for (StructuralModel child_cand : csm_list) {
					if (child_cand.get_define_model_name().equals(children_name)) {
						parent.add_structural_model(child_cand.get_name(), child_cand);
						child_cand.set_parent(parent);
					}
				}
				//  behavioral model children
				for (BehavioralModel child_cand : cbm_list) {
					if (child_cand.get_define_model_name().equals(children_name))
						parent.add_basic_model(child_cand.getName(), child_cand);
				}
			}
		}

		log.debug("Connecting model ends.");
	}

	public List<BehavioralModel> get_behavioral_model_list() {
		return cbm_list;
	}

	public List<StructuralModel> get_structural_model_list() {
		return csm_list;
	}

	/**
	 * Throws NumberFormatException when the type attribute is not a decimal integer.
	 */
	public static int getType(Element current) {
		return Integer.parseInt(current.getAttribute("type"));
	}

	/**
	 * Copies seven required attributes into cee. If one is absent, getNamedItem returns null and
	 * the call fails with NullPointerException. A non-numeric x, y, width, height or type throws
	 * NumberFormatException, and fields set before the failure keep their new values.
	 */
	public static void setBasicAttr(CommonAttr cee, Node node)
			throws RecognitionException {
		NamedNodeMap nodemap = node.getAttributes();
		String id = nodemap.getNamedItem("id").getNodeValue();
		cee.setId(id);
		int x = Integer.parseInt(nodemap.getNamedItem("x").getNodeValue());
		cee.setX(x);
		int y = Integer.parseInt(nodemap.getNamedItem("y").getNodeValue());
		cee.setY(y);
		int width = Integer.parseInt(nodemap.getNamedItem("width")
				.getNodeValue());
		cee.setWidth(width);
		int height = Integer.parseInt(nodemap.getNamedItem("height")
				.getNodeValue());
		cee.setHeight(height);
		int type = Integer.parseInt(nodemap.getNamedItem("type")
				.getNodeValue());
		cee.setType(type);
		String name = nodemap.getNamedItem("name").getNodeValue();
		cee.setName(name);
	}

}
