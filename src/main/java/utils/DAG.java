package utils;

import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * A node of a directed acyclic graph of values: each node holds a value and the set of nodes it
 * depends on (its children).
 */
public class DAG<T> {

	private T _value;
	/**
	 * A linked set: a child added twice is kept once, and children keep the order they were added
	 * in.
	 */
	private LinkedHashSet<DAG<T>> _children = new LinkedHashSet<DAG<T>>();

	public DAG() {
		this(null);
	}

	public DAG(T value) {
		_value = value;
	}

	public T getValue() {
		return _value;
	}

	public void add(DAG<T> child) {
		_children.add(child);
	}

	public void remove(DAG<T> child) {
		_children.remove(child);
	}

	// the direct children
	public Collection<DAG<T>> getChildren() {
		return _children;
	}

	/**
	 * True when dag is reachable from this node through its children, at any depth.
	 */
	public boolean contains(DAG<T> dag) {
		// Depth-first over every path; the graph must stay acyclic, or this never returns.
		for (DAG<T> child : _children)
			if (child == dag || child.contains(dag))
				return true;
		return false;
	}
}
