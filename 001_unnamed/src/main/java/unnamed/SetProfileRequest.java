package unnamed;

/**
 * Generates the SetProfile request.
 *
 */
public class SetProfileRequest extends BaseRequest 
{
    // The URL prefix for SetProfile request
	private static final String PROFILE_URL_PREFIX = Constants.URL_PREFIX + "SetProfile.obc";
	private String userId;
	
	public SetProfileRequest(AppContext context, String hid, String password,
		byte[] fullXPkg, boolean sendReport)
	{
		// Use super constructor to set authinfo
		super(hid, password, context);
		this.userId = hid;
		
		// Set other params
		putBinaryParam("OTHERS", fullXPkg);
		// The report flag is sent as "Y" or "N".
		putParam("SEND_REPORT", sendReport?"Y":"N");
	}
	
	public final String getServiceName() 
	{
		// The user id is added to the query without encoding; only the OS name goes through
		// StringCodec.
		return PROFILE_URL_PREFIX + "?u=" + userId + "&ver=" + Constants.VERSION 
			+ "&os=" + StringCodec.encode(Constants.OS_NAME) + "&ip=" + getClientVersion();
	}
}
