/*
 * Server request that opens a trial account. The constructor hands the credentials to BaseRequest
 * and adds timezone, alias, email and language parameters. getServiceName appends user id,
 * version, encoded OS name and IP address as query parameters.
 */
package unnamed;

public class NewTrialRequest extends BaseRequest
{
	/**
	 * The servlet path followed by "NewTrial.obc".
	 */
	private static final String TRIAL_URL_PREFIX = Constants.SERVLET_PATH + "NewTrial." + "obc";

	private String userId;
	
	public NewTrialRequest(AppContext context,
						   String userId,
						   String password,
						   String timezone,
						   String alias,
						   String email,
						   String country)
	{
		super(userId, password, context);
		super.setParameter("TIMEZONE", timezone);
		super.setParameter("ALIAS", alias);
		super.setParameter("EMAIL", email);
		super.setParameter("LANGUAGE", country);
		this.userId = userId;
	}

	public final String getServiceName()
	{
		return TRIAL_URL_PREFIX + "?u=" + userId + "&ver=" + Constants.VERSION + "&os=" +
			StringCodec.encode(Constants.OS_NAME) + "&ip=" + getIpAddress();
	}
}
