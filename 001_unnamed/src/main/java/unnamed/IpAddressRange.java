/*
 * Holds a range of IP addresses as start and end text plus an id. The no-argument constructor
 * gives id "-1" and the whole IPv4 range.
 */
package unnamed;

public class IpAddressRange
  {
    private String id;
    private String startAddress;
    private String endAddress;

    public IpAddressRange()
    {
      this("-1", "0.0.0.0", "255.255.255.255");
    }

    public IpAddressRange(String s, String s1, String s2) {
        id = s;
        startAddress = s1;
        endAddress = s2;
    }

    public final String getId() {
        return id;
    }

    public final String getStartAddress() {
        return startAddress;
    }

    public final String getEndAddress() {
        return endAddress;
    }

    /**
     * Only the start and end addresses are compared, so two ranges with different ids are equal if
     * their addresses match.
     */
    public final boolean equals(Object o) {
        if (o == null || !(o instanceof IpAddressRange)) {
            return false;
        }
        final IpAddressRange range = (IpAddressRange)o;
        return startAddress.equals(range.getStartAddress()) && endAddress.equals(range.getEndAddress());
    }

    public final String toString() {
        return new StringBuffer().append(startAddress).append(" - ").append(endAddress).toString();
    }
  }
