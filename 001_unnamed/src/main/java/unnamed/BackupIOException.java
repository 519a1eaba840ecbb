/*
 * IOException whose no-argument form takes its message from one shared ErrorMessages instance
 * under the default error key.
 */
package unnamed;

import java.io.IOException;

public class BackupIOException extends IOException implements LfsDebugFlags {
    private static final ErrorMessages messages = new ErrorMessages();

    public BackupIOException() {
        this(messages.getMessage(ErrorMessages.DEFAULT_ERROR_KEY));
    }

    public BackupIOException(String message) {
        super(message);
    }
}
