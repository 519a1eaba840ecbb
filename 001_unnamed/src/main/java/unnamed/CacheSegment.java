/*
 * Holds the page count, depth and size of one cache segment together with its owner. Depth is read
 * through getDepth and size through the static getSize.
 */
package unnamed;

class CacheSegment {
    private int pageCount;
    private int depth;
    private long size;
    private final CacheOwner owner;

    public CacheSegment(final CacheOwner owner,
                        final int pageNumber,
                        final int position,
                        final long segmentSize) {
        this.owner = owner;
        // The constructor's pageNumber is stored as pageCount and its position as depth.
        pageCount = pageNumber;
        depth = position;
        size = segmentSize;
    }

    public final int getDepth() {
        return depth;
    }

    /**
     * Returns the size of the given segment.
     */
    static final long getSize(final CacheSegment target) {
        return target.size;
    }
}
