/*
 * Registry value that carries a string, set once at construction and read back by getValue.
 */
package unnamed;

public class NamedValue extends RegistryValue {
	private String value;
	
	public NamedValue(String key, String type, String value) {
		super(key, type);
		this.value = value;
	}
	
	public final String getValue() {
		return value;
	}
}
