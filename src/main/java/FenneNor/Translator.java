/*
 * Converts a StructuralModel tree into an SXEllara document of nested component networks, one
 * automaton per behavioral model, plus a timer automaton. translate first runs a fixed chain of
 * in-place rewriting passes over the model, then generate_composed_network recurses over
 * structural children, building parameters, binds and maps, and calls generate_automata for each
 * behavioral child. Each phase becomes a "_pass" location where no time elapses, plus up to two
 * "_prog" locations whose invariants are derived from the phase's outgoing conditions through
 * SxNegTree. Transitions between pass locations come from node connections, and are later split
 * for event synchronisation and for assignments that read a variable written in the same step.
 * neg_loc_names and initialCondition are filled as side effects, so their getters only return data
 * after translate or earlier getInitialCondition calls.
 */
package FenneNor;

import ecml.BehavioralModel;
import ecml.ECMLModel;
import ecml.IllegalGrammarException;
import ecml.NodeConnection;
import ecml.Phase;
import ecml.PortConnection;
import ecml.StateFormula;
import ecml.StructuralModel;
import ecml.Variable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;

import org.antlr.runtime.CommonToken;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.CommonTreeNodeStream;
import org.antlr.runtime.tree.Tree;
import org.antlr.runtime.tree.TreeNodeStream;
import org.apache.log4j.Logger;

import parsers.ECMLFormulaParser;
import parsers.SxExpression;
import parsers.SxNegTree;

import ellara.SXEllara;
import ellara.SxBind;
import ellara.SxComponent;
import ellara.SxComponentBase;
import ellara.SxComponentNetwork;
import ellara.SxLocation;
import ellara.SxMap;
import ellara.SxParam;
import ellara.SxTransition;

/**
 * Besides the generated document, an instance keeps state across calls: phase-to-prog-location
 * names, an accumulating initial-condition string and the optional external invariant list, so one
 * instance per translation keeps these apart.
 */
public class Translator {
    /**
     * Used both as the id of the timer component base and as the id of its bind inside the root
     * network.
     */
    public static final String TIMER = "timer";
    private static Logger log = Logger.getLogger(Translator.class);

    /**
     * Upper bound of the timer's clock in its only location, giving the invariant "t<=30".
     */
    final static int MAXTIME = 30;
    /**
     * Name of the local clock parameter added to every automaton; pass locations hold it at e<=0
     * and every transition into a pass location resets it, so time cannot pass there.
     */
    final static String E_SX = "e";

    private StructuralModel csm_root = null;
    /**
     * Keyed by phase name, holding the names of that phase's prog locations; put replaces the
     * entry, so equal phase names in two behavioral models leave only the one generated last.
     */
    private Map<String, ArrayList<String>> neg_loc_names = new HashMap<>();
    /**
     * Never reset; each getInitialCondition call appends to what earlier calls built.
     */
    private String initialCondition = "";
    /**
     * Only replaced when translate receives a non-null list, so a later call with null keeps the
     * previous list.
     */
    private InvariantList invList = null;

    /**
     * Applies SxNegTree's refine_exp rule over and over, stopping as soon as the check_refine_exp
     * rule yields a tree for the current form, and returns that form. A null input, or a refine
     * step that yields null, gives null. Exceptions from the check are swallowed and count as
     * "needs more refining"; exceptions from refine_exp propagate to the caller.
     */
    public static Tree refine_expression(Tree condition) throws RecognitionException {
        Tree refined_tree = condition;
        if (refined_tree == null) {
            return null;
        }

        do {
            Tree check_tree = null;
            // A failure here is not an error: it only means the tree has not reached the accepted
            // form yet.
            try {
                CommonTreeNodeStream check_stream = new CommonTreeNodeStream(refined_tree);
                SxNegTree check_parser = new SxNegTree(check_stream);
                SxNegTree.check_refine_exp_return check_refine_exp_ret = check_parser
                        .check_refine_exp();
                check_tree = check_refine_exp_ret.getTree();
            } catch (Exception e) {
            }

            if (check_tree != null) {
                break;
            }

            // A fresh node stream and parser are built on each pass because the tree being walked
            // was replaced by the previous refinement.
            CommonTreeNodeStream refine_stream = new CommonTreeNodeStream(refined_tree);
            SxNegTree refine_parser = new SxNegTree(refine_stream);
            SxNegTree.refine_exp_return refine_exp_ret = refine_parser.refine_exp();
            refined_tree = refine_exp_ret.getTree();
        } while (refined_tree != null);

        // refine_exp may have returned null, which is handed on
        if (refined_tree != null)
            log.debug("finished refined tree " + refined_tree.toStringTree());
        return refined_tree;
    }

    /**
     * Rewrites csm_root in place and returns a new document whose root network, bound to the
     * timer, contains everything else. The model object passed in is changed by the passes below,
     * so callers cannot reuse it unmodified.
     */
    public SXEllara translate(StructuralModel csm_root, InvariantList invList) throws
            RecognitionException, IllegalGrammarException {


        this.csm_root = csm_root;

        SXEllara ex = new SXEllara();


        if (invList != null) {
            this.invList = invList;
        }
        // The passes run in this order on the same model before any automaton is built, because
        // generate_composed_network reads the model as these passes leave it.
        removeInfoSM rmSM = new removeInfoSM();
        // The value printed is whatever removeAll returns, reported as a count.
        System.out.println("remove InfoSM Count: " + rmSM.removeAll(csm_root));
        ConstantVarFlow cnstFlow = new ConstantVarFlow();
        cnstFlow.convertVarToNumber(csm_root);

        ConstantToDiscrete constodis = new ConstantToDiscrete();
        constodis.translate(csm_root);

        threeDVariableParser tdParser = new threeDVariableParser();
        tdParser.convertAll(csm_root);
        tdParser.removeAllOrigin();

        PhaseFormulaParser phasePar = new PhaseFormulaParser();
        phasePar.removeAllFullStop(csm_root);
        phasePar.removeAllExtFunctions(csm_root);

        // Builds the entire network hierarchy, recursing into structural children; this also fills
        // neg_loc_names.
        SxComponentNetwork root_component_network = generate_composed_network(ex, csm_root);

        // The timer automaton is a separate component base in the document, tied into the root
        // network by a bind with id "timer".
        SxComponentBase timing_automaton = create_timer_automaton(ex);
        ex.add(timing_automaton);

        SxBind bind = new SxBind(ex, root_component_network, timing_automaton, TIMER);

        // The root network owns a local controlled "t", mapped through the bind to the timer's
        // "t", whose flow t'==1 makes it advance with time.
        SxParam t_param = new SxParam(ex, "t", "real");
        t_param.setControlled(true);
        t_param.setLocal(true);
        root_component_network.add(t_param);

        SxMap t_map = new SxMap(ex, bind, t_param, "t");
        bind.add(t_map);

        root_component_network.add(bind);
        return ex;
    }

    /**
     * Returns the field itself, filled by generate_automata during translate; before translate it
     * is empty.
     */
    public Map<String, ArrayList<String>> get_neg_loc_names() {
        return neg_loc_names;
    }

    /**
     * Builds an initial-state formula for the direct behavioral children of csm only. Each child
     * contributes "<sm>_<bm>.e==0 &"; each variable without "__" gets either its entry from
     * defined_var_list with "=" doubled, or "==0"; names with "__" are collected once and set to 0
     * at the end; "t==0" closes it. Example: model "sys" with child "A" holding x and p__q,
     * defined ["x=5"], gives "sys_A.e==0 &x==5&p__q==0 &t==0".
     */
    public String get_variable_list(StructuralModel csm, ArrayList<String> defined_var_list) {
        String varInitials = "";
        ArrayList<String> portVars = new ArrayList<>();

        for (BehavioralModel bm : csm.get_bm_childrens()) {
            varInitials += csm.get_name() + "_" + bm.getName() + "." + "e==0 &";

            for (Variable var : bm.get_variables()) {
                // Names containing "__" are treated as shared port variables: each distinct name
                // is kept once, in first-seen order, however many behavioral models declare it.
                if (var.getName().contains("__")) {
                    if (portVars.size() < 1) {
                        portVars.add(var.getName());
                    } else {
                        boolean contains = false;
                        for (int i = 0; i < portVars.size(); i++) {
                            if (portVars.get(i).equals(var.getName())) {
                                contains = true;
                                break;
                            }
                        }
                        if (!contains) {
                            portVars.add(var.getName());
                        }
                    }
                } else {
                    boolean defined = false;
                    for (String def_var : defined_var_list) {
                        // Only the text before the first "=" is compared, so "x=5" matches
                        // variable x; the first matching entry wins.
                        String def_var_name = def_var.split("=")[0];
                        if (def_var_name.equals(var.getName())) {
                            // replace doubles every "=" in the entry, so "x=5" becomes the
                            // equality "x==5".
                            varInitials += (def_var).replace("=", "==") + "&";
                            defined = true;
                            break;
                        }
                    }
                    if (!defined)
                        varInitials += var.getName() + "==0" + " &";
                }
            }
        }

        for (String portvar : portVars) {
            varInitials += portvar + "==0" + " &";

        }

        // Ends with the timer clock so the string never ends in a dangling "&".
        varInitials += "t==0";
        return varInitials;
    }

