package unnamed;

/**
 * The order BackupBlockUploader queues block files in: the order FileOrderComparator gives.
 */
public class BlockFileComparator extends FileOrderComparator
{
}
