package unnamed;

/**
 * Index naming with the ".idx" extension and type 0.
 */
class IndexFileNaming implements Index
{
    private final RecordStore owner;

    IndexFileNaming(RecordStore owner)
    {
        this.owner = owner;
    }

    @Override
    public final String getExtension()
    {
        return ".idx";
    }

    @Override
    public final int getType()
    {
        return 0;
    }
}
