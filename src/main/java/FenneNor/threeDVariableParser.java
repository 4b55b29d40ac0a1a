/*
 * Replaces each VECTOR3d variable in a structural model tree, and in the behavioral models under
 * it, with three scalar copies for x, y and z. Each connection attached to such a variable is
 * fanned out into three matching connections. convertAll handles a model's own variables, then
 * each behavioral child, then recurses into child structural models. Within a model the ids are
 * collected first, copies are built and added, and only then are the originals removed, so lookups
 * by id still find the originals while copying.
 */
package FenneNor;

import ecml.BehavioralModel;
import ecml.IllegalGrammarException;
import ecml.NodeConnection;
import ecml.PortConnection;
import ecml.StructuralModel;
import ecml.Variable;

import java.util.ArrayList;

import org.antlr.runtime.RecognitionException;

public class threeDVariableParser {

	public threeDVariableParser() {
		
	}
	
	public void convertAll(StructuralModel sm) throws RecognitionException, IllegalGrammarException{
		
		convertSMVars(sm);
		// Behavioral children are converted after the model's own variables, and convertBMVars
		// sees only the variables listed by the behavioral model itself.
		for(int i=0; i<sm.get_bm_childrens().length;i++){
			convertBMVars(sm.get_bm_childrens()[i]);
		}
		
		for(StructuralModel child : sm.get_sm_childrens()){
			convertAll(child);
		}
	}
	
	public void removeAllOrigin(){
		
	}
	
	private void convertSMVars(StructuralModel sm) throws RecognitionException, IllegalGrammarException{
		ArrayList<String> vars = new ArrayList<String>();
		ArrayList<String> nodeConns = new ArrayList<String>();
		ArrayList<String> portConns = new ArrayList<String>();
		
		//*******************************************************
		//Find 3D-Vector Variables
		//*******************************************************
		for(Variable var : sm.get_external_variable_list()){
			if(var.getValueType().equals(Variable.TypeClass.VECTOR3d)){
				vars.add(var.getID());
			}
		}
		for(Variable var : sm.get_internal_variable_list()){
			if(var.getValueType().equals(Variable.TypeClass.VECTOR3d)){
				vars.add(var.getID());
			}
		}
		// A node connection is split only when both of its ends resolve to variables and at least
		// one of them is a vector variable; a connection with an unresolved end is left as it is.
		for(NodeConnection conn : sm.get_node_connections()){
			String sourcePort = conn.getSource_id();
			String targetPort = conn.getTarget_id();
			Variable srcVar = null;
			Variable tarVar = null;
			srcVar = sm.get_connected_variable(sourcePort);
			tarVar = sm.get_connected_variable(targetPort);
			if(srcVar != null && tarVar != null){
				for(String varId : vars){
					if(srcVar.getID().equals(varId) || tarVar.getID().equals(varId)){
						nodeConns.add(conn.getID());
						break;
					}
				}
			}
		}
		// Port connections are matched by their target id alone, which holds the variable id.
		for(PortConnection conn : sm.get_port_connections()){
			String sourceVarId = conn.getTarget_id();
			for(String varId : vars){
				if(sourceVarId.equals(varId)){
					portConns.add(conn.getID());
					break;
				}
			}
		}
		// Copy all three-d vector variables and connections.
		ArrayList<Variable> splittedExtVars = new ArrayList<Variable>();
		ArrayList<Variable> splittedIntVars = new ArrayList<Variable>();
		ArrayList<NodeConnection> splittedNodeConns = new ArrayList<NodeConnection>();
		ArrayList<PortConnection> splittedPortConns = new ArrayList<PortConnection>();
		
		// Each vector variable yields three copies, added to the same list, external or internal,
		// as the original; an id that no longer resolves yields nothing.
		for(String varId : vars){
			Variable var = sm.getVariableById(varId);
			if(var != null){
				Variable X_var = copyVar(var, 0);
				Variable Y_var = copyVar(var, 1);
				Variable Z_var = copyVar(var, 2);
				
				if(sm.is_external(var)){
					splittedExtVars.add(X_var);
					splittedExtVars.add(Y_var);
					splittedExtVars.add(Z_var);
				}else{
					splittedIntVars.add(X_var);
					splittedIntVars.add(Y_var);
					splittedIntVars.add(Z_var);
				}
			}
		}
		
		// Each connection is copied with 0, 1 and 2 appended to its id and to both end ids, so a
		// connection from p3 to v7 becomes p30 to v70, p31 to v71 and p32 to v72, which matches
		// the ids that copyVar gives the split variables.
		for(String connId : portConns){
			PortConnection conn =  sm.getPortConnection(connId);
			if(conn != null){
				PortConnection x_conn = copyPortConnection(conn, 0);
				PortConnection y_conn = copyPortConnection(conn, 1);
				PortConnection z_conn = copyPortConnection(conn, 2);
				
				splittedPortConns.add(x_conn);
				splittedPortConns.add(y_conn);
				splittedPortConns.add(z_conn);
			}
		}
		
		for(String connId : nodeConns){
			NodeConnection conn = sm.getNodeConnection(connId);
			if(conn != null){
				NodeConnection x_conn = copyNodeConnection(conn, 0);
				NodeConnection y_conn = copyNodeConnection(conn, 1);
				NodeConnection z_conn = copyNodeConnection(conn, 2);
				
				splittedNodeConns.add(x_conn);
				splittedNodeConns.add(y_conn);
				splittedNodeConns.add(z_conn);
			}
		}
		// insert all splitted connections and variables.
		for(Variable var : splittedExtVars){
			sm.add_external_variable(var);
		}
		for(Variable var : splittedIntVars){
			sm.add_internal_variable(var);
		}
		for(PortConnection conn : splittedPortConns){
			sm.add_port_connection(conn);
		}
		for(NodeConnection conn : splittedNodeConns){
			sm.add_node_connection(conn);
		}
		// Remove all original three-d vector variables and connections.
		for(String varId : vars){
			// The originals go only after all copies are in, because the copying above looks them
			// up by id.
			sm.removeVar(varId);
		}
		for(String connId : portConns){
			sm.removeConnection(connId);
		}
		for(String connId : nodeConns){
			sm.removeConnection(connId);
		}
	}

