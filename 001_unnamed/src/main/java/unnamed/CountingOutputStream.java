package unnamed;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream that, after each non-empty write, passes the written length
 * to its {@link ScheduleControl} when that reports itself as expired.
 */
public class CountingOutputStream extends FilterOutputStream {
	private ScheduleControl counter;
	
	public CountingOutputStream(OutputStream stream, ScheduleControl counter) {
		super(stream);
		this.counter = counter;
	}
	
	public final void write(byte[] b) throws IOException {
		this.write(b, 0, b.length);
	}
	
	public final void write(byte[] b, int off, int len) throws IOException {
		super.write(b, off, len);
		// Empty writes are passed to the stream but never reach the counter.
		if (len == 0) {
			return;
		}
		// The written length goes to setRetries only while the control reports that it has
		// expired.
		if (counter.isExpired()) {
			counter.setRetries(len);
		}
	}
}
