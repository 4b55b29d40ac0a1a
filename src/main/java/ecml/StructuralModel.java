/*
 * Builds a structural model from a DOM element. The constructor reads the name and parent_name
 * attributes, then walks the child elements. By their type code, "connection" elements become node
 * or port connections, and "entry" elements become external variables. One entry code makes it
 * descend into parse_inner_csm, which collects ports and passes diagram entries to
 * parse_csm_diagram for child model names and internal variables. Child behavioral and structural
 * model objects are not built here; they are attached through add_basic_model and
 * add_structural_model, keyed by name. Variable lookups search external variables before internal
 * ones and return null when nothing matches.
 */
package ecml;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.antlr.runtime.RecognitionException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StructuralModel extends ECMLModel {
	private final String CONNECTION = "connection";
	private final String ENTRY = "entry";

	/**
	 * Keyed by model name, so adding a second model under the same name replaces the first.
	 */
	private Map<String, BehavioralModel> bm_children = new HashMap<String, BehavioralModel>();
	private Map<String, StructuralModel> sm_children = new HashMap<String, StructuralModel>();
	/**
	 * Holds child model names in diagram order; duplicates are kept, unlike the name-keyed maps.
	 */
	private List<String> children_name_list = new ArrayList<String>();
	private ArrayList<PortConnection> port_connections = new ArrayList<PortConnection>();
	private ArrayList<NodeConnection> node_connections = new ArrayList<NodeConnection>();
	private ArrayList<Variable> extern_variables = new ArrayList<Variable>();
	private ArrayList<Variable> internal_variables = new ArrayList<Variable>();
	private ArrayList<Port> port_list = new ArrayList<Port>();

	public StructuralModel(Node csm_root) throws IllegalGrammarException,
			RecognitionException {
		Element csm_element = (Element) csm_root;
		NodeList child_list = csm_root.getChildNodes();
		name = csm_element.getAttribute("name");
		parent_name = csm_element.getAttribute("parent_name");
		int type;

		// Only element nodes are handled; whitespace text and other node kinds between elements
		// are skipped.
		for (int i = 0; i < child_list.getLength(); i++) {
			Node child_node = child_list.item(i);

			if (child_node.getNodeType() == Node.ELEMENT_NODE) {
				Element element = (Element) child_node;

				if (element.getNodeName().equals(CONNECTION)) {

					type = ECMLReader.getType(element);

					// Connection type codes other than 2 and 27 are ignored without error.
					switch (type) {
					case 2: {
						NodeConnection node_conn = new NodeConnection(element);
						this.add_node_connection(node_conn);
						break;
					}

					case 27: {
						PortConnection port_conn = new PortConnection(element);
						this.add_port_connection(port_conn);
						break;
					}
					}

				}

				else if (element.getNodeName().equals(ENTRY)) {

					type = ECMLReader.getType(element);

					// Entry codes other than 9, 38 and 39 are ignored; code 9 marks a nested block
					// whose children are parsed in place, not a separate model.
					switch (type) {
					case 9:
						this.parse_inner_csm(element);
						break;
					case 38:
					case 39: {
						Variable variable = new Variable(element);
						this.add_external_variable(variable);
						break;
					}

					}
				}
			}
		}
	}

	private void parse_inner_csm(Element inner_csm_root)
			throws RecognitionException, IllegalGrammarException {
		NodeList inner_csm_children = inner_csm_root.getChildNodes();
		int type;

		for (int i = 0; i < inner_csm_children.getLength(); i++) {
			Node inner_children_node = inner_csm_children.item(i);

			// Children are matched by node name only; anything not named "entry" is skipped before
			// the cast below.
			if ((inner_children_node.getNodeName()).equals(ENTRY)) {

				Element element = (Element) inner_children_node;
				type = ECMLReader.getType(element);

				Port port = null;

				switch (type) {
				case 1:
					this.parse_csm_diagram(element);
					break;
				// Codes 7 and 8 both yield a plain Port with only the basic attributes set, so the
				// resulting ports carry no record of which code produced them.
				case 7:
					port = new Port();
					ECMLReader.setBasicAttr(port, element);
					this.add_port(port);
					break;
				case 8:
					port = new Port();
					ECMLReader.setBasicAttr(port, element);
					this.add_port(port);
					break;
				}
			}
		}
	}

	private void parse_csm_diagram(Node dia_root)
			throws IllegalGrammarException, RecognitionException {

		int child_type;
		Element element = (Element) dia_root;
		NodeList list = element.getChildNodes();

		for (int i = 0; i < list.getLength(); i++) {

			Node node = list.item(i);
			String def_model_name = null;

			if (node.getNodeType() == Node.ELEMENT_NODE) {

				Element child_element = (Element) node;
				child_type = ECMLReader.getType(child_element);

				switch (child_type) {
				// Codes 20 and 30 are handled alike: only the define_model_name attribute is
				// recorded, and per DOM an absent attribute is recorded as an empty string.
				case 20:
					def_model_name = child_element
							.getAttribute("define_model_name");
					this.add_children_name(def_model_name);
					break;
				case 30:
					def_model_name = child_element
							.getAttribute("define_model_name");
					this.add_children_name(def_model_name);
					break;
				case 38:
				case 39: {
					Variable var = new Variable(child_element);
					this.add_internal_variable(var);
					break;
				}

				}
			}
		}
	}

	/**
	 * Joins parent and own name with a dot, e.g. parent_name "top" and name "ctrl" give
	 * "top.ctrl".
	 */
	public String get_define_model_name() {
		return (parent_name + "." + name);
	}

	public void add_children_name(String name) {
		this.children_name_list.add(name);
	}

	public String[] get_children_names() {
		return this.children_name_list.toArray(new String[this.children_name_list.size()]);
	}

	public void add_basic_model(String name, BehavioralModel bm) {
		this.bm_children.put(name, bm);
	}

	public void add_structural_model(String name, StructuralModel sm) {
		this.sm_children.put(name, sm);
	}

	/**
	 * Array order follows HashMap iteration, not the order models were added.
	 */
	public BehavioralModel[] get_bm_childrens() {
		Collection<BehavioralModel> bm_collection = this.bm_children.values();
		BehavioralModel[] bm_array = bm_collection.toArray(new BehavioralModel[bm_collection.size()]);
		return bm_array;
	}

	public StructuralModel[] get_sm_childrens() {
		Collection<StructuralModel> sm_collection = this.sm_children.values();
		StructuralModel[] sm_array = sm_collection.toArray(new StructuralModel[sm_collection.size()]);
		return sm_array;
	}

	public void add_node_connection(NodeConnection connection) {
		this.node_connections.add(connection);
	}

	public void add_port_connection(PortConnection connection) {
		this.port_connections.add(connection);
	}

	/**
	 * Uses the first port connection whose source id equals portid, then resolves its target id
	 * against external variables, then internal ones. For example, a connection from "p1" to "v3"
	 * returns the variable with id "v3". The result is null when no connection matches or no
	 * variable has that id. An empty target id counts as no connection.
	 */
	public Variable get_connected_variable(String portid) {
		String target = "";
		Variable target_var = null;
		boolean found = false;
		for (PortConnection port_conn : this.get_port_connections()) {
			if (port_conn.getSource_id().equals(portid)) {
				target = port_conn.getTarget_id();
				break;
			}
		}

		if (!target.equals("")) {
			for (Variable var : extern_variables) {
				if (var.getID().equals(target)) {
					target_var = var;
					found = true;
					break;
				}
			}

			if (!found) {
				for (Variable var : internal_variables) {
					if (var.getID().equals(target)) {
						target_var = var;
						break;
					}
				}
			}
		}

		return target_var;
	}

	/**
	 * Returns true only when the id is among the external variables and not among the internal
	 * ones; an id present in both lists gives false.
	 */
	public boolean is_external(Variable var) {
		boolean isExt = false;

		for (Variable exVar : this.extern_variables) {

			if (exVar.getID().equals(var.getID())) {
				isExt = true;
				break;
			}
		}

		for (Variable intVar : this.internal_variables) {
			if (intVar.getID().equals(var.getID())) {
				isExt = false;
				break;
			}
		}

		return isExt;
	}

	public NodeConnection[] get_node_connections() {
		return this.node_connections.toArray(new NodeConnection[this.node_connections.size()]);
	}

	public PortConnection[] get_port_connections() {
		return this.port_connections.toArray(new PortConnection[this.port_connections.size()]);
	}

	public void add_internal_variable(Variable variable) {
		this.internal_variables.add(variable);
	}

	/**
	 * Returns the live list, so changes made by the caller alter this model directly.
	 */
	public List<Variable> get_internal_variable_list() {
		return this.internal_variables;
	}

	public void add_external_variable(Variable variable) {
		this.extern_variables.add(variable);
	}

	/**
	 * Also the live list, shared with get_connected_variable, contains and removeVar.
	 */
	public List<Variable> get_external_variable_list() {
		return this.extern_variables;
	}

	public String get_name() {
		return this.name;
	}

	public StructuralModel get_parent() {
		return this.parent;
	}

	public void set_parent(StructuralModel parent) {
		this.parent = parent;
	}

	public Port[] get_ports() {
		Port[] ports = this.port_list.toArray(new Port[this.port_list.size()]);
		return ports;
	}

	public void add_port(Port port) {
		this.port_list.add(port);
	}

	/**
	 * Scans both lists completely, with no early exit, and is true if either holds the id.
	 */
	@Override
	public boolean contains(String id) {
		boolean contain = false;

		for (Variable var : extern_variables) {
			if (var.getID().equals(id)) {
				contain = true;
			}
		}

		for (Variable var : internal_variables) {
			if (var.getID().equals(id)) {
				contain = true;
			}
		}

		return contain;
	}

	/**
	 * Removes at most the first match from each list, so an id present in both is removed from
	 * both. Breaking right after remove stops the for-each iterator from throwing
	 * ConcurrentModificationException.
	 */
	public void removeVar(String target) {
		for (Variable var : extern_variables) {
			if (var.getID().equals(target)) {
				extern_variables.remove(var);
				break;
			}
		}

		for (Variable var : internal_variables) {
			if (var.getID().equals(target)) {
				internal_variables.remove(var);
				break;
			}
		}
	}

	/**
	 * Port connections are searched first; node connections are searched only when no port
	 * connection had the id, so at most one connection is removed.
	 */
	public void removeConnection(String target) {
		boolean found = false;
		for (PortConnection conn : port_connections) {
			if (conn.getID().equals(target)) {
				port_connections.remove(conn);
				found = true;
				break;
			}
		}

		if (!found) {
			for (NodeConnection conn : node_connections) {
				if (conn.getID().equals(target)) {
					node_connections.remove(conn);
					break;
				}
			}
		}
	}

	/**
	 * Removes only the first port with the id; the break after remove keeps the iterator from
	 * failing.
	 */
	public void removePort(String target) {
		for (Port port : port_list) {
			if (port.getID().equals(target)) {
				port_list.remove(port);
				break;
			}
		}
	}
	
	/**
	 * External variables take priority, so an id defined in both lists resolves to the external
	 * one; returns null when neither list has it.
	 */
	public Variable getVariableById(String id){
		Variable var = null;
		boolean found = false;
		
		for(int i = 0; i < extern_variables.size(); i++){

			if(extern_variables.get(i).getID().equals(id)){
				var = extern_variables.get(i);
				found = true;
				break;
			}
		}
		
		if(!found){
			for(int i = 0; i < internal_variables.size(); i++){
				if(internal_variables.get(i).getID().equals(id)){
					var = internal_variables.get(i);
					break;
				}
			}
		}
		
		return var;
	}
	
	/**
	 * Returns the first node connection with the id, or null.
	 */
	public NodeConnection getNodeConnection(String id){
		NodeConnection nodeConn = null;

		for(NodeConnection conn : node_connections){
			if(conn.getID().equals(id)){
				nodeConn = conn;
				break;
			}
		}
		
		return nodeConn;
	}
	
	/**
	 * Returns the first port connection with the id, or null.
	 */
	public PortConnection getPortConnection(String id){
		PortConnection portConn = null;

		for(PortConnection conn : port_connections){
			if(conn.getID().equals(id)){
				portConn = conn;
				break;
			}
		}
		
		return portConn;
	}
	
}