    /**
     * Returns the zero-derivative flows for every variable that is either a non-constant STATE or
     * any OUT, joined by "\n & "; empty when none qualify. Example: x (analog state), c (constant
     * state), z (out) gives "x'== 0\n & z'== 0". Pass locations use this so these variables stay
     * fixed there.
     */
    private String generate_zero_flow_all(BehavioralModel cbm) {
        String generated = "";
        for (Variable var : cbm.get_variables()) {
            // A constant OUT variable is still included, since the OUT test is not combined with
            // the rate test.
            if ((!var.getRate().equals(Variable.RateClass.CONSTANT) && var.getPort().equals(Variable.PortClass.STATE)) || var.getPort().equals(Variable.PortClass.OUT)) {
                if (!generated.equals("")) {
                    generated += "\n & ";
                }

                generated += (var.getName() + "'== 0");
            }
        }
        return generated;
    }

    /**
     * Builds one component base for a behavioral model and adds it to the document. Per phase a
     * LocationGroup is filled in a set order: post condition first, then the pass location, then
     * prog locations, since generate_negative_locs needs both. Connection transitions and internal
     * transitions are generated only after all groups exist, because they look up groups of other
     * phases by phase ID.
     */
    private SxComponentBase generate_automata(SXEllara ex, BehavioralModel cbm) throws RecognitionException {
        log.debug("create automata");

        SxComponentBase componentBase = ex.newComponentBase();
        // Dots become underscores; getPhaseInitialCondition applies the same conversion, so
        // "loc(...)" names there match this id.
        String def_model_name = cbm.get_define_model_name();
        def_model_name = def_model_name.replaceAll("\\.", "_");

        componentBase.setId(def_model_name);
        ex.add(componentBase);

        List<SxParam> params = generate_param(cbm, ex, componentBase);
        for (SxParam param : params) {
            componentBase.add(param);
        }

        // Keyed by phase ID, the same IDs NodeConnection source and target carry; the TreeMap
        // makes iteration follow the IDs' string order.
        Map<String, LocationGroup> loc_group_list = new TreeMap<>();
        // Computed once per model and shared by every pass location of that model.
        String all_variable_flow = generate_zero_flow_all(cbm);

        for (Phase phase : cbm.getPhases()) {
            LocationGroup loc_group = new LocationGroup(phase);

            set_post_condition(loc_group, cbm);

            generate_asap_location(loc_group, cbm, componentBase, ex, all_variable_flow);
            Tree post_conditions = loc_group.get_asap_post_condition();

            // A phase without outgoing conditions gets only its pass location and no internal
            // transitions.
            if (post_conditions != null) {
                generate_negative_locs(loc_group, componentBase, ex, post_conditions, cbm);
            }

            System.out.println("generating prog location done for phase:" + phase.getName());

            for (SxLocation asap : loc_group.get_all_locations()) {
                // Only the initial phase's pass location becomes initial.
                if (asap.getName().equals(cbm.get_initial().initialPhase.getName() + "_pass")) {
                    asap.setInitial(true);
                }
            }

            loc_group_list.put(phase.getID(), loc_group);
        }

        ArrayList<SxTransition> transitions = new ArrayList<>();
        // A connection whose source or target ID has no group contributes nothing.
        for (NodeConnection conn : cbm.get_node_connections()) {
            transitions.addAll(generate_asap_transitions(cbm, conn, loc_group_list, ex, componentBase));
        }

        transitions.addAll(generate_internal_transitions(ex, componentBase, loc_group_list));

        for (SxTransition transition : transitions) {
            componentBase.add(transition);
        }

        // Recorded after all prog locations exist; a phase with none gets an empty list rather
        // than no entry.
        for (String key : loc_group_list.keySet()) {
            SxLocation[] neg_locs = loc_group_list.get(key).get_negated_locations();
            String phasename = loc_group_list.get(key).get_phase().getName();

            ArrayList<String> neg_names = new ArrayList<>();
            for (SxLocation negloc : neg_locs) {
                neg_names.add(negloc.getName());
            }

            neg_loc_names.put(phasename, neg_names);
        }

        componentBase.remove(componentBase.getSXLocation(1));

        return componentBase;
    }

    /**
     * Appends to the initialCondition field, so repeated calls carry text built earlier; the
     * recursion into children appends to it too. One trailing "&" is cut at each level.
     */
    public String getInitialCondition(StructuralModel csm) {

        for (BehavioralModel cbm : csm.get_bm_childrens()) {
            if (cbm.initial.getCondition() != null) {
                // Commas become conjunctions, so a condition "x=1,y=2" adds "x=1&y=2&".
                initialCondition += cbm.initial.getCondition().replace(",", "&") + "&";
            }
        }

        for (BehavioralModel cbm : csm.get_bm_childrens()) {
            // A model without an initial phase contributes "", which still appends a lone "&".
            initialCondition += getPhaseInitialCondition(cbm) + "&";
        }

        // the child appends to the same field and returns all of it
        for (StructuralModel csmchild : csm.get_sm_childrens()) {
            initialCondition = getInitialCondition(csmchild) + "&";
        }

        // Only one trailing "&" is removed at this level.
        if (initialCondition.endsWith("&")) {
            initialCondition = initialCondition.substring(0, initialCondition.length() - 1);
        }
        return initialCondition;
    }

    /**
     * Returns "loc(<id>) == <phase>_pass" for the model's initial phase, or "" when there is none.
     * Example: define name "plant.tank" with initial phase "Fill" gives "loc(plant_tank) ==
     * Fill_pass".
     */
    private String getPhaseInitialCondition(BehavioralModel cbm) {
        String initialCondition = "";
        Phase phase = cbm.initial.initialPhase;

        if (phase != null) {
            String defineName = cbm.get_define_model_name();
            String convName = defineName.replace('.', '_');

            initialCondition +=
                    "loc(" + convName + ") == " + phase.getName() + "_pass &";
        }

        if (initialCondition.endsWith("&")) {
            initialCondition = initialCondition.substring(0, initialCondition.length() - 1);
        }
        return initialCondition;
    }

    /**
     * Joins every condition tree of every outgoing connection of the phase into one OR tree and
     * stores it as the group's post condition; with no conditions nothing is stored and the group
     * keeps its earlier value. The first tree is deep-copied; later ones are appended to a copy of
     * an existing "||" root, or wrapped in a new one. Example: conditions a, b, c give a, then
     * ||(b, a), then ||(b, a, c).
     */
    private void set_post_condition(LocationGroup loc_grp, BehavioralModel cbm) throws RecognitionException {
        List<NodeConnection> conns = cbm.get_out_connections(loc_grp.get_phase().getID());
        log.debug("number of post connection : phase(" + loc_grp.get_phase().getID() + "," + conns.size() + ")");

        Tree condition_tree = null;
        for (NodeConnection conn : conns) {


            for (Tree tree : conn.get_cond_list()) {
                if (condition_tree == null) {
                    condition_tree = deep_duplicate(tree);
                    continue;
                }

                // Keeping a single flat "||" node lets generate_negative_locs treat each direct
                // child as one alternative.
                if (condition_tree.toString().equals("||")) {
                    Tree root_tree = deep_duplicate(condition_tree);
                    root_tree.addChild(tree);

                    condition_tree = root_tree;
                } else {
                    // The token type is ECMLFormulaParser.OR so generate_and_exp_list recognises
                    // this node when splitting.
                    Tree root_tree = new CommonTree(new CommonToken(ECMLFormulaParser.OR, "||"));
                    root_tree.addChild(tree);
                    root_tree.addChild(condition_tree);

                    condition_tree = root_tree;
                }
            }
        }

        if (condition_tree == null) {
            log.debug("post condition is null!");
        } else {
            loc_grp.set_asap_post_cond(condition_tree);
            log.debug("condition tree for set discrete condition : " + condition_tree.toStringTree());
        }
    }

