package ecml;

// attribute initial
public class Initial extends CommonAttr {

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	// default null means the initial call all default
	public Phase initialPhase = null;
	private String condition = null;

	public Initial()
	{
	
	}
}
