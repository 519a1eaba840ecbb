/*
 * Passes the credentials to BaseRequest and composes a GetProfile.obc address with user, version,
 * OS and client query parameters.
 */
package unnamed;

/*
 * Builds the GetProfile request URL for a user.
 */
public class ProfileUrl extends BaseRequest
{
	private String userName;

	private static final String profileBaseUrl = Constants.baseUrl + "GetProfile." + "obc";

	public ProfileUrl(AppContext context, String userName, String userPassword)
	{
		super(userName, userPassword, context);
		this.userName = userName;
	}

	public final String getServiceName()
	{
		// Only the OS name passes through StringCodec.encode; the other values are appended as
		// they are.
		return profileBaseUrl + "?u=" + userName + "&ver=" + Constants.version + "&os=" + StringCodec.encode(Constants.osName) + "&ip=" + getClientVersion();
	}
}
