/*
 * Builds the request for the server's GetChecksumInfo service. The service name is the fixed path
 * prefix followed by the query string built from the request's parameters.
 */
package unnamed;

/**
 * Request for the GetChecksumInfo service.
 */
public class ChecksumInfoRequest extends BackupRequest {
    private static final String prefix = new StringBuffer()
            .append(BackupPaths.BACKUP_PATH)
            .append("GetChecksumInfo.")
            .append("obc")
            .toString();

    public ChecksumInfoRequest(final String host,
                               final String id,
                               final String password,
                               final String backupSetId,
                               final String b2blogserver,
                               final int addMode,
                               final AppContext context,
                               final String backupType) {
        super(host, id, password, backupSetId, addMode, context);
        // The b2blogserver value is always sent as the OTHERS parameter.
        setParameter("OTHERS", b2blogserver);
        // CHECKSUM=LAST is added only for backup type I. Every other type sends no CHECKSUM
        // parameter at all.
        if ("I".equals(backupType)) {
            setParameter("CHECKSUM", "LAST");
        }
    }

    /**
     * {@inheritDoc}
     */
    public final String getServiceName() {
        return new StringBuffer().append(prefix).append(getQueryString()).toString();
    }
}