    /**
     * For each prog location of each phase, adds an unguarded prog-to-pass transition that resets
     * e, and a pass-to-prog transition guarded by the precondition stored for that prog location
     * in generate_prog_loc.
     */
    private List<SxTransition> generate_internal_transitions(SXEllara spaceex, SxComponentBase component,
                                                             Map<String, LocationGroup> loc_group_table) throws RecognitionException {

        List<SxTransition> transition_list = new ArrayList<>();

        for (LocationGroup loc_grp : loc_group_table.values()) {
            SxLocation asap_location = loc_grp.get_asap_location();
            SxLocation[] negated_locations = loc_grp.get_negated_locations();

            String phase_name = loc_grp.get_phase().getName();

            for (SxLocation negation_loc : negated_locations) {
                SxTransition negation_to_asap = create_transition(spaceex, negation_loc, asap_location, null, "e:=0", phase_name + " : internal transition from prog to pass");
                transition_list.add(negation_to_asap);

                String cond_of_trans = loc_grp.get_precondition(negation_loc);
                SxTransition asap_to_negation = create_transition(spaceex, asap_location, negation_loc, cond_of_trans, null, phase_name + " : internal transition from pass to prog");
                transition_list.add(asap_to_negation);
            }
        }
        return transition_list;
    }

    /**
     * Null guard, assignment or note leaves that attribute unset; an empty string is still set.
     */
    private SxTransition create_transition(SXEllara ex, SxLocation src_loc, SxLocation tgt_loc, String guard, String assign,
                                           String text) {

        log.debug("create transition : src(" + src_loc.getName() + ")\ntarget(" + tgt_loc.getName() + ")" + "guard(" + guard + ")" + "assign(" + assign + ")");

        SxTransition transition = new SxTransition(ex, src_loc, tgt_loc);

        if (guard != null) {
            transition.setGuard(guard);
        }

        if (assign != null) {
            transition.setAssignment(assign);
        }

        if (text != null) {
            transition.setNote(text);
        }

        return transition;
    }

    /**
     * Renders a condition tree to text through SxExpression's cond_exp template.
     */
    private String get_condition_string(Tree cond_tree) throws RecognitionException {
        TreeNodeStream tns = new CommonTreeNodeStream(cond_tree);
        SxExpression expression = new SxExpression(tns);
        SxExpression.cond_exp_return cond_exp = expression.cond_exp();

        return cond_exp.st.toString();
    }

    /**
     * Creates the pass-to-pass transitions for one node connection: one per condition tree, all
     * sharing the same action, or one with an empty guard when the connection has no conditions.
     * Returns an empty list when either phase has no location group.
     */
    private List<SxTransition> generate_asap_transitions(BehavioralModel cbm, NodeConnection conn,
                                                         Map<String, LocationGroup> loc_group_table, SXEllara spaceEx,
                                                         SxComponent component) throws RecognitionException {

        List<SxTransition> transition_list = new ArrayList<>();
        ArrayList<Tree> and_exp_list = conn.get_cond_list();


        String phase_source_id = conn.getSource_id();
        String phase_target_id = conn.getTarget_id();

        log.debug("phase source id : " + phase_source_id);
        log.debug("phase target id : " + phase_target_id);

        LocationGroup source_loc_group = loc_group_table.get(phase_source_id);
        LocationGroup target_loc_group = loc_group_table.get(phase_target_id);

        if (source_loc_group == null) {
            log.debug("ID : " + phase_source_id + " is not exists.");
            return transition_list;
        }

        if (target_loc_group == null) {
            log.debug("ID : " + phase_target_id + " is not exists.");
            return transition_list;
        }

        SxLocation source_location = source_loc_group.get_asap_location();
        SxLocation target_location = target_loc_group.get_asap_location();

        // The action is built as: rendered assignment tree, then "e:=0", then Moore assignments of
        // the target phase; boolean literals are converted last.
        String action = "";
        if (conn.get_assign_tree() != null) {
            TreeNodeStream action_tree_stream = new CommonTreeNodeStream(conn.get_assign_tree());
            SxExpression action_tree_parser = new SxExpression(action_tree_stream);
            SxExpression.action_exps_return action_exp_ret = action_tree_parser.action_exps();

            action += action_exp_ret.st.toString();
        }
        // The separator is added only after a non-empty assignment, giving "e:=0" alone or e.g.
        // "x:=1\n &e:=0".
        if (!action.equals("")) {
            action += "\n &";
        }

        action += E_SX + ":=0";


        // Moore outputs of the target phase are taken from its first prog location only, and
        // assigned on entry; a target with no prog locations adds none.
        if (target_loc_group.get_negated_locations().length != 0) {
            SxLocation neg_0 = target_loc_group.get_negated_locations()[0];
            if (target_loc_group.get_moore_assign_list(neg_0) != null) {
                for (Tree mooretree : target_loc_group.get_moore_assign_list(neg_0)) {
                    TreeNodeStream tnstream = new CommonTreeNodeStream(mooretree);
                    SxExpression sx_expression = new SxExpression(tnstream);
                    SxExpression.state_model_return rets = sx_expression.state_model();
                    action += "\n &" + rets.st.toString();
                }
            }
        }

        action = convert_boolean(action);
        log.debug("generated action : " + action);

        String comment = source_loc_group.get_phase().getName() + " to " + target_loc_group.get_phase().getName() + " : " + "prog transition.";
        for (Tree and_exp_tree : and_exp_list) {
            String condition = "";
            // A condition whose node text is "true==true" yields an empty guard, so the transition
            // is unconditional.
            if (!and_exp_tree.toString().equals("true==true")) {
                TreeNodeStream tree_stream = new CommonTreeNodeStream(and_exp_tree);
                SxExpression cond_tree_parser = new SxExpression(tree_stream);
                SxExpression.cond_exp_return cond_exp_ret = cond_tree_parser.cond_exp();

                condition = cond_exp_ret.st.toString();
            }
            condition = convert_boolean(condition);
            SxTransition transition = create_transition(spaceEx, source_location, target_location, condition, action, comment);

            transition_list.add(transition);
        }

        // Without this, a connection lacking conditions would produce no transition at all.
        if (conn.get_cond_list().size() == 0) {
            String condition = "";
            SxTransition transition = create_transition(spaceEx, source_location, target_location, condition, action, comment);
            transition_list.add(transition);
        }

        return transition_list;
    }

