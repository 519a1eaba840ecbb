/*
 * Request whose service name is the CheckNewTrialEnable.obc path under Constants.serverPath, with
 * query parameters ver from Constants.version, os encoded by StringCodec, and ip filled from
 * getClientVersion.
 */
package unnamed;

public class TrialCheckRequest extends BaseRequest {
	private static final String checkUrl =
		Constants.serverPath+"CheckNewTrialEnable"+"."+"obc";

	public TrialCheckRequest(AppContext context) {
		super(context);
	}

	public final String getServiceName(){
		StringBuffer buf = new StringBuffer(512);

		buf.append(checkUrl).append("?").append(
			"ver=").append(Constants.version).append(
			"&os=").append(StringCodec.encode(Constants.osName)).append(
			"&ip=").append(getClientVersion());

		return buf.toString();
	}
}
