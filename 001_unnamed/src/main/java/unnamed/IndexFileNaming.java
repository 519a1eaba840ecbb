/*
 * Describes the index file kind as extension .idx and type 0. The four extra getters delegate to
 * getExtension or getType, so they always report those same two values.
 */
package unnamed;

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

    public final int getValue()
    {
        return getType();
    }

    public final String getDescription()
    {
        return getExtension();
    }

    public final String getFileSuffix()
    {
        return getExtension();
    }

    public final int getColumnIndex()
    {
        return getType();
    }
}
