/*
 * Implements a framed option protocol where each option is a type byte, a 4-byte big-endian length
 * and that many payload bytes. readOption fills a caller's ByteBlock, growing its array as data
 * arrives. The write methods all end in writeOptionAndReconnect, which writes the frame and may
 * then reconnect the RpsConnection when reconnects are enabled, the priority is 1 or 2 and
 * reconnectDelay has passed since lastReconnectTime. Byte counters and read and write times are
 * updated along the way and feed the stats methods.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;

public class RpsHandler implements RpsProtocol
{
    //##################################################################
    //#
    //#                             ClassData
    //#
    //##################################################################

    public final static ByteBlock EMPTY_OPTION = new ByteBlock((byte)0,
                                                               new byte[0]);
                                                               
    /** The time to wait before doing a reconnect. */
    protected static long reconnectDelay = 900000;

    //##################################################################
    //#
    //#                            InstanceData
    //#
    //##################################################################
    protected boolean aborted = false;

    /** Time elapsed since the last reconnect. */
    protected long idleTime = 0;

    /**
     * Reconnects are timed from object creation until the first reconnect resets this.
     */
    protected long lastReconnectTime = System.currentTimeMillis();

    /** The type of this connection. */
    protected int connectionType = 0;

    /** Whether writes may trigger a reconnect. */
    protected boolean reconnectEnabled = false;

    /** The name. */
    protected String name = null;
    
    /**
     * Start of the period used for the byte rates in getReceiveStats and getSendStats.
     */
    private long startTime = System.currentTimeMillis();
    private long lastReadTime = startTime + 1;
    private long lastWriteTime = lastReadTime;
    /**
     * Counts the 4-byte length fields plus the type byte and payload of options that have one.
     */
    private long bytesReceived = 0;
    private long bytesSent = 0;
    //##################################################################
    //#
    //#                        PackageAwareProtected
    //#
    //##################################################################

    /** Reads an int from the input stream. */
    private final int readRawInt(InputStream in)
            throws IOException
    {
        int data1 = in.read();
        int data2 = in.read();
        int data3 = in.read();
        int data4 = in.read();
        // Any missing byte means the stream ended before a full length field.
        if ((data1 == -1) || (data2 == -1) || (data3 == -1) || (data4 == -1))
        {
            throw new EOFException("[RPSHandler.readInt]"
                                   + "[EOFException] EOS encountered");
        }
        // Big-endian: bytes 00 00 01 00 give 256.
        int result =
                ((((data1 & 0xFF) << 8 | (data2 & 0xFF)) << 8 | (data3 & 0xFF)) <<
                8) | (data4 & 0xFF);
        bytesReceived += 4;
        return result;
    }

    /**
     * INTERNAL READER METHOD FOR THE PROTOCOL.
     */
    protected final int readOption(InputStream is,
                                            ByteBlock opt)
            throws IOException
    {
        lastReadTime = System.currentTimeMillis();
        // The type byte is read before the length; -1 here is taken as end of stream.
        opt.type = (byte) is.read();
        if (opt.type == -1)
        {
            throw new EOFException("[RPSHandler.ReadOption] EOS encountered "
                                   + "for opt.byCode!");
        }
        final int iInputLength = readRawInt(is);
        // Zero or negative lengths carry no payload; opt.length records the value and 0 is
        // returned.
        if (iInputLength <= 0)
        {
            opt.length = iInputLength;
            return 0;
        }
		// The payload is stored from opt.offset onward, so offset plus length must fit in an int.
		if (iInputLength > Integer.MAX_VALUE - opt.offset)
		{
			throw new IOException("[RPSHandler.ReadOption] option length "
								  + iInputLength + " not supported");
		}
		final int iTarget = opt.offset + iInputLength;
		int x = 0, iBytesLeft = iInputLength, iByteOffset = opt.offset;
        do
        {
            // aborted is checked before each read, so another thread setting it stops a long read
            // between chunks.
            if (aborted)
            {
                throw new XmlStoreException(Thread.currentThread().getName()
                                       + " [RPSHandler.ReadOption]"
                                       + " Interrupted!");
            }
            if (iByteOffset >= opt.data.length)
            {
                // The buffer grows with the data actually received.
                final int iGrown = (int) Math.min((long) iTarget,
                        Math.max(8192L, 2L * iByteOffset));
                byte[] abTemp = new byte[iGrown];
                System.arraycopy(opt.data, 0, abTemp, 0, iByteOffset);
                opt.data = abTemp;
            }
            // Each read asks for at most what is left of both the payload and the array; the loop
            // continues until the full length has arrived.
            final int iBytesRead = is.read(opt.data, iByteOffset,
                    Math.min(iBytesLeft, opt.data.length - iByteOffset));
            if (iBytesRead == -1)
            {
                throw new XmlStoreException(Thread.currentThread().getName()
                                       + " [RPSHandler.ReadOption]"
                                       + " EOS encountered!");
            }
            iByteOffset += iBytesRead;
            iBytesLeft -= iBytesRead;
        }
        while (iBytesLeft != 0);

        opt.length = iInputLength;
        // The extra 1 counts the type byte; the length field was counted in readRawInt.
        bytesReceived += (iInputLength + 1);
        return iInputLength;
    }

    private final void writeRawInt(OutputStream out, int iValue, boolean bFlush)
		throws IOException
	{
		int iLow = iValue;
		int iMid = iLow >> 8;
		int iHigh = iMid >> 8;
		// Writes the value big-endian: 0x01020304 goes out as 01 02 03 04.
		out.write((iHigh >> 8) & 0xFF);
		out.write(iHigh & 0xFF);
		out.write(iMid & 0xFF);
		out.write(iLow & 0xFF);
		if (bFlush)
		{
			out.flush();
		}
        bytesSent += 4;
	}

	/**
	 * Writes a single byte.
	 */
	private final void writeRawByte(OutputStream out, byte bData,
									boolean bFlush)
		throws IOException
	{
		out.write(bData);
		if (bFlush)
		{
			out.flush();
		}
        bytesSent += 1;
	}

	/**
	 * Writes a length field followed by the given bytes. The length is
	 * capped at the bytes available after the offset.
	 */
	private final void writeRawBytes(OutputStream out, byte[] abData, int iOffset,
							int iLength, boolean bFlush)
		throws IOException
	{

		// A null array is sent as an empty payload.
		if (abData == null)
		{
			abData = new byte[0];
		}
		if (iLength != 0 && iOffset >= abData.length)
		{
			throw new IOException("[RPSHandler.writeBytes]"
								  + "[IOException] (iOffset >= abData.length)");
		}
		// Caps the length to the bytes after the offset: with 10 bytes, offset 4 and length 20,
		// the length field says 6 and 6 bytes are written.
		int iRemaining = abData.length - iOffset;
		if (iLength > iRemaining)
		{
			iLength = iRemaining;
		}
		writeRawInt(out, iLength, false);

		out.write(abData, iOffset, iLength);
		
		if (bFlush)
		{
			out.flush();
		}
        bytesSent += iLength;
    }

    /** Sends the given block to the output stream, and flushes. */
    protected final void sendOption(RpsConnection con, ByteBlock data)
		throws IOException
	{
		sendOptionAndFlush(con, data, true);
	}

    /** Writes the given block to the output stream. */
    protected final void writeOption(OutputStream out, ByteBlock data)
		throws IOException
	{
		writeOptionAndFlush(out, data, true);
	}

	protected final void writeOptionAndFlush(OutputStream out,
					ByteBlock data, boolean bFlush)
		throws IOException
	{
		// Priority 0xFF as a byte is -1, which is never 1 or 2, and con is null, so this path
		// never reconnects.
		writeOptionAndReconnect(null, out, data, bFlush, (byte) 0xFF);
	}

	protected final void sendOptionAndFlush(RpsConnection con,
					ByteBlock data, boolean bFlush)
		throws IOException
	{
		if (con == null)
		{
			throw new XmlStoreException("[RPSHandler.writeOption]"
									  + "[RPSException] sendHdr is null");
		}
		// Same as writeOptionAndFlush but on the connection's stream; priority -1 still rules out
		// a reconnect.
		writeOptionAndReconnect(con, con.getOutputStream(), data, bFlush, (byte) 0xFF);
	}

	/**
	 * Synchronized on this handler, so concurrent callers of this method cannot interleave frames;
	 * it is the only write path that passes a caller-chosen priority.
	 */
	protected final synchronized void sendOptionSynchronized(
					RpsConnection con,
					ByteBlock data, boolean bFlush, byte bPriority)
		throws IOException
	{
		if (con == null)
		{
			throw new XmlStoreException("[RPSHandler.writeOption]"
									  + "[RPSException] sendHdr is null");
		}
		writeOptionAndReconnect(con, con.getOutputStream(), data, bFlush, bPriority);
	}

    protected final void writeOptionAndReconnect(RpsConnection con,
                                                        OutputStream out,
                                                        ByteBlock data,
                                                        boolean flush,
                                                        byte priority)
            throws IOException
    {
        lastWriteTime = System.currentTimeMillis();
        // The frame is the type byte, then the length and payload; only the payload write may
        // flush.
        writeRawByte(out, data.type, false);
        writeRawBytes(out, data.data, data.offset,
                             data.length, flush);
        RpsLogger log = null;

        if (con == null)
        {
            return;
        }
        // A reconnect needs a connection, reconnectEnabled and priority 1 or 2.
        if (!reconnectEnabled)
        {
            return;
        }
        // Reconnect only for priority 1 or 2, once the delay has passed
        if ((priority == 1) ||
            (priority == 2))
        {
            idleTime = System.currentTimeMillis() - lastReconnectTime;
            // reconnectDelay is in milliseconds, so the default of 900000 allows at most one
            // reconnect every 15 minutes.
            if (idleTime < reconnectDelay)
            {
                return;
            }
            log = con.getLogger();
            if (RpsProtocol.DEBUG && log != null)
            {
                log.log("[RPSHandler.writeOption]Reconnecting" +
                                     " type=" + connectionType);
            }
            // The option is fully written before the reconnect and lastReconnectTime is reset only
            // after it returns.
            con.reconnect();
            lastReconnectTime = System.currentTimeMillis();
            if (RpsProtocol.DEBUG && log != null)
            {
                log.log("[RPSHandler.writeOption]Finish reconnecting");
            }
        }
    }

    protected final long getLastReadTime()
    {
        return lastReadTime;
    }

    public final String getReceiveStats()
    {
        final String sTemplate = "Received {0} byte in {1} sec ({2} byte/sec)";
        final long lStart = startTime;
        final long lEnd = System.currentTimeMillis();
        // Whole seconds by integer division; under one second the rate is reported as 0. Example:
        // 5000 bytes after 2.5 s gives 2 s and 2500 byte/sec.
        final long lDuration = (lEnd - lStart)/1000;
        final long lRate = lDuration == 0 ? 0 : (bytesReceived / lDuration);
        final String sBytesPerSec = ByteUtils.formatSizeAuto(lRate);
        final String sBytesTotal = ByteUtils.formatSizeAuto(bytesReceived);
        final String message = MessageFormat.format(sTemplate,
                                sBytesTotal, new Long(lDuration), sBytesPerSec);    
        return message;
    }
    
    public final String getSendStats()
    {
        final String sTemplate = "Sent {0} byte in {1} sec ({2} byte/sec)";
        final long lStart = startTime;
        final long lEnd = System.currentTimeMillis();
        final long lDuration = (lEnd - lStart)/1000;
        // Same computation as getReceiveStats but over bytesSent.
        final long lRate = lDuration == 0 ? 0 : (bytesSent / lDuration);
        final String sBytesPerSec = ByteUtils.formatSizeAuto(lRate);
        final String sBytesTotal = ByteUtils.formatSizeAuto(bytesSent);
        final String message = MessageFormat.format(sTemplate,
                                sBytesTotal, new Long(lDuration), sBytesPerSec);    
        return message;
    }
    
    // Values are multiplied by 8 (x << 3).
    protected final void fillLastTimes(StatsSource stats,
                    ScheduleControl userLastReadTime, ScheduleControl userLastWriteTime)
    {
        THConnectionMonitor connectionMonitor_loc = stats.getConnectionMonitor();
        // A value of -1 is passed on as 0 rather than shifted.
        long lastReadTime = connectionMonitor_loc.getLastTime((byte) 1);
        if (lastReadTime == -1)
        {
            userLastReadTime.setDeadline(0);
        }
        else
        {
            userLastReadTime.setDeadline(lastReadTime << 3);
        }
        long lastWriteTime = connectionMonitor_loc.getLastTime((byte) 0);
        if (lastWriteTime == -1)
        {
            userLastWriteTime.setDeadline(0);
        }
        else
        {
            userLastWriteTime.setDeadline(lastWriteTime << 3);
        }
        
    }    
    // eof RpsHandler
}
