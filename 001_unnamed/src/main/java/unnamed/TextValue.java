/*
 * Wraps one string fixed at construction; getValue and toString both return it, including null.
 */
package unnamed;

public class TextValue {

    private String value;
    
    public TextValue(String value) {
        this.value = value;
    }
    
    public final String getValue() {
        return value;
    }
    
    public final String toString() {
        return value;
    }
}
