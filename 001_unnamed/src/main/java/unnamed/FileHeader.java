/*
 * Stores a set of named items in one fixed-size block of blockSize bytes: a six-byte header, the
 * encoded items, then 0xFF fill up to the block end. When the items do not fit after the header,
 * writeData writes a block holding only the 5A header and fill, and puts the items behind a 5B
 * header in the separate extension file. read reverses this, parsing the block directly or
 * following a 5A header to the extension file. The header field is state shared by reading and
 * writing. Files are opened with java.io streams unless a FileManager is supplied, while block
 * writes go to a caller-supplied RandomAccessFile.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;

public class FileHeader extends AbstractRequestBase {

    /**
     * Header that writeBlock and writeFile put in front of their output; read overwrites it with
     * the first six bytes of the data file, so it keeps the last header read until
     * writeWithExtension resets it to the default.
     */
    private byte[] header = { (byte) 0x01, (byte) 0x02, (byte) 0x03, (byte) 0x04, (byte) 0x05, (byte) 0x06 };

    public static final byte[] DEFAULT_HEADER = { (byte) 0x01, (byte) 0x02, (byte) 0x03, (byte) 0x04,
            (byte) 0x05, (byte) 0x06 };

    /**
     * When a file is read, only the first two bytes of the 5A and 5B headers are compared; the
     * other four are written as zeros.
     */
    public static final byte[] HEADER_ID_5A = { (byte) 0x05, (byte) 0x0A, 0x0, 0x0, 0x0, 0x0 };

    public static final byte[] HEADER_ID_5B = { (byte) 0x05, (byte) 0x0B, 0x0, 0x0, 0x0, 0x0 };

    private static final int HEADER_LENGTH = DEFAULT_HEADER.length;

    /**
     * Returns a block with no items: the default header followed by 0xFF up to blockSize, so a
     * blockSize of 16 gives six header bytes and ten 0xFF bytes; blockSize must be at least six or
     * the copy throws.
     */
    public static final byte[] createPaddedHeader(int blockSize) {
        byte[] ret = new byte[blockSize];
        System.arraycopy(DEFAULT_HEADER, 0, ret, 0, FileHeader.DEFAULT_HEADER.length);

        for (int i = FileHeader.DEFAULT_HEADER.length; i < ret.length; i++) {
            ret[i] = (byte) 0xFF;
        }

        return ret;
    }

    private File dataFile;

    private File extFile;

    private int blockSize;

    private FileManager fileManager;

    public FileHeader(File dataFile, File extFile, int blockSize, FileManager fileManager) {
        this.dataFile = dataFile;
        this.extFile = extFile;
        this.blockSize = blockSize;
        this.fileManager = fileManager;
    }

    public final String getProperty(String name) {
        return getString(name);
    }

    public final void setProperty(String name, String value) {
        putString(name, value);
    }

    public final void setNumber(String name, long value) {
        addLong(name, value);
    }

    public final void clearItems() {
        clear();
    }

    /**
     * Reads the items of an extension file, up to its 0xFF fill or its end.
     */
    private final void loadItems(InputStream is) throws IOException {
        readFrom(is);
    }

    private final byte[] createPadding() {
        byte[] ret = new byte[blockSize - header.length];

        for (int i = 0; i < ret.length; i++) {
            ret[i] = (byte) 0xFF;
        }

        return ret;
    }

    public final void parse(byte[] tail) throws BlockCorruptionException {
        parseFrom(tail, 0);
    }

    /**
     * Replaces all items with those decoded from tail starting at startPos; each
     * ParameterItem.parse call decodes one item, and its byte count moves pos to where the next
     * item starts. Parsing stops when that byte is 0xFF or the array ends, so fill placed right
     * after the header yields no items.
     */
    public final void parseFrom(byte[] tail, final int startPos) throws BlockCorruptionException {
        clearItems();
        int pos = startPos;

        while (tail.length > pos && tail[pos] != (byte) 0xFF) {
            NamedData nd = ParameterItem.parse(tail, pos);
            addItem(nd);
            pos += nd.getCount();
        }
    }

    /**
     * Writes header, body and, only when the two together are shorter than blockSize, 0xFF fill up
     * to blockSize; a longer body is written whole with no fill. With a FileManager, that manager
     * creates missing directories, deletes any existing file and opens the stream with the
     * compress flag.
     */
    private final void writeFile(byte[] body, File file, boolean isCompress) throws IOException {
        if (fileManager == null) {
            File folder = new File(file.getParent());

            if ((folder != null) && (!folder.exists())) {
                folder.mkdirs();
            }

            if (file.exists() && file.isDirectory()) {
                file.delete();
            }

            OutputStream os = new BufferedOutputStream(new FileOutputStream(file), 2048);
            try {
                os.write(header);
                os.write(body);

                if (body.length + header.length < blockSize) {
                    byte[] padding = new byte[blockSize - header.length - body.length];

                    for (int i = 0; i < padding.length; i++) {
                        padding[i] = (byte) 0xFF;
                    }

                    os.write(padding);
                }
            } finally {
                os.close();
            }
        } else {
            String dataFilename = file.getPath();
            File folder = new File(file.getParent());

            if ((folder != null) && (!fileManager.existsDirectory(folder.getPath()))) {
                fileManager.makeDirectories(folder.getPath());
            }

            if (fileManager.exists(dataFilename)) {
                fileManager.delete(dataFilename);
            }

            OutputStream os = fileManager.getOutputStream(dataFilename, false, isCompress, "FileHeader.writeExt");
            try {
                os.write(header);
                os.write(body);

                if (body.length + header.length < blockSize) {
                    byte[] padding = new byte[blockSize - header.length - body.length];

                    for (int i = 0; i < padding.length; i++) {
                        padding[i] = (byte) 0xFF;
                    }

                    os.write(padding);
                }
            } finally {
                os.close();
            }
        }
    }

    /**
     * Writes the items into raf at offset zero when their encoding fits in blockSize minus the
     * header length, such as 500 bytes in a 512-byte block with a six-byte header; larger
     * encodings take the extension path.
     */
    public final void writeData(RandomAccessFile raf) throws IOException {
        byte[] tailBytes = super.getBytes();

        if ((tailBytes.length > (blockSize - header.length))) {
            // TYPE=ATT is added before the items are encoded again, so the extension file carries
            // this extra item, while the size test above used the encoding without it.
            setProperty("TYPE", "ATT");
            writeWithExtension(super.getBytes(), true, raf);
        } else {
            writeBlock(tailBytes, raf);
        }
    }

    /**
     * Order matters: the 5A block is written while header is 5A, then header switches to 5B for
     * the extension file. After this call header is back to the default.
     */
    private final void writeWithExtension(byte[] tailBytes, boolean isCompress, RandomAccessFile raf) throws IOException {
        header = HEADER_ID_5A.clone();
        writeBlock(createPadding(), raf);

        header = HEADER_ID_5B.clone();
        writeFile(tailBytes, extFile, isCompress);
        header = DEFAULT_HEADER.clone();
    }

    /**
     * Always writes exactly blockSize bytes from the start of raf: the current header, tailBytes,
     * then 0xFF fill; tailBytes must fit in blockSize minus the header length.
     */
    private final void writeBlock(byte[] tailBytes, RandomAccessFile raf) throws IOException {
        raf.seek(0);
        byte[] block = new byte[blockSize];
        System.arraycopy(header, 0, block, 0, header.length);
        System.arraycopy(tailBytes, 0, block, header.length, tailBytes.length);

        for (int i = (tailBytes.length + header.length); i < block.length; i++) {
            block[i] = (byte) 0xFF;
        }

        raf.write(block);
    }

    /**
     * Reads the six-byte header into the header field, then chooses by its value: the default
     * header means the next blockSize minus six bytes are parsed as items, and a 5A prefix means
     * the items come from the extension file. A 5B prefix raises Header5BException, and any other
     * header raises IncorrectHeaderException.
     */
    public final void read() throws IOException {
        InputStream is = (fileManager == null) ? new BufferedInputStream(new FileInputStream(dataFile),
                2048) : fileManager.getInputStream(dataFile.getPath());

        try {
            readFully(is, header);

            if (Arrays.equals(DEFAULT_HEADER, header)) {
                byte[] blockBytes = new byte[blockSize - header.length];
                readFully(is, blockBytes);
                parse(blockBytes);
            } else if ((HEADER_ID_5A[0] == header[0]) && (HEADER_ID_5A[1] == header[1])) {
                readExtension();
            } else if ((HEADER_ID_5B[0] == header[0]) && (HEADER_ID_5B[1] == header[1])) {
                StringBuffer sbuf = new StringBuffer();
                sbuf.append("Found HEADER_ID_5B for file '");
                sbuf.append(dataFile.toString());
                sbuf.append("'");
                throw new Header5BException(sbuf.toString());
            } else {
                StringBuffer sbuf = new StringBuffer();
                sbuf.append("Incorrect file header '");
                sbuf.append(dataFile.toString());
                sbuf.append("'");
                throw new IncorrectHeaderException(sbuf.toString());
            }
        } finally {
            is.close();
        }
    }

    /**
     * The extension file must start with the two 5B bytes; they are read into a local buffer, so
     * the header field keeps the 5A value read from the data file.
     */
    private final void readExtension() throws IOException {
        byte[] b = new byte[HEADER_LENGTH];

        InputStream is = (fileManager == null) ? new BufferedInputStream(new FileInputStream(extFile),
                2048) : fileManager.getInputStream(extFile.getPath());

        try {
            readFully(is, b);

            if ((HEADER_ID_5B[0] != b[0]) || (HEADER_ID_5B[1] != b[1])) {
                StringBuffer sbuf = new StringBuffer();
                sbuf.append("[FileHander.readHeaderExt] Cannot find HEADER_ID_5B for '");
                sbuf.append(extFile.toString());
                sbuf.append("'");
                throw new IncorrectHeaderException(sbuf.toString());
            }

            loadItems(is);
        } finally {
            is.close();
        }
    }

    public final byte[] getBytes() {
        return buildBlock();
    }

    /**
     * Unlike writeBlock it always uses the default header, not the header field, and there is no
     * extension fallback, so the encoded items must fit in blockSize minus six bytes.
     */
    public final byte[] buildBlock() {
        byte[] tailBytes = super.getBytes();
        byte[] block = new byte[blockSize];
        System.arraycopy(FileHeader.DEFAULT_HEADER, 0, block, 0, FileHeader.DEFAULT_HEADER.length);
        System.arraycopy(tailBytes, 0, block, FileHeader.DEFAULT_HEADER.length, tailBytes.length);

        for (int i = (FileHeader.DEFAULT_HEADER.length + tailBytes.length); i < block.length; i++) {
            block[i] = (byte) 0xFF;
        }

        return block;
    }

    /**
     * Loops because one read may return fewer bytes than asked; reaching end of stream before b is
     * full raises BlockCorruptionException instead of leaving the buffer partly filled.
     */
    private static final void readFully(InputStream is, byte[] b) throws IOException {
        int bufPtr = 0;

        do {
            int bytesRead = is.read(b, bufPtr, b.length - bufPtr);

            if (bytesRead == -1) {
                throw new BlockCorruptionException("Block Corruption");
            }

            bufPtr += bytesRead;
        } while (bufPtr != b.length);
    }
}
