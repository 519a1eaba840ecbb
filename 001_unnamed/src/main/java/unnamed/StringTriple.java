/*
 * Holds three strings that are set once in the constructor and then only read, since there are no
 * setters; any of the three may be null.
 */
package unnamed;

public class StringTriple {
	private String first = null;
	private String second = null;
	private String third = null;

	public StringTriple(String first, String second, String third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}

	public final String getFirst() {
		return first;
	}

	public final String getSecond() {
		return second;
	}

	public final String getThird() {
		return third;
	}

}
