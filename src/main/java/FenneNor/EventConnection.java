/*
 * Holds the endpoints of one event connection; setSyncLabel() must run after the variable names
 * are set, e.g. "a" and "b" give "a__b_reset".
 */
package FenneNor;

public class EventConnection {
	// ECMLイベント結合をsynchronize label類似のものに
	public String sourceBM = "";
	public String sourceVar = "";
	public String targetBM = "";
	public String targetVar = "";
	public String syncLabel;
	public EventConnection(){}
	public void setSyncLabel(){
		this.syncLabel = this.sourceVar + "__" + this.targetVar + "_reset";
	}
}
