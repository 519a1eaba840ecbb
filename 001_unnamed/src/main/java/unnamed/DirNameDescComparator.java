package unnamed;

/**
 * The backup folders newest first, as DirNameComparator orders them.
 */
class DirNameDescComparator extends DirNameComparator
{
}
