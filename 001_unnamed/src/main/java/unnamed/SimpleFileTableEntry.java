/*
 * Table entry that holds one string value beside the key kept by FileTableEntry. The body is a
 * single modified UTF-8 string.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class SimpleFileTableEntry extends FileTableEntry {
    private String entryValue;

    public SimpleFileTableEntry() {
        // Also used by createEmpty; readBody later replaces the placeholder value.
        this("SIMPLE_FILE_TABLE_ENTY_NOT_INIT", "SIMPLE_FILE_TABLE_ENTY_NOT_INIT");
    }

    public SimpleFileTableEntry(String entryKey, String entryValue) {
        super(entryKey);
        this.entryValue = entryValue;
    }

    public final void writeBody(DataOutput out) throws IOException {
        // writeUTF throws UTFDataFormatException for strings over 65,535 encoded bytes.
        out.writeUTF(entryValue);
    }

    public final void readBody(DataInput in) throws IOException {
        entryValue = in.readUTF();
    }

    public final String toString() {
        return entryValue;
    }

    public final ItemFactory createEmpty() {
        return new SimpleFileTableEntry();
    }
}
