/*
 * Holds a connection's guard and actions, parsed from one text with the ECML formula grammar.
 * setMiddle_content splits the text into a condition tree and an action string. The condition is
 * refined and broken at OR nodes into a list of alternatives. The action string is parsed again
 * into a single assignment tree. The copy methods and deep_duplicate give another connection its
 * own node copies, so edits to one tree do not reach the other.
 */
package ecml;

import FenneNor.Translator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.tree.Tree;
import org.apache.log4j.Logger;
import org.w3c.dom.Element;

import parsers.ECMLFormulaLexer;
import parsers.ECMLFormulaParser;

public class NodeConnection extends PortConnection {

	/**
	 * One entry per alternative of the guard: the refined condition with its top-level OR nodes
	 * flattened away.
	 */
	private ArrayList<Tree> conditions = new ArrayList<Tree>();
	private Tree assigns = null;

	@Override
	public Tree get_assign_tree() {
		return assigns;
	}

	@Override
	public ArrayList<Tree> get_cond_list() {
		return conditions;
	}

	public NodeConnection() {
		super();
	}

	public NodeConnection(Element element) {
		super(element);
	}

	private static Logger log = Logger.getLogger(NodeConnection.class);
	private String middle_content;

	public String getMiddle_content() {
		return middle_content;
	}

	/**
	 * Empty or null text resets the text and the assignments but leaves conditions as they are.
	 * Non-empty text appends to conditions rather than replacing them.
	 */
	public void setMiddle_content(String middle_content)
			throws RecognitionException {
		log.debug("middle_content :" + middle_content);
		if (middle_content == null || middle_content.isEmpty()) {
			this.middle_content = "";
			assigns = null;
			return;
		}

		this.middle_content = middle_content;
		ANTLRStringStream anss = new ANTLRStringStream(middle_content);
		ECMLFormulaLexer lexer = new ECMLFormulaLexer(anss);
		CommonTokenStream tokenStream = new CommonTokenStream(lexer);
		ECMLFormulaParser parser = new ECMLFormulaParser(tokenStream);
		ECMLFormulaParser.connection_contents_return middle_content_tree = parser
				.connection_contents();
		set_condition(middle_content_tree.condition);
		set_assigns(middle_content_tree.actions);
	}

	private void set_condition(Tree condition_root) throws RecognitionException {

		Tree refinded_condition = null;
		try {
			refinded_condition = Translator.refine_expression(condition_root);
		} catch (RecognitionException e) {
			e.printStackTrace();
			// handed to the caller, as a parse error is
			throw e;
		}

		// split the condition at disjunction nodes ("||")
		Stack<Tree> search_condition = new Stack<Tree>();
		search_condition.add(refinded_condition);
		// Children are popped in reverse order, so (a || b) || c yields [c, b, a]. A guard with no
		// OR at its top becomes a single entry.
		while (!search_condition.isEmpty()) {
			Tree position = search_condition.pop();
			if (position.getType() == ECMLFormulaParser.OR) {
				for (int i = 0; i < position.getChildCount(); i++) {
					search_condition.push(position.getChild(i));
				}
			} else {
				log.debug("single conditions added : "
						+ position.toStringTree());
				conditions.add(position);
			}
		}
	}

	private void set_assigns(String actions) throws RecognitionException {
		// A null action string leaves any earlier assignment tree in place.
		if (actions == null)
			return;

		ANTLRStringStream anss = new ANTLRStringStream(actions);
		ECMLFormulaLexer lexer = new ECMLFormulaLexer(anss);
		CommonTokenStream tokenStream = new CommonTokenStream(lexer);
		ECMLFormulaParser parser = new ECMLFormulaParser(tokenStream);
		ECMLFormulaParser.action_expressions_return middle_content_tree = parser
				.action_expressions();

		assigns = middle_content_tree.getTree();
		log.debug("assigns : " + assigns.toStringTree());
	}

	public void copyAssign(Tree origin) {
		assigns = deep_duplicate(origin);
	}

	public void copyCondition(ArrayList<Tree> origin) {
		for (Tree tree : origin) {
			Tree copy = deep_duplicate(tree);
			conditions.add(copy);
		}
	}
	/**
	 * Copies the tree without recursion. Each popped source node has its children duplicated and
	 * appended to its copy in index order, so the order of siblings is kept. For example, A(B, C)
	 * gives A'(B', C'), then B and C are visited in turn. A null tree returns null.
	 */
	public static Tree deep_duplicate(Tree tree) {
		if (tree == null)
			return null;
		Map<Tree, Tree> dupl_map = new HashMap<Tree, Tree>();
		Stack<Tree> search_stack = new Stack<Tree>();
		search_stack.push(tree);
		dupl_map.put(tree, tree.dupNode());
		while (!search_stack.isEmpty()) {
			Tree src_parent = search_stack.pop();
			Tree dup_parent = dupl_map.get(src_parent);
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
	 * Resets all three pieces of middle state, unlike setMiddle_content with empty text, which
	 * keeps conditions.
	 */
	public void removeMiddle() {
		assigns = null;
		conditions.clear();
		middle_content = "";
	}
}