	private void convertBMVars(BehavioralModel bm) throws RecognitionException{
        //*******************************************************
        //Find 3D-Vector Variables
        //*******************************************************
        ArrayList<String> vars = new ArrayList<String>();
        for(Variable var : bm.get_variables()){
        	if(var.getValueType().equals(Variable.TypeClass.VECTOR3d)){
        		// Names already holding ".x", ".y" or ".z" are left alone.
        		if(!var.getName().contains(".x") && !var.getName().contains(".y") && !var.getName().contains(".z")){
                    vars.add(var.getID());
        		}
        	}
        }
        
        ArrayList<Variable> splittedVars = new ArrayList<Variable>();
        for(String varId : vars){
        	// Unlike the structural case, no connections are split here; the copies are added with
        	// add_var and the originals are removed by id.
        	Variable var = bm.get_variable_by_id(varId);
        	if(var != null){
        		Variable X_var = copyVar(var, 0);
        		Variable Y_var = copyVar(var, 1);
        		Variable Z_var = copyVar(var, 2);
        		
        		splittedVars.add(X_var);
        		splittedVars.add(Y_var);
        		splittedVars.add(Z_var);
        	}
        }

        for(Variable var : splittedVars){
        	bm.add_var(var);
        }
        
        for(String VarId : vars){
        	bm.removeVariable(VarId);
        }
	}

	/**
	 * The copy gets Position appended to its id and x, y or z appended to its name, so id "v7"
	 * named "pos" at Position 1 becomes "v71" named "posy"; a Position outside 0 to 2 leaves the
	 * name unchanged. Layout, type, value type, rate, port and initial value are taken from the
	 * original, so every component starts with the vector's initial value.
	 */
	private Variable copyVar(Variable origin, Integer Position) throws RecognitionException{
		Variable var = new Variable();
		
		
		// Set ID
		String id = origin.getID() + Position;
		
		// Set name
		String posName = "";
		if(Position == 0){
			posName = "x";
		}else if(Position == 1){
			posName = "y";
		}else if(Position == 2){
			posName = "z";
		}
		String name = origin.getName() + posName;
		
		
        var.setId(id);
        var.setX(origin.getX());
        var.setY(origin.getY());
        var.setWidth(origin.getWidth());
        var.setHeight(origin.getHeight());
        var.setType(origin.getType());
        var.setName(name);
        var.setProperties(origin.isProperties());
        var.setRate(origin.getRate());

        var.setValueType(origin.getValueType());
        var.setPort(origin.getPort());
        
        var.setInitialValue(origin.getInitialValue());

		return var;
	}
	
	/**
	 * Flags, type, assignment tree and condition list are carried into a new connection, and
	 * Position is appended to its id and both end ids.
	 */
	private NodeConnection copyNodeConnection(NodeConnection origin, Integer Position){
		NodeConnection conn = new NodeConnection();
		
		// Set ID
		String id = origin.getID() + Position;
		conn.setID(id);
		conn.setIs_middle_label(origin.getIs_middle_label());
		conn.setIs_source_label(origin.getIs_source_label());
		conn.setIs_source_point(origin.getIs_source_point());
		conn.setIs_target_label(origin.getIs_target_label());
		conn.setIs_target_point(origin.getIs_target_point());
		
		// Set source id
		conn.setSource_id(origin.getSource_id()+Position);
		
		// Set target id
		conn.setTarget_id(origin.getTarget_id()+Position);
		conn.setType(origin.getType());
		conn.copyAssign(origin.get_assign_tree());
		conn.copyCondition(origin.get_cond_list());
		return conn;
	}
	
	/**
	 * Works like copyNodeConnection but carries over no assignment tree or condition list.
	 */
	private PortConnection copyPortConnection(PortConnection origin, Integer Position){
		PortConnection conn = new PortConnection();
		
		// Set ID
		String id = origin.getID() + Position;
		conn.setID(id);
		conn.setIs_middle_label(origin.getIs_middle_label());
		conn.setIs_source_label(origin.getIs_source_label());
		conn.setIs_source_point(origin.getIs_source_point());
		conn.setIs_target_label(origin.getIs_target_label());
		conn.setIs_target_point(origin.getIs_target_point());
		
		// Set source id
		conn.setSource_id(origin.getSource_id()+Position);
		
		// Set target id
		conn.setTarget_id(origin.getTarget_id()+Position);
		conn.setType(origin.getType());
		
		return conn;
	}

}
