/*
 * Job that submits trial-account details through NewTrialRequest and reads only the first line of
 * the reply. Only the exact line "<Reply><OK/></Reply>" counts as success. Any other line,
 * including null at end of stream, raises an IOException with a localized message chosen by reply
 * code; unknown codes get a generic not-created message naming loginName. run prints any
 * exception, so its caller sees no failure.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TrialAccountRequest extends BaseJob {

	private AppContext context = null;

	private String loginName = null;
	private String name = null;
	private String email = null;
	private String phone = null;
	private String country = null;
	private String region = null;

	public TrialAccountRequest(AppContext context0, String loginName0, String name0, String email0, String phone0, String country0,
		String region0) {
		super(0);
		context = context0;

		loginName = loginName0;
		name = name0;
		email = email0;
		phone = phone0;
		country = country0;
		region = region0;
	}

	public final void requestTrialAccount() throws IOException {

		InputStream stream = new NewTrialRequest(context, loginName, name, email, phone, country, region)
			.openStream();
		String result = "";

		final BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

		try {
			// The reader is closed in the finally block whether the reply is accepted or rejected.
			if (!"<Reply><OK/></Reply>".equals(result = reader.readLine())) {
				LanguageBundle res = AppContext.getLanguageBundle();

				String msg = res.formatMessage("NEW_TRIAL_ACCOUNT_NOT_CREATE",
					new Object[] {
					loginName});

				// Each known reply code replaces the default message; an unrecognized reply keeps
				// the generic one.
				if ("<Reply><LOGIN_NAME_IS_USED/></Reply>".equals(result)) {
					msg = res.formatMessage("NEW_TRIAL_ACCOUNT_EXIST", new Object[] {
						loginName});
				}

				if ("<Reply><FREE_TRIAL_NOT_ENABLED/></Reply>".equals(result)) {
					msg = res.getMessage("FREE_TRIAL_NOT_ENABLED");

				}

				if ("<Reply><NO_TRIAL_HOME_AVAIL/></Reply>".equals(result)) {
					msg = res.getMessage("NO_TRIAL_HOME_AVAIL");
				}

				throw new IOException(msg);
			}
		} finally {
			reader.close();
		}
	}

	public final void run() {
		try {
			requestTrialAccount();
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}

}
