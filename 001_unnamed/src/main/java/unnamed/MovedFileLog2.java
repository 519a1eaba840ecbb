/*
 * Request type that passes server, backup set id, profile id and name, port and context unchanged
 * to MovedFileDescriptor. It supplies only its service name.
 */
package unnamed;

public class MovedFileLog2 extends MovedFileDescriptor {
    /**
     * Path is REPORT_FOLDER + "MovedFile.obc"; getServiceName appends the instance's file suffix to
     * it.
     */
    private static final String movedFileName =
        new StringBuffer().append(Constants.REPORT_FOLDER).append("MovedFile.").append("obc").toString();

    public MovedFileLog2(String server, String backupSetId, String profileId, String profileName, int port,
                         AppContext context) {
        super(server, backupSetId, profileId, profileName, port, context);
    }

    public final String getServiceName() {
        return new StringBuffer().append(movedFileName).append(getFileSuffix()).toString();
    }
}