    /**
     * Renames each variable listed as a key in convertedNames; a RecognitionException from setName
     * is printed and the remaining variables are still processed.
     */
    private void change_bm_var_names(BehavioralModel bm, Map<String, String> convertedNames) {
        for (Variable var : bm.get_variables()) {
            if (convertedNames.containsKey(var.getName())) {
                try {
                    var.setName(convertedNames.get(var.getName()));
                } catch (RecognitionException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * True for the comparison, assignment, arithmetic, conjunction, quote, space and newline
     * characters listed; any other character gives false.
     */
    private boolean is_exception_char(char ch) {
        if (ch == '>' || ch == '<' || ch == ' ' || ch == '=' || ch == ':' || ch == '+' || ch == '-'
                || ch == '*' || ch == '&' || ch == ':' || ch == '\'' || ch == '\n') {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds the network for one structural model and, recursively, for its structural children.
     * Order matters: parameters are created first so maps can refer to them; automata and child
     * networks are created and bound before node and event connections are mapped onto those
     * binds; unused parameters are pruned last, once all maps exist.
     */
    private SxComponentNetwork generate_composed_network(SXEllara ex, StructuralModel parent) throws
            RecognitionException, IllegalGrammarException {
        SxComponentNetwork parent_network = ex.newComponentNetwork();
        parent_network.setId(parent.get_name());
        ex.add(parent_network);


        ArrayList<EventConnection> eventConnections = new ArrayList<>();
        eventConnections.addAll(findEventConnections(parent));

        ArrayList<String> p_ex_vars = new ArrayList<>();
        for (Variable ex_var : parent.get_external_variable_list()) {
            p_ex_vars.add(ex_var.getName());
        }

        ArrayList<Variable> p_sm_variables = new ArrayList<>();
        p_sm_variables.addAll(parent.get_external_variable_list());
        p_sm_variables.addAll(parent.get_internal_variable_list());

        for (NodeConnection connection : parent.get_node_connections()) {
            String srcPortId = connection.getSource_id();
            String tarPortId = connection.getTarget_id();

            String srcName = "";
            String tarName = "";

            Variable srcVar = parent.get_connected_variable(srcPortId);
            Variable tarVar = parent.get_connected_variable(tarPortId);

            if (srcVar != null && tarVar != null) {
                String srcId = srcVar.getID();
                String tarId = tarVar.getID();
                for (Variable var : p_sm_variables) {
                    if (srcId.equals(var.getID())) {
                        srcName = var.getName();
                    }
                    if (tarId.equals(var.getID())) {
                        tarName = var.getName();
                    }
                }
            } else {
                System.out.println("srcVar==null || tarVar==null");
            }
        }


        // Every external and internal variable of the model becomes a real parameter of the
        // network; external ones are neither local nor controlled.
        ArrayList<Variable> sm_variables = new ArrayList<>();
        sm_variables.addAll(parent.get_external_variable_list());
        sm_variables.addAll(parent.get_internal_variable_list());
        for (Variable sm_var : sm_variables) {
            SxParam param = new SxParam(ex, sm_var.getName(), "real");

            if (parent.is_external(sm_var)) {
                param.setLocal(false);
                param.setControlled(false);
            } else {
                param.setControlled(true);

                // In a nested model an internal variable becomes local only when some node
                // connection joins it to another non-external variable; the first such connection
                // decides. In the root model it is always non-local; otherwise setLocal is not
                // called here.
                if (parent.get_parent() != null) {
                    for (NodeConnection conn : parent.get_node_connections()) {
                        Variable srcVar = parent.get_connected_variable(conn.getSource_id());
                        Variable tarVar = parent.get_connected_variable(conn.getTarget_id());
                        // an end tied to no variable ties the parameter to nothing
                        if (srcVar == null || tarVar == null)
                            continue;

                        if (srcVar.getID().equals(sm_var.getID())) {
                            if (!parent.is_external(tarVar)) {
                                param.setLocal(true);
                                break;
                            }
                        } else if (tarVar.getID().equals(sm_var.getID())) {
                            if (!parent.is_external(srcVar)) {
                                param.setLocal(true);
                                break;
                            }
                        }

                    }
                } else {
                    param.setLocal(false);
                }
            }

            parent_network.add(param);
        }

        Map<ECMLModel, SxBind> bind_map = new HashMap<>();
        Map<ECMLModel, SxComponent> comp_map = new HashMap<>();

        for (BehavioralModel bm : parent.get_bm_childrens()) {
            SxComponentBase automata_from_bm = generate_automata(ex, bm);
            System.out.println("converting names done");

            // Event handling runs before parallel-assignment splitting, so the reset transitions
            // it adds are split as well when needed.
            automata_from_bm = handleEventConnections(ex, parent.get_name(), eventConnections, automata_from_bm);

            automata_from_bm = handleParallelAssignment(ex, automata_from_bm);

            // The bind takes the automaton's id, and is recorded against the behavioral model so
            // later connection loops can find it.
            SxBind bind_model = new SxBind(ex, parent_network, automata_from_bm, automata_from_bm.getId());
            parent_network.add(bind_model);
            bind_map.put(bm, bind_model);
            comp_map.put(bm, automata_from_bm);

            // Constant variables are not linked to a network parameter; instead a value map fixes
            // the automaton's parameter to the variable's initial value, as text.
            for (Variable variable : bm.get_variables()) {
                if (variable.getRate().equals(Variable.RateClass.CONSTANT)) {
                    SxParam param = automata_from_bm.getParam(variable.getName());
                    String init_value = variable.getInitialValue().toString();
                    SxMap map = new SxMap(ex, bind_model, param);
                    map.setIsASymbolMap(false);
                    map.setValue(init_value);
                    bind_model.add(map);

                }
            }
        }

        if (parent.get_parent() != null) {
            List<SxParam> params = generate_param(parent, ex);
            for (SxParam param : params) {
                parent_network.add(param);
            }
        }

        // Each event connection's sync label becomes a local label parameter of this network.
        for (EventConnection conn : eventConnections) {
            SxParam param = new SxParam(ex, conn.syncLabel, "label");
            param.setLocal(true);
            parent_network.add(param);
        }

        // Child networks are bound and registered in the same maps as automata, so node and event
        // connections below can target either kind.
        for (StructuralModel sm : parent.get_sm_childrens()) {
            SxComponentNetwork network_from_sm = generate_composed_network(ex, sm);
            SxBind bind_model = new SxBind(ex, parent_network, network_from_sm, network_from_sm.getId());
            parent_network.add(bind_model);
            bind_map.put(sm, bind_model);
            comp_map.put(sm, network_from_sm);
        }


        // For each node connection with variables at both ends, adds a map on the bind of every
        // child that contains one of the two variables.
        for (NodeConnection conn : parent.get_node_connections()) {
            String source_id = conn.getSource_id();
            String target_id = conn.getTarget_id();

            Variable source_var = parent.get_connected_variable(source_id);
            Variable target_var = parent.get_connected_variable(target_id);

            // an end tied to no variable gives nothing to map
            if (source_var == null || target_var == null)
                continue;

            Variable external_var = null;
            Variable internal_var = null;

            // The source counts as external only if the model marks it so; otherwise the target is
            // taken as the external end, whatever its own marking.
            if (parent.is_external(source_var)) {
                external_var = source_var;
                internal_var = target_var;
            } else {
                external_var = target_var;
                internal_var = source_var;
            }

            String internal_var_name = internal_var.getName();
            String external_var_name = external_var.getName();
            SxParam param = null;
            SxMap map = null;
            SxBind bind_model = null;
            SxComponent comp = null;

            for (Map.Entry<ECMLModel, SxComponent> entry : comp_map.entrySet()) {
                ECMLModel model = entry.getKey();
                // A child owning the internal variable maps the network parameter of that
                // variable's name under internal_var_name.
                if (model.contains(internal_var.getID())) {
                    comp = entry.getValue();
                    bind_model = bind_map.get(model);
                    param = parent_network.getParam(internal_var_name);
                    map = new SxMap(ex, bind_model, param, internal_var_name);
                    bind_model.add(map);
                } else if (model.contains(external_var.getID())) {
                    comp = entry.getValue();
                    bind_model = bind_map.get(model);
                    param = parent_network.getParam(external_var_name);
                    map = new SxMap(ex, bind_model, param, internal_var_name);
                    bind_model.add(map);
                }
            }
        }

        // Every child whose full name equals the connection's source or target behavioral model
        // name gets a map of the sync label to its own label parameter.
        for (EventConnection conn : eventConnections) {
            SxMap map = null;
            SxBind bind_model = null;
            SxParam param = null;
            SxComponent comp = null;

            for (Map.Entry<ECMLModel, SxComponent> entry : comp_map.entrySet()) {
                ECMLModel model = entry.getKey();

                if (model.get_full_name().equals(conn.sourceBM) || model.get_full_name().equals(conn.targetBM)) {
                    comp = entry.getValue();
                    bind_model = bind_map.get(model);
                    param = comp.getParam(conn.syncLabel);

                    map = new SxMap(ex, bind_model, param, conn.syncLabel);
                    bind_model.add(map);
                }
            }
        }


        // A parameter survives only if some bind's map, in any child, has a link value equal to
        // its name; removal waits until the scan is finished.
        ArrayList<SxParam> delparamlist = new ArrayList<>();
        for (SxParam sm_param : parent_network.getParams()) {
            String sm_param_name = sm_param.getElement().getAttribute("name").getValue();
            boolean del_sm_param_flag = true;

            for (Map.Entry<ECMLModel, SxComponent> entry : comp_map.entrySet()) {
                ECMLModel model = entry.getKey();
                SxBind bind_model = bind_map.get(model);

                for (Object tempkey : bind_model.getMaps().keySet()) {
                    String linkvalue = bind_model.getMaps().get(tempkey).getLinkValue();

                    if (linkvalue.equals(sm_param_name)) {
                        del_sm_param_flag = false;
                    }
                }
            }
            if (del_sm_param_flag) {
                delparamlist.add(sm_param);
            }
        }

        // Label parameters are never removed, even when no map links them.
        for (SxParam delparam : delparamlist) {
            if (!(delparam.getType().equals("label"))) {
                parent_network.remove(delparam);
            }
        }

        return parent_network;
    }

    /**
     * Returns the clock "e" (local, controlled, any dynamics) followed by one real parameter per
     * variable. Rate sets dynamics ("const" for constants, which are also made non-local); port
     * then sets visibility: IN is non-local and uncontrolled, OUT non-local and controlled,
     * non-constant STATE local. Example: a constant STATE variable ends up controlled, "const" and
     * non-local.
     */
    private List<SxParam> generate_param(BehavioralModel cbm, SXEllara ex, SxComponentBase cbase) {
        List<SxParam> param_list = new ArrayList<>();

        log.debug("implementation for prog");
        SxParam time_param = new SxParam(ex, E_SX, "real");
        time_param.setControlled(true);
        time_param.setDynamics("any");
        time_param.setLocal(true);

        param_list.add(time_param);

        log.debug("variables are from ECML model");
        for (Variable var : cbm.get_variables()) {
            String name = var.getName();
            SxParam param = new SxParam(ex, name, "real");
            param.setControlled(true);
            switch (var.getRate()) {
                case DISCRETE:
                case EVENT:
                case ANALOG:
                    param.setDynamics("any");
                    break;
                case CONSTANT:
                    param.setDynamics("const");
                    param.setLocal(false);
                    break;
                default:
                    break;
            }

            // Port handling runs after rate handling, so for IN and OUT its settings win over the
            // rate's.
            switch (var.getPort()) {
                case IN:
                    param.setLocal(false);
                    param.setControlled(false);
                    break;
                case OUT:
                    param.setLocal(false);
                    param.setControlled(true);
                    break;
                case STATE:
                    if (!var.getRate().equals(Variable.RateClass.CONSTANT)) {
                        param.setLocal(true);
                    }

                    break;
                default:
                    break;
            }

            param_list.add(param);
        }

        return param_list;
    }

    private List<SxParam> generate_param(StructuralModel sm, SXEllara ex) {
        List<SxParam> param_list = new ArrayList<>();
        for (Variable var : sm.get_external_variable_list()) {
            String name = var.getName();
            SxParam param = new SxParam(ex, name, "real");
            param.setControlled(true);
            switch (var.getRate()) {
                case DISCRETE:
                case EVENT:
                case ANALOG:
                    param.setDynamics("any");
                    break;
                case CONSTANT:
                    param.setDynamics("const");
                    param.setLocal(false);
                    break;
                default:
                    break;
            }

            switch (var.getPort()) {
                case IN:
                    param.setLocal(false);
                    param.setControlled(false);
                    break;
                case OUT:
                    param.setLocal(false);
                    param.setControlled(true);
                    break;
                case STATE:
                    if (!var.getRate().equals(Variable.RateClass.CONSTANT)) {
                        param.setLocal(true);
                    }
                    break;
                default:
                    break;
            }
        }

        return param_list;
    }

    /**
     * Builds the "timer" component base: a non-local controlled "t" and one location "increase"
     * with t'==1 and t<=30. With t starting at 0 via get_variable_list, t can only reach 30.
     */
    private SxComponentBase create_timer_automaton(SXEllara ex) {
        String T_SX = "t";
        log.debug("create timing_automaton");
        SxComponentBase base = ex.newComponentBase();
        base.setId(TIMER);
        log.debug("parameter add");
        SxParam param = new SxParam(ex, T_SX, "real");
        param.setControlled(true);
        param.setLocal(false);
        base.add(param);

        log.debug("location add");
        SxLocation loc = new SxLocation(ex, base.genNewLocationId(), base);
        loc.setId(base.genNewLocationId());
        loc.setName("increase");
        loc.setInvariant(T_SX + "<=" + MAXTIME);
        loc.setFlow(T_SX + "'==" + 1);
        base.add(loc);

        base.remove(base.getSXLocation(1));

        return base;
    }

    /**
     * Turns one post condition into invariant strings. The tree goes through SxNegTree's neg_cond
     * rule, then refine_expression, then is split into its non-OR alternatives; each alternative
     * passes through the inv_of_neg rule and cond_exp rendering. Duplicates are dropped, order
     * follows generate_and_exp_list.
     */
    private ArrayList<String> getNegInvariant(SxComponentBase component, SXEllara spaceex,
                                              Tree post_condition) throws RecognitionException {
        ArrayList<String> invariants = new ArrayList<>();

        CommonTreeNodeStream negation_stream = new CommonTreeNodeStream(post_condition);

        SxNegTree neg_tree_parser = new SxNegTree(negation_stream);

        SxNegTree.neg_cond_return neg_condition = neg_tree_parser.neg_cond();
        CommonTree negated_tree = neg_condition.getTree();

        if (negated_tree != null)
            log.debug("negated tree : " + negated_tree.toStringTree());

        CommonTree refined_negated_tree = (CommonTree) refine_expression(negated_tree);
        Tree[] and_exp_list = generate_and_exp_list(refined_negated_tree);

        for (int i = 0; i < and_exp_list.length; i++) {
            Tree neg_cond_tree = and_exp_list[i];

            TreeNodeStream post_tree_node_stream = new CommonTreeNodeStream(neg_cond_tree);
            SxNegTree tree_parser = new SxNegTree(post_tree_node_stream);

            String inv_string = "";
            SxNegTree.inv_of_neg_return inv_of_neg_ret = tree_parser.inv_of_neg();
            Tree inv_tree = inv_of_neg_ret.getTree();

            // When inv_of_neg yields null the entry is "", which is still added once.
            if (inv_tree != null) {
                inv_string = get_condition_string(inv_tree);
                log.debug("translation invariant string : " + inv_string);
            }

            inv_string = convert_boolean(inv_string);
            if (!invariants.contains(inv_string)) {
                invariants.add(inv_string);
            }
        }

        return invariants;
    }

    /**
     * Returns the entries of tempInvs not yet in invariants, or all of tempInvs when invariants is
     * empty. Because tempInvs keeps growing across calls in generate_negative_locs, earlier
     * entries are filtered here and invariants stays free of duplicates.
     */
    private ArrayList<String> getNegInvariants(ArrayList<String> invariants, ArrayList<String> tempInvs) {
        ArrayList<String> addList = new ArrayList<>();

        if (invariants.size() > 0) {
            for (String tempInv : tempInvs) {
                if (!invariants.contains(tempInv)) {
                    addList.add(tempInv);
                }
            }
        } else {
            addList.addAll(tempInvs);
        }
        return addList;
    }

    /**
     * Derives up to two prog locations for a phase from its post condition. Invariants are
     * gathered per OR alternative and any that equal an alternative's own "left op right" text are
     * dropped. Strict bounds on analog variables are relaxed in the invariants but kept strict in
     * the preconditions. Variables bounded more than once are split between two invariant sets;
     * singly-bounded ones go into both.
     */
    private void generate_negative_locs(LocationGroup loc_grp, SxComponentBase component, SXEllara spaceex,
                                        Tree post_conditions, BehavioralModel cbm) throws RecognitionException {
        if (post_conditions == null) {
            log.debug("post_conditions is null");
            return;
        }

        log.debug("generate negative location from" + post_conditions.toStringTree());

        // conditions holds each alternative's text as "left op right", matching the spacing of the
        // rendered invariants it is compared against.
        ArrayList<String> conditions = new ArrayList<>();
        ArrayList<String> invariants = new ArrayList<>();

        ArrayList<String> tempInvs = new ArrayList<>();

        // For an "||" post condition each binary child's "left op right" text is kept to be
        // dropped from the invariants further down; the "true==true" of an unguarded connection
        // has no children and negates to no invariant, so it is passed over.
        if (post_conditions.toString().equals("||")) {
            for (int i = 0; i < post_conditions.getChildCount(); i++) {
                Tree post_condition = post_conditions.getChild(i);
                if (post_condition.getChildCount() < 2)
                    continue;

                String cond = post_condition.getChild(0).toStringTree()
                        + " " + post_condition.toString()
                        + " " + post_condition.getChild(1).toStringTree();

                conditions.add(cond);
                tempInvs.addAll(getNegInvariant(component, spaceex, post_condition));
                invariants.addAll(getNegInvariants(invariants, tempInvs));
            }
        } else {
            tempInvs.addAll(getNegInvariant(component, spaceex, post_conditions));
            invariants.addAll(getNegInvariants(invariants, tempInvs));
        }

        // Checked before the removal step below, so if that step empties the list, Inv1 and Inv2
        // both stay "" and one prog location with an empty invariant is made.
        if (invariants.size() < 1) {
            return;
        }

        for (String condition : conditions) {
            if (invariants.contains(condition)) {
                invariants.remove(condition);
            }
        }

        // Taken before relaxing, so preconditions keep the original operators: for an analog x, "x
        // > 5" stays the guard while "x >= 5" becomes the invariant.
        ArrayList<String> precondlist = new ArrayList<>();

        precondlist.addAll(invariants);

        // Every invariant must start with a variable name followed by a space; that first token is
        // looked up in the model.
        for (int i = 0; i < invariants.size(); i++) {
            String varName = invariants.get(i).split(" ")[0];

            Variable var = cbm.get_variable_by_name(varName);

            // replace changes every occurrence, so "x > 5" becomes "x >= 5" and "x < 1" becomes "x
            // <= 1"; invariants that already hold ">=" or "<=" are left alone.
            if (var.getRate().equals(Variable.RateClass.ANALOG)) {
                if (invariants.get(i).contains(">") && !invariants.get(i).contains(">=")) {
                    String modInv = invariants.get(i).replace(">", ">=");
                    invariants.set(i, modInv);

                } else if (invariants.get(i).contains("<") && !invariants.get(i).contains("<=")) {
                    String modInv = invariants.get(i).replace("<", "<=");
                    invariants.set(i, modInv);

                }
            }
        }

        String Inv1 = "";
        String Inv2 = "";

        String Con1 = "";
        String Con2 = "";

        ArrayList<String> commonInvs = new ArrayList<>();
        ArrayList<String> commonCond = new ArrayList<>();

        ArrayList<String> individualVars = new ArrayList<>();
        ArrayList<String> varList = new ArrayList<>();

        for (String inv : invariants) {
            String varName = inv.split(" ")[0];

            if (varList.size() < 1) {
                varList.add(varName);
            } else {
                if (!varList.contains(varName)) {
                    varList.add(varName);
                }
            }
        }

        // A variable counts as split only when two or more invariants start with it; all others
        // are common to both sets.
        for (String var : varList) {
            int varCnt = 0;
            for (String inv : invariants) {
                String invVar = inv.split(" ")[0];

                if (invVar.equals(var)) {
                    varCnt += 1;
                }
            }

            if (varCnt > 1) {
                individualVars.add(var);
            }
        }

        // A split variable's first bound goes to Inv1 and its second to Inv2; any third bound fits
        // neither test and is dropped. Its precondition follows into Con1 or Con2. Example: analog
        // x with "x > 5" and "x < 1", plus "y <= 2": Inv1 = "x >= 5\n&y <= 2", Con1 = "x > 5\n&y
        // <= 2", Inv2 = "x <= 1\n&y <= 2", Con2 = "x < 1\n&y <= 2".
        for (int i = 0; i < invariants.size(); i++) {
            String varName = invariants.get(i).split(" ")[0];

            if (individualVars.contains(varName)) {
                // Each bound starts "name " after "\n&", so a name is matched whole, not as part of
                // a longer one.
                if (!("\n&" + Inv1).contains("\n&" + varName + " ")) {
                    if (Inv1.equals("")) {
                        Inv1 = invariants.get(i);
                        Con1 = precondlist.get(i);
                    } else {
                        Inv1 = Inv1 + "\n&" + invariants.get(i);
                        Con1 = Con1 + "\n&" + precondlist.get(i);
                    }
                } else if (!("\n&" + Inv2).contains("\n&" + varName + " ")) {
                    if (Inv2.equals("")) {
                        Inv2 = invariants.get(i);
                        Con2 = precondlist.get(i);
                    } else {
                        Inv2 = Inv2 + "\n&" + invariants.get(i);
                        Con2 = Con2 + "\n&" + precondlist.get(i);
                    }
                }
            } else {
                commonInvs.add(invariants.get(i));
                commonCond.add(precondlist.get(i));
            }
        }

        // Common bounds are appended after the split ones, so both sets carry them.
        for (String common : commonInvs) {
            if (Inv1.equals("")) {
                Inv1 = common;
            } else {
                Inv1 = Inv1 + "\n&" + common;
            }

            if (Inv2.equals("")) {
                Inv2 = common;
            } else {
                Inv2 = Inv2 + "\n&" + common;
            }
        }

        for (String common : commonCond) {
            if (Con1.equals("")) {
                Con1 = common;
            } else {
                Con1 = Con1 + "\n&" + common;
            }

            if (Con2.equals("")) {
                Con2 = common;
            } else {
                Con2 = Con2 + "\n&" + common;
            }
        }

        // The sets are equal when no variable was split, and then a single "_prog0" location is
        // made; otherwise "_prog0" and "_prog1".
        if (Inv1.equals(Inv2)) {
            generate_prog_loc(spaceex, component, loc_grp, cbm, Inv1, Con1, "0");
        } else {
            generate_prog_loc(spaceex, component, loc_grp, cbm, Inv1, Con1, "0");
            generate_prog_loc(spaceex, component, loc_grp, cbm, Inv2, Con2, "1");

        }
    }

    /**
     * Creates a prog location named "<phase>_prog<num>" with the given invariant, builds its flow,
     * extends its invariant, and registers it in the group with precond, which later guards the
     * pass-to-prog transition.
     */
    private void generate_prog_loc(SXEllara spaceex, SxComponentBase component, LocationGroup loc_grp, BehavioralModel cbm, String invariant, String precond, String num)
            throws RecognitionException {

        SxLocation progLoc = null;

        progLoc = new SxLocation(spaceex, component.genNewLocationId(), component);
        progLoc.setName(loc_grp.get_phase().getName() + "_prog" + num);

        progLoc.setInvariant(invariant);
        component.add(progLoc);

        log.debug("set invariant :" + invariant);

        // set_flow must run first: besides the flow it records the phase's non-flow formulas as
        // Moore assignments of this location, which the next lines read.
        ArrayList<String> set_vars = set_flow(loc_grp, progLoc, loc_grp.get_phase());
        int flow_exp_cnt = loc_grp.get_moore_assign_list(progLoc).length;

        if (flow_exp_cnt > 0) {
            set_vars.addAll(set_flow_moore(loc_grp, progLoc));
        }

        // Any controlled parameter other than e that no flow or Moore output sets is held
        // constant. Example: controlled e, x, y with only x set appends "\n &y'== 0".
        String flow = progLoc.getFlow();
        for (SxParam param : component.getParams()) {
            if (param.isControlled() && !param.getName().equals(E_SX)) {

                boolean assigned = false;
                for (String var_name : set_vars) {
                    if (param.getName().equals(var_name)) {
                        assigned = true;
                        break;
                    }
                }

                if (!assigned) {
                    if (!flow.equals("")) {
                        flow = flow + "\n &";
                    }

                    flow = flow + param.getName() + "'== 0";
                }
            }
        }
        progLoc.setFlow(flow);


        // the bound copied last is carried over only within this location
        String additional_inv_moore = "";
        // For each Moore assignment, the text before the first "=" of its tree string names the
        // output and the text after it the local variable; every invariant bound "local op value"
        // is repeated as "output op value".
        for (Tree moore_assign : loc_grp.get_moore_assign_list(progLoc)) {
            String moore_def = moore_assign.toStringTree();
            String moore_added_inv = progLoc.getInvariant();

            String outVar = moore_def.split("=")[0].trim();
            String locVar = moore_def.split("=")[1].trim();

            String[] invariants = moore_added_inv.split("&");
            for (String invar : invariants) {
                String[] inv_children = invar.split(" ");

                if (inv_children[0].equals(locVar)) {
                    String added_inv = outVar;
                    added_inv += " " + inv_children[1] + " " + inv_children[2];

                    moore_added_inv += "\n & " + added_inv;
                    progLoc.setInvariant(moore_added_inv);
                    additional_inv_moore = "\n & " + added_inv;
                } else {
                    if (!additional_inv_moore.equals("")) {
                        progLoc.setInvariant(moore_added_inv + additional_inv_moore);
                    }
                }
            }
        }

        // invariants of the ext-inv file for this phase
        if (invList != null) {
            for (Invariants ext : invList.getInvList()) {
                if (ext.getModel().equals(cbm.getName()) && ext.getPhase().equals(loc_grp.get_phase().getName())) {
                    // Extra invariants apply when both the model name and phase name match,
                    // appended with "\n & ".
                    progLoc.setInvariant(progLoc.getInvariant() + "\n & " + ext.getInvariant());
                }
            }
        }

        // Registration makes the location visible to generate_internal_transitions,
        // generate_asap_transitions and neg_loc_names.
        loc_grp.add_negated_location(progLoc);

        loc_grp.set_precondition(progLoc, precond);
    }

    /**
     * Builds the flow of a location from the phase's state formulas and returns the names of the
     * variables it gives flows to. Flow formulas are rendered through SxExpression and joined with
     * " &"; other formulas are stored as Moore assignments for this location. The location's flow
     * is overwritten, not extended.
     */
    private ArrayList<String> set_flow(LocationGroup loc_group, SxLocation location, Phase phase) throws RecognitionException {
        String flow = "";
        StateFormula[] formulas = phase.get_formulas();
        ArrayList<String> flow_variables = new ArrayList<>();

        for (int i = 0; i < formulas.length; i++) {
            String varflow = "";
            // Each formula's name must contain "="; the trimmed text after the first one is the
            // right-hand side, e.g. "3" from "x' = 3".
            varflow = formulas[i].getName().split("=")[1].trim();

            ECMLFormulaParser.state_model_return state_model_ret = formulas[i].get_formula_return();
            Tree state_model_tree = state_model_ret.getTree();
            log.debug("flow tree status : " + state_model_tree.toStringTree());

            if (state_model_ret.is_flow) {
                TreeNodeStream tnstream = new CommonTreeNodeStream(state_model_tree);
                SxExpression sx_expression = new SxExpression(tnstream);
                SxExpression.state_model_return rets = sx_expression.state_model();
                String retsString = rets.st.toString();

                // A rendering that ends in "=" lacks its right-hand side, so it is completed from
                // the name: "x'==" becomes "x'==3".
                if (retsString.trim().endsWith("=")) {

                    retsString += varflow;
                }
                if (!flow.equals("")) {
                    flow = flow + " &";
                }
                flow = flow + retsString;
                // The name is taken from the rendering before completion, as the text before
                // "'==", e.g. "x".
                flow_variables.add(rets.st.toString().split("'==")[0]);
            } else {
                loc_group.add_moore_assign(location, state_model_tree);
            }
        }

        location.setFlow(flow);

        return flow_variables;
    }

    /**
     * For each Moore assignment whose location already has a flow, finds the first flow conjunct
     * containing the text of the assignment's third child and appends "\n&<out>'==<var>'", so the
     * output changes at the same rate. Example: flow "x'==3" with children (y, _, x) adds
     * "\n&y'==x'".
     */
    private ArrayList<String> set_flow_moore(LocationGroup loc_group, SxLocation location) {
        String flow = location.getFlow();
        ArrayList<String> assigned = new ArrayList<String>();

        for (Tree assign : loc_group.get_moore_assign_list(location)) {
            if (!flow.equals("")) {
                String outputflow = "&" + assign.getChild(0) + "'==";
                String[] flows = null;
                flows = flow.split("&");

                // The output is reported as assigned even when no conjunct matches, so
                // generate_prog_loc gives it no zero flow either.
                assigned.add(assign.getChild(0).toString());
                for (int i = 0; i < flows.length; i++) {
                    if (flows[i].contains(assign.getChild(2).toString())) {

                        String foundflow = flows[i].split("'==")[0] + "'";
                        outputflow += foundflow;

                        flow += "\n" + outputflow;
                        location.setFlow(flow);
                        break;
                    }
                }
            }
        }

        return assigned;
    }

    /**
     * Collects one EventConnection per port connection whose source variable has EVENT rate and
     * whose target variable belongs to a direct behavioral child. The target variable is the one
     * behind the last node connection leaving the same port; each behavioral model side is the
     * last child declaring a variable of that name.
     */
    private ArrayList<EventConnection> findEventConnections(StructuralModel sm) {

        ArrayList<EventConnection> eventConnections = new ArrayList<>();

        for (PortConnection portconnection : sm.get_port_connections()) {
            String sourcePortId = portconnection.getSource_id();
            if (sm.get_connected_variable(sourcePortId).getRate().equals(Variable.RateClass.EVENT)) {
                String sourceVarName = sm.get_connected_variable(sourcePortId).getName();
                String targetVarName = "";

                for (NodeConnection nodeconnection : sm.get_node_connections()) {
                    String targetPortId = "";
                    if (nodeconnection.getSource_id().equals(sourcePortId)) {
                        targetPortId = nodeconnection.getTarget_id();
                        targetVarName = sm.get_connected_variable(targetPortId).getName();
                    }
                }

                EventConnection conn = new EventConnection();
                conn.sourceVar = sourceVarName;
                conn.targetVar = targetVarName;

                for (BehavioralModel bm : sm.get_bm_childrens()) {

                    if (bm.get_variable_by_name(sourceVarName) != null) {
                        conn.sourceBM = bm.getName();
                    }
                    if (bm.get_variable_by_name(targetVarName) != null) {
                        conn.targetBM = bm.getName();
                    }
                }

                // Connections whose target variable is found in no behavioral child are dropped.
                if (!conn.targetBM.equals("")) {
                    conn.setSyncLabel();
                    eventConnections.add(conn);
                }
            }
        }
        System.out.println("found all event connections");
        return eventConnections;
    }

    /**
     * Rewrites one automaton for every event connection it takes part in, matched by its id
     * attribute against "<sm>_<bm>". On the source side, each transition whose assignment mentions
     * the source variable is routed through a new zero-time location, and the leg out of it
     * carries the sync label. On the target side, pass-to-pass transitions whose guard mentions
     * the target variable are labelled.
     */
    private SxComponentBase handleEventConnections(SXEllara ex, String sm_name, ArrayList<EventConnection> connections,
                                                   SxComponentBase bmautomata) {

        for (EventConnection connection : connections) {
            String sourceBmAutomata = sm_name + "_" + connection.sourceBM;
            String targetBmAutomata = sm_name + "_" + connection.targetBM;
            String syncLabel = connection.syncLabel;

            SxParam syncParam = new SxParam(ex, syncLabel, "label");
            syncParam.setLocal(false);

            if (sourceBmAutomata.equals(bmautomata.getElement().getAttributeValue("id"))) {
                bmautomata.add(syncParam);

                int resetNum = 0;
                String passFlow = "";
                ArrayList<SxTransition> removelist = new ArrayList<>();
                ArrayList<SxTransition> addlist = new ArrayList<>();

                // The new reset locations copy the flow of the first location found whose name
                // contains "_pass", so they hold variables the same way pass locations do.
                for (SxLocation loc : bmautomata.getLocations()) {
                    if (loc.getName().contains("_pass")) {
                        passFlow = loc.getFlow();
                        break;
                    }
                }

                for (SxTransition tran : bmautomata.getTransitions()) {
                    String assignment = tran.getAssignment();
                    if (assignment.contains(connection.sourceVar)) {

                        // Names count up per connection, e.g. "ev__in_pass0", "ev__in_pass1".
                        String resetLocName = connection.sourceVar + "__" + connection.targetVar + "_pass" + resetNum;
                        SxLocation resetLocation = new SxLocation(ex, bmautomata.genNewLocationId(), bmautomata);

                        resetLocation.setName(resetLocName);
                        resetLocation.setInvariant(E_SX + "<=0");

                        resetLocation.setFlow(passFlow);
                        bmautomata.add(resetLocation);

                        SxLocation sourceLoc = tran.getSXSource();
                        SxLocation targetLoc = tran.getSXTarget();

                        String comment = sourceLoc.getName() + " to " + resetLocation.getName() +
                                " : " + "pass transition.";
                        // The first leg keeps the original guard and assignment, so the source
                        // variable is set before the synchronised step.
                        SxTransition modified = create_transition(ex, sourceLoc, resetLocation, tran.getGuard(), tran.getAssignment(), comment);

                        addlist.add(modified);

                        comment = resetLocation.getName() + " to " + targetLoc.getName() + " : " + "pass transition.";
                        // The second leg clears the source variable and the clock while
                        // synchronising, so the event value exists only for that one step.
                        String resetAssignment = connection.sourceVar + " := 0 &\n e:=0";
                        SxTransition resetTransition = create_transition(ex, resetLocation, targetLoc,
                                "", resetAssignment, comment);

                        resetTransition.setLabel(syncLabel);
                        addlist.add(resetTransition);

                        removelist.add(tran);

                        resetNum++;
                    }
                }

                // Changes are applied after the loop so the transition list is not altered while
                // being walked.
                for (SxTransition at : addlist) {
                    bmautomata.add(at);
                }
                for (SxTransition rt : removelist) {
                    bmautomata.remove(rt);
                }

            } else if (targetBmAutomata.equals(bmautomata.getElement().getAttributeValue("id"))) {
                bmautomata.add(syncParam);

                for (SxTransition tran : bmautomata.getTransitions()) {
                    if (tran.getGuard().contains(connection.targetVar)
                            && tran.getSXTarget().getName().contains("_pass")
                            && tran.getSXSource().getName().contains("_pass")) {
                        tran.setLabel(syncLabel);
                    }
                }
            }
        }

        return bmautomata;
    }

    /**
     * Splits transitions whose assignment both writes a parameter and reads it in another
     * assignment. The reading assignment is moved onto a second step through a new location, so it
     * sees the value written in the first step. Example for y: "x := y + 1\n&y := 2\n&e:=0"
     * becomes source to "x_pass0" with "y := 2\n&e:=0", then "x_pass0" to target with "x := y +
     * 1\n&e:=0".
     */
    public SxComponentBase handleParallelAssignment(SXEllara ex, SxComponentBase bmautomata) {
        ArrayList<SxTransition> addList = new ArrayList<>();
        ArrayList<SxTransition> removeList = new ArrayList<>();

        for (SxParam param : bmautomata.getParams()) {
            int cnt = 0;

            for (SxTransition tran : bmautomata.getTransitions()) {
                if (!param.getName().equals(E_SX)) {
                    // Splitting on newline or "&" leaves empty pieces between "\n&" pairs; those
                    // are dropped further down.
                    String[] ori_assignment = tran.getAssignment().split("\n|&");

                    int paramCnt = 0;

                    for (String ori : ori_assignment) {
                        if (ori.contains(param.getName())) {
                            paramCnt++;
                        }
                    }

                    // Occurrences are counted by substring, so a piece mentioning the name
                    // anywhere counts.
                    if (paramCnt > 1) {

                        ArrayList<String> assignments = new ArrayList<>();
                        for (String ori : ori_assignment) {
                            if (!ori.trim().equals("")) {
                                assignments.add(ori);
                            }
                        }

                        String outAssign = "";
                        String left = "";
                        // The last piece that mentions the parameter without assigning to it
                        // becomes the deferred assignment; its target variable names the new
                        // location.
                        for (String assign : assignments) {
                            if (assign.contains(param.getName()) && !assign.split(":=")[0].trim().equals(param.getName())) {
                                left = assign.split(":=")[0].trim();
                                outAssign = assign;
                            }
                        }
                        assignments.remove(outAssign);

                        // The deferred step always resets the clock too.
                        if (outAssign.equals("")) {
                            outAssign += E_SX + ":=0";
                        } else {
                            outAssign += "\n&" + E_SX + ":=0";
                        }

                        // If every piece mentioning the parameter assigns to it, nothing is split.
                        if (!left.equals("")) {
                            SxLocation sourceLoc = tran.getSXSource();
                            SxLocation targetLoc = tran.getSXTarget();

                            // The intermediate location copies the source location's flow and
                            // invariant.
                            SxLocation parallLoc = new SxLocation(ex, bmautomata.genNewLocationId(), bmautomata);
                            parallLoc.setName(left + "_pass" + cnt);

                            parallLoc.setFlow(sourceLoc.getFlow());
                            parallLoc.setInvariant(sourceLoc.getInvariant());

                            bmautomata.add(parallLoc);

                            String comment = parallLoc.getName() + " to " + targetLoc.getName() +
                                    " : " + "pass transition.";
                            SxTransition outTran = create_transition(ex, parallLoc, targetLoc, "", outAssign, comment);

                            String inAssign = "";
                            for (String assign : assignments) {
                                if (inAssign.equals("")) {
                                    inAssign = assign;
                                } else {
                                    inAssign += "\n&" + assign;
                                }
                            }

                            comment = sourceLoc.getName() + " to " + parallLoc.getName() +
                                    " : " + "pass transition.";
                            SxTransition inTran = create_transition(ex, sourceLoc, parallLoc
                                    , tran.getGuard(), inAssign, comment);
                            addList.add(inTran);
                            addList.add(outTran);
                            removeList.add(tran);
                            cnt++;
                        }
                    }
                }
            }
        }
        // All additions and removals are applied after every parameter and transition has been
        // examined.
        for (SxTransition add : addList) {
            bmautomata.add(add);
        }
        for (SxTransition remove : removeList) {
            bmautomata.remove(remove);
        }


        return bmautomata;
    }

    /**
     * Replaces the boolean words in either all-lower or all-upper case with 1 and 0. Example:
     * "x==true & y==FALSE" becomes "x==1 & y==0".
     */
    public String convert_boolean(String input) {
        String converted = input;
        if (converted.contains("true")) {
            converted = converted.replaceAll("true", "1");
        }

        if (converted.contains("TRUE")) {
            converted = converted.replaceAll("TRUE", "1");
        }

        if (converted.contains("false")) {
            converted = converted.replaceAll("false", "0");
        }

        if (converted.contains("FALSE")) {
            converted = converted.replaceAll("FALSE", "0");
        }

        return converted;
    }

    /**
     * Copies a whole tree without recursion: each node popped from the stack has its children
     * duplicated and appended to its own copy in index order, so child order is kept even though
     * the stack reverses visiting order. Null gives null.
     */
    public static Tree deep_duplicate(Tree tree) {
        if (tree == null) {
            return null;
        }

        Map<Tree, Tree> dupl_map = new HashMap<>();
        Stack<Tree> search_stack = new Stack<>();
        search_stack.push(tree);
        dupl_map.put(tree, tree.dupNode());

        Tree src_parent;
        Tree dup_parent;

        while (!search_stack.isEmpty()) {
            src_parent = search_stack.pop();
            dup_parent = dupl_map.get(src_parent);

            for (int i = 0; i < src_parent.getChildCount(); i++) {
                Tree src_child = src_parent.getChild(i);
                Tree duplicated = src_child.dupNode();

                search_stack.push(src_child);
                dupl_map.put(src_child, duplicated);
                dup_parent.addChild(duplicated);
            }
        }

        return dupl_map.get(tree);
    }

    /**
     * Works like deep_duplicate and also returns the copy of position; that slot is null when
     * position is not a node of root's tree. A null root returns null instead of an array.
     */
    public static Tree[] deep_duplicate_with_position(Tree root, Tree position) {
        Tree trees[] = new Tree[2];

        if (root == null) {
            return null;
        }

        Map<Tree, Tree> dupl_map = new HashMap<>();
        Stack<Tree> search_stack = new Stack<>();
        search_stack.push(root);
        dupl_map.put(root, root.dupNode());

        Tree src_parent;
        Tree dup_parent;

        while (!search_stack.isEmpty()) {
            src_parent = search_stack.pop();
            dup_parent = dupl_map.get(src_parent);

            for (int i = 0; i < src_parent.getChildCount(); i++) {
                Tree src_child = src_parent.getChild(i);
                Tree duplicated = src_child.dupNode();

                search_stack.push(src_child);
                dupl_map.put(src_child, duplicated);
                dup_parent.addChild(duplicated);
            }
        }

        trees[0] = dupl_map.get(root);
        trees[1] = dupl_map.get(position);

        return trees;
    }

    /**
     * Splits a condition into its alternatives by descending only through OR nodes; every non-OR
     * node reached is returned whole. Order is reversed by the stack: ||(a, ||(b, c)) gives [c, b,
     * a]. Null gives an empty array.
     */
    public static Tree[] generate_and_exp_list(Tree root) {
        if (root == null) {
            return new Tree[0];
        }

        Stack<Tree> search_condition = new Stack<>();
        search_condition.add(root);
        List<Tree> and_exp_list = new ArrayList<>();

        while (!search_condition.isEmpty()) {
            Tree position = search_condition.pop();

            if (position.getType() == ECMLFormulaParser.OR) {
                for (int i = 0; i < position.getChildCount(); i++) {
                    search_condition.push(position.getChild(i));
                }
            } else {
                and_exp_list.add(position);
            }
        }

        return and_exp_list.toArray(new Tree[and_exp_list.size()]);
    }

    /**
     * Creates a phase's pass location, named "<phase>_pass", placed at the phase's drawing
     * position and stored as the group's asap location. Its flow is e'==1 followed by the model's
     * zero flows, e.g. "e'==1&x'== 0\n & z'== 0".
     */
    private void generate_asap_location(LocationGroup loc_grp, BehavioralModel cbm, SxComponentBase component
            , SXEllara spaceex, String all_variable_flow) throws RecognitionException {
        SxLocation location = new SxLocation(spaceex, component.genNewLocationId(), component);

        Phase phase = loc_grp.get_phase();
        location.setName(phase.getName() + "_pass");

        // Every transition into a pass location resets e to 0; with e'==1 this invariant leaves no
        // time to elapse, so the automaton must leave at once.
        location.setInvariant(E_SX + "<=0");

        String flow = E_SX + "'==1";

        if (!all_variable_flow.equals("")) {
            flow += "&" + all_variable_flow;
        }
        location.setFlow(flow);
        location.setPosition(phase.getX(), phase.getY());

        loc_grp.set_asap_location(location);

        component.add(location);

        log.debug("location created : phase(" + phase.getID() + "," + phase.getName() + "), loc(" + location.getId() + "," + location.getName() + "))");
    }
}
