/*
 * Reads and represents the units of a delta stream stored in a BufferedRandomAccessFile. Each
 * static reader notes the file pointer and reads a one-byte type. It then builds the matching
 * subclass, has the subclass read its body, and stamps the saved pointer as the unit's position.
 * I/O failures and unknown types both surface as MergeException.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public abstract class DeltaUnit implements BackupSource {
   /**
    * Offset of the unit's type byte in the file; the static readers set it after parsing.
    */
   protected long position = 0L;
   /**
    * Stays false unless a subclass sets it.
    */
   protected boolean active = false;

   public abstract int getType();

   public abstract long getLength();

   public abstract void writeTo(DataOutput out) throws IOException;

   protected abstract void readFrom(DataInput in) throws IOException;

   // The leading type byte selects the unit: 0 open, 1 append, 2 use-same, 3 close.
   public static final DeltaUnit read(BufferedRandomAccessFile in) throws MergeException {
      // The pointer is captured before the type byte is read, so position marks the start of the
      // whole unit rather than its body.
      long filePointer = in.getFilePointer();

      DeltaUnit unit;
      try {
         byte type = in.readByte();
         if (type == 0) {
            unit = new OpenDeltaUnit();
         } else if (type == 1) {
            unit = new DeltaAppendUnit();
         } else if (type == 2) {
            unit = new DeltaUseSameUnit();
         } else {
            if (type != 3) {
               throw new MergeException("[DeltaUnit.read][DeltaExpt] Invalid delta unit type");
            }

            unit = new CloseDeltaUnit();
         }

         unit.readFrom(in);
      } catch (IOException e) {
         throw new MergeException("[DeltaUnit.read][IOException] " + e.getMessage());
      }

      unit.position = filePointer;
      return unit;
   }

   /**
    * Works like read, but passes start and limit only to append units, through readWithinLimit.
    * Use-same units read their body as usual. Open and close units read nothing past the type byte
    * here.
    */
   public static final DeltaUnit readUnit(BufferedRandomAccessFile in, long start, long limit) throws MergeException {
      long filePointer = in.getFilePointer();

      DeltaUnit unit;
      try {
         byte type = in.readByte();
         if (type == 0) {
            unit = new OpenDeltaUnit();
         } else if (type == 3) {
            unit = new CloseDeltaUnit();
         } else if (type == 1) {
            unit = new DeltaAppendUnit();
            ((DeltaAppendUnit)unit).readWithinLimit(in, start, limit);
         } else {
            if (type != 2) {
               throw new MergeException("[DeltaUnit.readUnit][DeltaExpt] Invalid delta unit type");
            }

            unit = new DeltaUseSameUnit();
            unit.readFrom(in);
         }
      } catch (IOException e) {
         throw new MergeException("[DeltaUnit.readUnit][IOException] " + e.getMessage());
      }

      unit.position = filePointer;
      return unit;
   }

   public final boolean isActive() {
      return this.active;
   }

   public final long getPosition() {
      return this.position;
   }
}
