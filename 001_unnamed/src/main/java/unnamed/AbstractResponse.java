/*
 * Base for responses offering a reply factory and values by index.
 */
package unnamed;

public abstract class AbstractResponse extends BaseResponse
{
    public abstract ItemFactory newReply();

    public abstract Object getValueAt(int index);
}
