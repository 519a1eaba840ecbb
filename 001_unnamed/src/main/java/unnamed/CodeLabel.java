/*
 * Pairs a code with a label; both equality and the string form use only the label.
 */
package unnamed;

public class CodeLabel {
	protected String code;
	protected String label;

	
	public final String getCode(){
		return code;
	}
	
	public final boolean equals(Object obj){
		if(obj==null) return false;
		if(this.toString().equals(obj.toString())) return true;
		return false;
	}

	public final String toString(){
		return label;
	}
}
