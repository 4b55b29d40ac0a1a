package ecml;

public abstract class ECMLModel {
	// members
	protected String name = null;
	// structural model name, default part name
	protected String parent_name = null;
	protected StructuralModel parent = null;

	/**
	 * Builds a dotted path from the topmost parent down, so a model "b" under "a" gives "a.b";
	 * with no parent the bare name is returned.
	 */
	public String get_full_name() {
		if (parent != null)
			return parent.get_full_name() + "." + name;
		else
			return name;
	}

	// interface methods
	// true if a variable of the model has the id
	public abstract boolean contains(String id);
}
