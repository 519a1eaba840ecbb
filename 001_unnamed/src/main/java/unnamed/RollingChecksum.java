package unnamed;

/**
 * Calculates a 32 bit checksum on the data written (using the rsync advanced
 * alg.). It is an overwriting calculator, only the last "blockSize" bytes
 * are retained
 *
 */
public class RollingChecksum implements ByteOutput, BackupSource
{

	private final int windowMask;
	private byte[] window;
	private long windowStart;
	private long windowEnd;
	private long  sum1;
	private long sum2;

	public RollingChecksum(int blockSize)
	{
		this(0,blockSize);
	}
	public RollingChecksum(int pos, int blockSize)
	{
		window = new byte[blockSize];
		windowMask = (window.length - 1);
		flush();
	}

	public final int length()
	{
		// Low 16 bits are sum1 and high 16 bits are sum2. For example, sum1 0x1234 and sum2 0x5678
		// give 0x56781234. Higher bits of sum2 are lost.
		return (int) (sum1 & 0xffffl) | ((int) ( sum2 << 16));
	}

	public final void flush()
	{
		windowStart = 0;
		sum2 = 0;
		sum1 = 0;
		// windowEnd of -1 means empty. The window holds windowEnd - windowStart + 1 bytes.
		windowEnd = -1;
	}


	public final void writeBytes(byte[] b, int off, int len)
	{
		int end = off + len;

		// In the fill phase bytes are only added. Once the window is full, each new byte replaces
		// the oldest.
		if(windowEnd - windowStart < window.length - 1)
		{
			for(int i = off; i < end && i < b.length;++i)
			{
				if(windowEnd - windowStart >= window.length -1)
				{
					// The window filled partway through b, so the rest goes through the rolling
					// branch.
					writeBytes(b,i,end - i);
					return;
				}
				// Bytes are signed, so values from -128 to 127 enter the sums.
				sum1 += (long) b[i];
				sum2 += sum1;

				windowEnd++;
				int windowEndLoc = (int) (windowEnd % window.length);
				window[windowEndLoc] = b[i];
			}
		} else
		{
			for(int i = off; i < end && i < b.length;++i)
			{
				// sum 1 (add new)
				int windowStartLoc = (int) (windowStart % window.length);
				sum1 = sum1 - (long) window[windowStartLoc] + (long) b[i];
				// sum 2 (add sum 1)
				if(window.length >= 65536)
				{ /* sum of series of s1 * unchanged as new is subbed equal amount as removed.*/
					sum2 += sum1;
				} else
				{
					// The window is full here, so the factor equals window.length.
					sum2 = sum2 - (long) ((1 + windowEnd-windowStart) * (long) window[windowStartLoc]) + (long)  sum1;
				}
				windowStart++;
				windowEnd++;

				int windowEndLoc = (int) (windowEnd % window.length);
				window[windowEndLoc] = b[i];
			}
		}
	}


	public final void writeByte(byte b)
	{
		if(windowEnd - windowStart < window.length - 1)
		{
			// fill buffer first
			sum1 += (long) b;
			sum2 += sum1;
		} else
		{
			// sum 1 (add new)
			int windowStartLoc = (int) (windowStart % window.length);
			sum1 = sum1 - (long) window[windowStartLoc] + (long) b;
			// sum 2 (add sum 1)
			if(window.length >= 65536)
			{ /* sum of series of s1 * unchanged as new is subbed equal amount as removed.*/
				sum2 += sum1;
			} else
			{
				sum2 = sum2 - (long) ((1 + windowEnd-windowStart) * (long) window[windowStartLoc]) + (long)  sum1;
			}

			windowStart++;
		}
		windowEnd++;
		int windowEndLoc = (int) (windowEnd % window.length);
		window[windowEndLoc] = b;
	}

	public final boolean equals(Object obj)
	{
		// Compares only the sums, not the window contents. A non-RollingChecksum argument throws
		// ClassCastException.
		if(((RollingChecksum) obj).sum1 == this.sum1
			&& ((RollingChecksum) obj).sum2 == this.sum2)
			{
				return true;
			} else { return false; }
	}
}
