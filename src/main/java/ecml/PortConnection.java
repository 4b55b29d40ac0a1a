/*
 * A connection element read from its DOM attributes: the constructor copies the id, the two end
 * ids and five label and point flags, and takes the type from ECMLReader. The no-argument
 * constructor and setters build one without an element. get_assign_tree and get_cond_list give the
 * empty answers callers expect of a connection with no formulas, so callers can handle it like a
 * connection that carries content.
 */
package ecml;

import java.util.ArrayList;

import org.antlr.runtime.tree.Tree;
import org.w3c.dom.Element;

/**
 * A connection element: its id, type, the ids of its two ends, and the label and point flags.
 */
public class PortConnection {
	private String id = null;
	private int type;
	private String source_id = null;
	private String target_id = null;
	private boolean is_middle_label;
	private boolean is_source_label;
	private boolean is_source_point;
	private boolean is_target_label;
	private boolean is_target_point;

	/**
	 * Leaves the ids null, the type 0 and every flag false until the setters fill them.
	 */
	public PortConnection() {
	}

	public PortConnection(Element element) {
		// DOM getAttribute returns an empty string for an absent attribute, so ids read from an
		// element are never null, unlike those of the no-argument constructor.
		id = element.getAttribute("id");
		type = ECMLReader.getType(element);
		source_id = element.getAttribute("source_id");
		target_id = element.getAttribute("target_id");
		// Boolean.parseBoolean gives true only for "true" in any case: "TRUE" gives true, while
		// "yes" or an absent attribute ("") gives false.
		is_middle_label = Boolean.parseBoolean(element.getAttribute("is_middle_label"));
		is_source_label = Boolean.parseBoolean(element.getAttribute("is_source_label"));
		is_source_point = Boolean.parseBoolean(element.getAttribute("is_source_point"));
		is_target_label = Boolean.parseBoolean(element.getAttribute("is_target_label"));
		is_target_point = Boolean.parseBoolean(element.getAttribute("is_target_point"));
	}

	// a port connection carries no assignments
	public Tree get_assign_tree() {
		return null;
	}

	// nor conditions
	public ArrayList<Tree> get_cond_list() {
		// A new list on each call, so anything a caller adds is not kept.
		return new ArrayList<Tree>();
	}

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getSource_id() {
		return source_id;
	}

	public void setSource_id(String source_id) {
		this.source_id = source_id;
	}

	public String getTarget_id() {
		return target_id;
	}

	public void setTarget_id(String target_id) {
		this.target_id = target_id;
	}

	public boolean getIs_middle_label() {
		return is_middle_label;
	}

	public void setIs_middle_label(boolean is_middle_label) {
		this.is_middle_label = is_middle_label;
	}

	public boolean getIs_source_label() {
		return is_source_label;
	}

	public void setIs_source_label(boolean is_source_label) {
		this.is_source_label = is_source_label;
	}

	public boolean getIs_source_point() {
		return is_source_point;
	}

	public void setIs_source_point(boolean is_source_point) {
		this.is_source_point = is_source_point;
	}

	public boolean getIs_target_label() {
		return is_target_label;
	}

	public void setIs_target_label(boolean is_target_label) {
		this.is_target_label = is_target_label;
	}

	public boolean getIs_target_point() {
		return is_target_point;
	}

	public void setIs_target_point(boolean is_target_point) {
		this.is_target_point = is_target_point;
	}
}
