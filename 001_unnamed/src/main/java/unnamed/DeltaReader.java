/*
 * Merges a chain of delta files into one output by replaying each delta's units into a
 * DeltaFileMerger. merge() reads this delta from its open unit to its close unit. It passes append
 * units through and resolves each use-same span in one of two ways: with no older delta it
 * forwards the span as is, and otherwise it asks the older DeltaReader to mergeRange that span,
 * which can recurse down the chain. Range lookups rely on getDeltaUnit, which moves the shared
 * reader and the dataCurPos/currentUnit pair onto the unit that covers a given data offset. To
 * avoid rescanning from the start, it remembers unit positions in three places: a ring of the last
 * eight units read going forward, a list of entries found by backward lookups, and one checkpoint
 * per 8 MiB of data offset.
 */
package unnamed;

import static unnamed.DateUtil.timestamp;
import static unnamed.ByteUtils.formatSizeAuto;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

class DeltaReader implements BackupSource {
	/**
	 * Size of the recentCache ring; the & 0x07 masks used with cacheIndex assume it stays 8.
	 */
	private static final int INORDER_CACHESIZE = 8;
	/**
	 * Number of 8 MiB checkpoint buckets, covering data offsets below 2^40 (0x20000 × 2^23).
	 */
	private static final int MAX_CHECKPOINT = 0x20000;
	/**
	 * Count of entries written to recentCache; masked with 0x07 to pick the slot, so it keeps
	 * climbing while the slots wrap.
	 */
	private int cacheIndex = 0;

	private DeltaCacheEntry[] recentCache = new DeltaCacheEntry[INORDER_CACHESIZE];
	/**
	 * Holds entries recorded after lookups that started behind dataCurPos; it is scanned linearly
	 * and nothing here removes entries.
	 */
	private ArrayList outOrderCache = new ArrayList(0x80);
	/**
	 * Indexed by dataCurPos >> 23 of a unit's end; each slot keeps the first unit recorded as
	 * ending in that 8 MiB bucket.
	 */
	private DeltaCacheEntry[] checkpoints = new DeltaCacheEntry[MAX_CHECKPOINT];

	private File file;
	private DeltaFileMerger writer;
	private BufferedRandomAccessFile reader;
	/**
	 * Data offset where currentUnit ends, i.e. the next unread position; a unit covers [dataCurPos
	 * - length, dataCurPos).
	 */
	private long dataCurPos;
	private DeltaUnit currentUnit;
	/**
	 * Older delta in the chain; null means use-same offsets are passed on to the writer unchanged.
	 */
	private DeltaReader prevDelta;
	private String logPrefix;

	public DeltaReader(DeltaFileMerger writer, BufferedRandomAccessFile reader, File file, DeltaReader prevDelta) {
		this.writer = writer;
		this.reader = reader;
		this.file = file;
		this.prevDelta = prevDelta;
		this.dataCurPos = 0L;
		this.currentUnit = null;
		this.logPrefix = "[" + file.getName() + "]";
		// Messages append a suffix such as ".merge]", giving "[name][DeltaFile.merge]".
		logPrefix += "[DeltaFile";
	}

