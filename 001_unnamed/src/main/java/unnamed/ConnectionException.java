/*
 * IOException for connection failures. The no-argument form takes its message from a shared
 * ExceptionResources under the unknown-exception key, and getRes hands that same instance to code
 * in the package.
 */
package unnamed;

import java.io.IOException;

public class ConnectionException extends IOException {

	//--------------------------------------------------------------------------
	// Member variables
	//--------------------------------------------------------------------------

	private static final ExceptionResources res = new ExceptionResources();

	//--------------------------------------------------------------------------
	// Constructors
	//--------------------------------------------------------------------------

	public ConnectionException() {
		this(res.getMessage(ExceptionResources.UNKNOWN_EXPT_KEY));
	}

	public ConnectionException(String message) {
		super(message);
	}

	static final ExceptionResources getRes()
	{
		return res;
	}
}
