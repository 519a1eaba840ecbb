/*
 * Writes each delta unit of a merge to one output file. An open unit creates the file, and any
 * missing parent directories, behind a 32 KB buffer and writes itself first. Later units are
 * appended to that stream, and a close unit writes itself and then closes the file. Any failure is
 * rethrown as a MergeException carrying the original message.
 */
package unnamed;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class MergeDeltaFileWriter extends DeltaFileMerger implements BackupSource {

    private final int bufferSize = 32768;
    private File outputFile;
    private DataOutputStream output;

    public MergeDeltaFileWriter(DeltaContext deltacontext, ArrayList arraylist, File file) {
        super(deltacontext, arraylist);
        output = null;
        outputFile = file;
    }

    public final void handleEntry(DeltaUnit deltaunit) throws MergeException {
        try {

            // With no output file configured, an open unit takes the plain write branch instead of
            // opening a file.
            if (deltaunit instanceof OpenDeltaUnit && outputFile != null) {
                File file = outputFile.getParentFile();
                if (file != null && !file.exists())
                    file.mkdirs();
                BufferedOutputStream bufferedoutputstream = new BufferedOutputStream(new FileOutputStream(outputFile), bufferSize);
                output = new DataOutputStream(bufferedoutputstream);
                deltaunit.writeTo(output);
            }

            else if (deltaunit instanceof CloseDeltaUnit) {
                deltaunit.writeTo(output);
                output.close();
            }

            else {
                deltaunit.writeTo(output);
            }
        }

        catch (Exception e) {

            if (BackupSource.debug)
                e.printStackTrace();
            throw new MergeException((new StringBuffer("[MergeDeltaFileGenerator.emitUnit] ")).append(e.getMessage()).toString());

        }
    }
}
