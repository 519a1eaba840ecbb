package unnamed;

/**
 * Marks the constructor of TimeoutDetector that only ConnectionHolder calls.
 */
class ConnectionHolderAccess
{
    /**
     * No instance can be made outside this class, so only the type itself serves as the marker.
     */
    private ConnectionHolderAccess()
    {
    }
}
