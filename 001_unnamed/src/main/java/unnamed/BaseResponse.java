package unnamed;

/**
 * A row that a table hands back from a search; its deleted flag tells a live row from a removed one.
 */
public abstract class BaseResponse extends DataRow
{
}
