/*
 * Immutable triple of model, phase and invariant text; a null argument leaves its field null, so
 * any getter may return null.
 */
package FenneNor;

public class Invariants {

	private String model;
	private String phase;
	private String invariant;

	public Invariants(String model,String phase,String invariant){
		if (model != null)
			this.model = model;
		if (phase != null)
			this.phase = phase;
		if (invariant != null)
			this.invariant = invariant;
	}

	public String getModel(){
		return model;
	}

	public String getPhase(){
		return phase;
	}

	public String getInvariant(){
		return invariant;
	}
}
