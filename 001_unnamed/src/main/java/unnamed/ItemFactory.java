package unnamed;

/**
 * An item a record table can hold and create afresh: every row type of the record store is one.
 */
public interface ItemFactory
{
}
