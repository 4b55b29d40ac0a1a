/*
 * Strips every MAPINFO or VEHICLEINFO variable from a structural model and from all of its
 * descendants, together with the ports wired to those variables and the connections that touch
 * them. removeAll gathers ids into the instance lists, removes them, clears the lists and then
 * recurses into each child, so the lists hold one model's entries at a time.
 */
package FenneNor;

import ecml.NodeConnection;
import ecml.PortConnection;
import ecml.StructuralModel;
import ecml.Variable;

import java.util.ArrayList;

public class removeInfoSM {

	private ArrayList<String> vars;
	private ArrayList<String> ports;
	private ArrayList<PortConnection> portConn;
	private ArrayList<NodeConnection> nodeConn;
	/**
	 * Counts the models processed by this instance; it is never reset, so a second removeAll on
	 * the same object returns a total that includes the first run.
	 */
	private Integer count;

	public removeInfoSM() {
		vars = new ArrayList<String>();
		ports = new ArrayList<String>();
		portConn = new ArrayList<PortConnection>();
		nodeConn = new ArrayList<NodeConnection>();
		count = 0;
	}

	public int removeAll(StructuralModel sm) {

		// All finding comes before any removal, since findPorts reads vars and findNodeConnections
		// resolves connection ends to variables that must still be in the model.
		findVars(sm);
		findPorts(sm);
		findNodeConnections(sm);

		removeVars(sm);
		removePorts(sm);
		removeConnections(sm);

		vars.clear();
		ports.clear();
		portConn.clear();
		nodeConn.clear();
		count++;

		for (StructuralModel child : sm.get_sm_childrens()) {
			removeAll(child);
		}

		// The recursive calls' results are ignored because the shared count already includes them,
		// so on a fresh instance a model with two childless children returns 3.
		return count;
	}

	private void findVars(StructuralModel sm) {
		// *******************************************************
		// Find Map / Vehicle Information Variables
		// *******************************************************
		for (ecml.Variable var : sm.get_external_variable_list()) {
			if (var.getValueType().equals(Variable.TypeClass.MAPINFO)
					|| var.getValueType().equals(Variable.TypeClass.VEHICLEINFO)) {

				vars.add(var.getID());
			}
		}

		for (ecml.Variable var : sm.get_internal_variable_list()) {
			if (var.getValueType().equals(Variable.TypeClass.MAPINFO)
					|| var.getValueType().equals(Variable.TypeClass.VEHICLEINFO)) {

				vars.add(var.getID());
			}
		}
	}

	private void findPorts(StructuralModel sm) {
		for (PortConnection conn : sm.get_port_connections()) {
			for (String id : vars) {
				// A port connection matches when its target is a found variable, and its source is
				// taken as the port to remove; break keeps a connection from being added twice
				// when an id is listed twice.
				if (conn.getTarget_id().equals(id)) {
					String portId = conn.getSource_id();
					ports.add(portId);
					portConn.add(conn);
					break;

				}
			}
		}
	}

	private void findNodeConnections(StructuralModel sm) {
		for (NodeConnection conn : sm.get_node_connections()) {
			String source = conn.getSource_id();
			String target = conn.getTarget_id();
			// An end that resolves to no variable matches no id.
			Variable srcVar = sm.get_connected_variable(source);
			Variable tarVar = sm.get_connected_variable(target);
			for (String id : vars) {
				if ((srcVar != null && srcVar.getID().equals(id)) || (tarVar != null && tarVar.getID().equals(id))) {
					nodeConn.add(conn);
					break;
				}
			}
		}
	}

	private void removeVars(StructuralModel sm) {
		for (String var : vars) {
			sm.removeVar(var);
		}
	}

	private void removePorts(StructuralModel sm) {
		for (String port : ports) {
			sm.removePort(port);
		}
	}
	
	private void removeConnections(StructuralModel sm){
		for(PortConnection con : portConn){
			sm.removeConnection(con.getID());
		}
		for(NodeConnection con : nodeConn){
			sm.removeConnection(con.getID());
		}		
	}

}