	public final void merge() throws MergeException, IOException {
		long mergedPos = 0L;
		DeltaUnit du;
		// A delta must begin with an open unit; anything else is rejected before any other entry
		// reaches the writer.
		if ((du = DeltaUnit.read(reader)) instanceof OpenDeltaUnit) {
			writer.handleEntry(du);
		} else {
			throw new MergeException(timestamp() + logPrefix + ".merge] Invalid delta file format");
		}

		while (true) {
			// Cancellation is checked once per unit, so a cancel takes effect between units.
			if (writer.isCancelled())
				throw new CancelledException2("");
			du = DeltaUnit.read(reader);
			// Type 3 is the close unit: it is forwarded and ends the merge. Types other than 1, 2
			// and 3 fall through and are skipped.
			if (du.getType() == 3) {
				if (debug) {
					String msg = timestamp();
					msg += logPrefix + ".merge] Close the merge file";
					System.out.println(msg);
				}
				writer.handleEntry(du);
				break;
			} else if (du.getType() == 2) {
				DeltaUseSameUnit us = (DeltaUseSameUnit) du;
				long useLen = us.getLength();
				if (prevDelta == null) {
					if (debug) {
						String msg = timestamp();
						msg += logPrefix + ".merge] Use full backup file" + " lUseLen:" + useLen + "(" + formatSizeAuto(useLen) + ")" + " lDataCurPos:" + dataCurPos + "(" + formatSizeAuto(dataCurPos) + ")" + " lMergedPos:"
								+ mergedPos + "(" + formatSizeAuto(mergedPos) + ")";
						System.out.println(msg);
					}
					writer.handleEntry(du);
				} else {
					long prevStart = us.getOffset();
					long prevEnd = prevStart + us.getLength();
					if (debug) {
						String msg = timestamp();
						msg += logPrefix + ".merge] Getting USE data from previous delta.";
						msg += " lUseLen:" + useLen + "(" + formatSizeAuto(useLen) + ")";
						msg += " lPrevDataStart:" + prevStart + "(" + formatSizeAuto(prevStart) + ")";
						msg += " lPrevDataEnd:" + prevEnd + "(" + formatSizeAuto(prevEnd) + ")";
						msg += " lMergedPos:" + mergedPos + "(" + formatSizeAuto(mergedPos) + ")";
						System.out.println(msg);
					}
					// The span [offset, offset + length) is rewritten in terms of the older
					// delta's own units, placed at mergedPos in the output.
					prevDelta.mergeRange(prevStart, prevEnd, mergedPos);
				}
				// mergedPos counts output bytes so far and is advanced by both use-same and append
				// lengths.
				mergedPos += us.getLength();
			} else if (du.getType() == 1) {
				long appendLen = ((DeltaAppendUnit) du).getLength();
				mergedPos += appendLen;
				writer.handleEntry(du);
				if (debug) {
					String msg = timestamp();
					msg += logPrefix + ".merge] Add APPEND data to merged file.";
					msg += " lAppendLen:" + appendLen + "(" + formatSizeAuto(appendLen) + ")";
					msg += " lMergedPos:" + mergedPos + "(" + formatSizeAuto(mergedPos) + ")";
					System.out.println(msg);
				}
			}
		}
	}

	/**
	 * Emits units reproducing data [start, end) of this delta, resolving use-same pieces further
	 * down the chain; dst is the output offset. Example: if the unit covering start spans
	 * [100,150) with offset 1000, then start 120 and end 200 copy 30 bytes from source 1020 and
	 * recurse on [150,200).
	 */
	private final void mergeRange(long start, long end, long dst) throws MergeException {
		if (start >= end) {
			return;
		}

		DeltaUnit unit = getDeltaUnit(start, end);
		if (unit.getType() == 2) {
			DeltaUseSameUnit u = (DeltaUseSameUnit) unit;
			long off = u.getOffset();
			long len = u.getLength();
			if (prevDelta == null) {
				long srcStart = off + (len - (dataCurPos - start));
				// The copy stops at end when the range finishes inside this unit: with end 130 in
				// the example, copyLen is 10.
				long copyLen = dataCurPos <= end ? dataCurPos - start : end - start;
				DeltaUseSameUnit newU = new DeltaUseSameUnit(srcStart, copyLen);
				writer.handleEntry(newU);
				dst += copyLen;
			} else {
				long srcStart = off + (len - (dataCurPos - start));
				// The source end is the unit's end or, if end falls inside the unit, the matching
				// position within it.
				long srcEnd = dataCurPos <= end ? off + len : off + (len - (dataCurPos - end));
				prevDelta.mergeRange(srcStart, srcEnd, dst);
				dst += srcEnd - srcStart;
			}
		} else if (unit.getType() == 1) {
			DeltaAppendUnit u = (DeltaAppendUnit) unit;
			long len = u.getLength();
			byte[] bytes = u.getData();
			// Offset into the append unit's data array where start falls; count is capped at
			// whichever comes first, the unit's end or end.
			long appOff = len - (dataCurPos - start);
			int count = (int) (Math.min(dataCurPos, end) - start);
			DeltaAppendUnit newU = new DeltaAppendUnit(dst, count, bytes, (int) appOff, count);
			writer.handleEntry(newU);
			dst += count;
		}

		// Any remainder past this unit is handled by a recursive call that starts where the unit
		// ends.
		if (dataCurPos < end) {
			mergeRange(dataCurPos, end, dst);
		}
	}

	/**
	 * Compares a cached entry with a target offset: -1 when the unit covers it, the non-negative
	 * gap when the unit ends at or before it, and -2 when the unit lies wholly after it. For a
	 * unit spanning [100,150): 120 gives -1, 170 gives 20, 50 gives -2.
	 */
	private final long matchOffset(DeltaCacheEntry doff, long lDataStart) {
		DeltaUnit delta = doff.getUnit();
		long lDataNextPos = doff.getDataPos();
		long lDataCurPos = lDataNextPos - delta.getLength();

		boolean forward = lDataCurPos <= lDataStart && lDataStart < lDataNextPos;
		if (forward)
			return -1L;
		else if (lDataStart >= lDataNextPos) {
			return lDataStart - lDataNextPos;
		}
		return -2L;
	}

