/*
 * The model one behavioral diagram reads into: CBMReader fills it by adding phases, the initial
 * state and variables first, then the connections between phases, so every phase already exists
 * when a connection is read. The lookups scan their lists in order and return the first match or
 * null. getPhases and get_variables hand out the model's own lists, so callers' changes reach the
 * model, while get_node_connections returns a new array. get_out_connections and contains derive
 * their answers from these lists on each call.
 */
package ecml;

import java.util.ArrayList;
import java.util.List;

/**
 * A behavioral model: its variables, phases, the connections between phases and its initial
 * state.
 */
public class BehavioralModel extends ECMLModel {

	private List<Variable> variables = new ArrayList<Variable>();
	private List<Phase> phases = new ArrayList<Phase>();
	private List<NodeConnection> node_connections = new ArrayList<NodeConnection>();
	public Initial initial = new Initial();

	public BehavioralModel(String name, String parent_name) {
		this.name = name;
		this.parent_name = parent_name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Example: parent "sys" and name "tank" give "sys.tank".
	 */
	public String get_define_model_name() {
		return (parent_name + "." + name);
	}

	public List<Phase> getPhases() {
		return phases;
	}

	public void add_phase(Phase phase) {
		phases.add(phase);
	}

	/**
	 * Returns the first phase with that id, or null when none has it.
	 */
	public Phase get_phase_by_id(String id) {
		for (Phase phase : phases)
			if (phase.getID().equals(id))
				return phase;
		return null;
	}

	public List<Variable> get_variables() {
		return variables;
	}

	public void add_var(Variable var) {
		variables.add(var);
	}

	public Variable get_variable_by_name(String name) {
		for (Variable var : variables)
			if (var.getName().equals(name))
				return var;
		return null;
	}

	public Variable get_variable_by_id(String id) {
		for (Variable var : variables)
			if (var.getID().equals(id))
				return var;
		return null;
	}

	/**
	 * An unknown id passes null to remove, which leaves the list unchanged unless a null was
	 * added.
	 */
	public void removeVariable(String id) {
		variables.remove(get_variable_by_id(id));
	}

	/**
	 * A fresh array each call: setting its slots does not change the model's list.
	 */
	public NodeConnection[] get_node_connections() {
		return node_connections.toArray(new NodeConnection[node_connections.size()]);
	}

	public void add_node_connection(NodeConnection connection) {
		node_connections.add(connection);
	}

	// the connections leaving the phase
	public List<NodeConnection> get_out_connections(String phaseId) {
		// A new list each call, empty when no connection starts at the phase.
		List<NodeConnection> conns = new ArrayList<NodeConnection>();
		for (NodeConnection conn : node_connections)
			if (conn.getSource_id().equals(phaseId))
				conns.add(conn);
		return conns;
	}

	public Initial get_initial() {
		return initial;
	}

	// true if a variable has the id
	@Override
	public boolean contains(String id) {
		// Only variables are searched; a phase or connection id gives false.
		return get_variable_by_id(id) != null;
	}
}
