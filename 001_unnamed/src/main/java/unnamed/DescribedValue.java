/*
 * Exposes an int value together with its description, file suffix and column index.
 */
package unnamed;

public interface DescribedValue
{
   int getValue();
   String getDescription();
   String getFileSuffix();
   int getColumnIndex();
}