	/**
	 * Moves the reader and dataCurPos to a cached entry, leaving the reader just past that unit;
	 * active units are re-read from their own position rather than reused.
	 */
	private final void seekTo(DeltaCacheEntry doff) throws MergeException {
		if (doff.getUnit() == currentUnit)
			return;
		currentUnit = doff.getUnit();
		dataCurPos = doff.getDataPos();

		if (currentUnit.isActive()) {
			reader.seek(currentUnit.getPosition());
			currentUnit = DeltaUnit.read(reader);
		} else {
			reader.seek(doff.getFilePos());
		}
	}

	/**
	 * Puts currentUnit on the unit covering lDataStart and returns it. Each cache gives either an
	 * exact hit, used at once, or the entry ending closest before the target, from which the
	 * remaining units are read in order.
	 */
	private final DeltaUnit getDeltaUnit(long lDataStart, long endPos) throws MergeException {
		// forward decides whether new entries feed the recentCache ring or, for backward jumps,
		// the outOrderCache.
		boolean forward = dataCurPos <= lDataStart;
		DeltaCacheEntry doff = null;
		// Reading on from the current position is the baseline distance; if the target is behind,
		// Long.MAX_VALUE rules that option out.
		long minDist = lDataStart - dataCurPos;
		if (minDist < 0)
			minDist = Long.MAX_VALUE;

		// check the in order cache
		for (int i = cacheIndex - 1; i <= cacheIndex; i++) {
			DeltaCacheEntry offObj = recentCache[i & 0x07];
			if (offObj == null) {
				break;
			}
			long off = matchOffset(offObj, lDataStart);
			if (off == -1L) {
				seekTo(offObj);

				if (debug) {
					long curDist = dataCurPos - lDataStart;
					String msg = timestamp();
					msg += logPrefix + ".getDeltaUnit]" + " Obtained Offset from InOrderCache." + " Distance=" + curDist + "(" + formatSizeAuto(curDist) + ")" + " lDataCurPos=" + dataCurPos + "("
							+ formatSizeAuto(dataCurPos) + ")" + " lDataStart=" + lDataStart + "(" + formatSizeAuto(lDataStart) + ")";
					System.out.println(msg);
				}
				return currentUnit;
			} else if (off > -1L && off < minDist) {
				minDist = off;
				doff = offObj;
				if (debug) {
					String msg = timestamp();
					msg += logPrefix + ".getDeltaUnit]" + " Obtained a closer Offset from InOrderCache." + " Distance=" + minDist + "(" + formatSizeAuto(minDist) + ")" + " lDataCurPos=" + dataCurPos + "("
							+ formatSizeAuto(dataCurPos) + ")" + " lDataStart=" + lDataStart + "(" + formatSizeAuto(lDataStart) + ")";
					System.out.println(msg);
				}
			}
		}

		// try the items in the out order cache
		for (int i = 0; i < outOrderCache.size(); i++) {
			DeltaCacheEntry offObj = (DeltaCacheEntry) outOrderCache.get(i);
			if (offObj == null) {
				break;
			}
			long off = matchOffset(offObj, lDataStart);
			if (off == -1L) {
				seekTo(offObj);
				if (debug) {
					long curDist = dataCurPos - lDataStart;
					String msg = timestamp();
					msg += logPrefix + ".getDeltaUnit]" + " Obtained Offset from OutOrderCache." + " Distance=" + curDist + "(" + formatSizeAuto(curDist) + ")" + " lDataCurPos=" + dataCurPos + "("
							+ formatSizeAuto(dataCurPos) + ")" + " lDataStart=" + lDataStart + "(" + formatSizeAuto(lDataStart) + ")";
					System.out.println(msg);
				}

				return currentUnit;
			} else if (off > -1L && off < minDist) {
				minDist = off;
				doff = offObj;
				if (debug) {
					String msg = timestamp();
					msg += logPrefix + ".getDeltaUnit]" + " Obtained a closer Offset from OutOrderCache." + " Distance=" + minDist + "(" + formatSizeAuto(minDist) + ")" + " lDataCurPos=" + dataCurPos + "("
							+ formatSizeAuto(dataCurPos) + ")" + " lDataStart=" + lDataStart + "(" + formatSizeAuto(lDataStart) + ")";
					System.out.println(msg);
				}
			}
		}

		// check to see if we have a checkpoint of distance 2^23 = 8M
		int checkpt = (int) (lDataStart >> 23);
		int nextLargest = checkpt;

		for (int i = nextLargest; i >= 0; i--) {
			DeltaCacheEntry offObj = checkpoints[i];
			if (offObj != null) {
				long off = matchOffset(offObj, lDataStart);
				if (off == -1L) // if this found, we don't need to read anymore
				{
					seekTo(offObj);
					if (debug) {
						long curDist = dataCurPos - lDataStart;
						String msg = timestamp();
						msg += logPrefix + ".getDeltaUnit]" + " Obtained a Offset from Checkpoints." + " Distance=" + curDist + "(" + formatSizeAuto(curDist) + ")" + " lDataCurPos=" + dataCurPos + "("
								+ formatSizeAuto(dataCurPos) + ")" + " lDataStart=" + lDataStart + "(" + formatSizeAuto(lDataStart) + ")";
						System.out.println(msg);
					}
					return currentUnit;
				} else if (off > -1L && off < minDist) {
					minDist = off;
					doff = offObj;
					if (debug) {
						String msg = timestamp();
						msg += logPrefix + ".getDeltaUnit]" + " Obtained a closer Offset from Checkpoints." + " Distance=" + minDist + "(" + formatSizeAuto(minDist) + ")" + " lDataCurPos=" + dataCurPos + "("
								+ formatSizeAuto(dataCurPos) + ")" + " lDataStart=" + lDataStart + "(" + formatSizeAuto(lDataStart) + ")";
						System.out.println(msg);
					}
				}
			}
		}

		if (doff != null) {
			// jump to the closest cached position found
			seekTo(doff);
			if (debug) {
				long curDist = dataCurPos - lDataStart;
				String msg = timestamp();
				msg += logPrefix + ".getDeltaUnit]" + " Reset Offset to a closer distance." + " Distance=" + curDist + "(" + formatSizeAuto(curDist) + ")" + " lDataCurPos=" + dataCurPos + "("
						+ formatSizeAuto(dataCurPos) + ")" + " lDataStart=" + lDataStart + "(" + formatSizeAuto(lDataStart) + ")";
				System.out.println(msg);
			}
		}

		// Cleared so that the check after the loop requires at least one data unit to have been
		// read.
		doff = null;
		int block = 1;
		// Reads units until one ends past lDataStart; that unit is then the covering one.
		while (dataCurPos <= lDataStart) {
			if (debug) {
				if ((block & 3) == 0) {
					String msg = timestamp();
					msg += logPrefix + ".getDeltaUnit] Reading block" + block + ".";
					msg += " lDataCurPos:" + dataCurPos + "(" + formatSizeAuto(dataCurPos) + ")";
					msg += " lDataStart:" + lDataStart + "(" + formatSizeAuto(lDataStart) + ")";
					System.out.println(msg);
				}
			}
			currentUnit = DeltaUnit.readUnit(reader, dataCurPos, lDataStart);

			switch (currentUnit.getType()) {
			case 2:
			case 1:
				dataCurPos += currentUnit.getLength();
				// Stores the file pointer after the read, so seekTo later resumes just past this
				// unit.
				doff = new DeltaCacheEntry(reader.getFilePointer(), dataCurPos, currentUnit);
				checkpt = (int) (dataCurPos >> 23);
				if (checkpt < checkpoints.length && checkpoints[checkpt] == null) {
					if (debug) {
						String msg = timestamp();
						msg += logPrefix + ".getDeltaUnit]" + " Caching checkpoint" + checkpt + " lDataCurPos=" + dataCurPos + "(" + formatSizeAuto(dataCurPos) + ")";
						System.out.println(msg);
					}
					checkpoints[checkpt] = doff;
				}
				// Only forward reads enter the ring, so it reflects sequential progress.
				if (forward)
					recentCache[cacheIndex++ & 0x07] = doff;
				break;

			default:
				// Reaching a CloseDeltaUnit before the target is covered throws; other non-data
				// units are skipped without moving dataCurPos.
				if (!(currentUnit instanceof OpenDeltaUnit) && currentUnit instanceof CloseDeltaUnit) {
					String msg = timestamp();
					msg += logPrefix + ".getDeltaUnit] Unknown delta unit type. " + currentUnit.toString();
					throw new MergeException(msg);
				}
			}
			block++;
		} // end while
		if (doff == null) {
			String msg = timestamp();
			msg += logPrefix + ".getDeltaUnit] Offset should never be null";
			throw new MergeException(msg);
		}

		// The final unit of a backward lookup is kept in outOrderCache for later jumps into this
		// area.
		if (!forward) {
			outOrderCache.add(doff);
			if (debug) {
				String msg = timestamp();
				msg += logPrefix + ".getDeltaUnit]" + " Add to OutOrderCache" + checkpt + " lDataCurPos=" + dataCurPos + "(" + formatSizeAuto(dataCurPos) + ")";
				System.out.println(msg);
			}
		}

		return currentUnit;
	}
}
