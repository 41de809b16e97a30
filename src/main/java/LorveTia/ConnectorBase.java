package LorveTia;

/**
 * Base of the connectors: the request being served, and the parts of the rsb:info that every
 * connector puts before and after its own inputs.
 */
public class ConnectorBase
{
	protected ExecutionContext request = null;
	protected ExecutionContext activeRequest = null;

	protected static String header = "<input name='timeout' desc='The seconds to wait for a reply from Google.' default='60'/>";
	protected static String footer = "<input name='logfile' desc='The file the inputs are logged to.'/>";

	/**
	 * Maps the statuses that the Maps web services share to the error code given; OK returns
	 * normally, and a status not named here is a server error.
	 */
	protected static void checkMapsStatus(String status, String code, String service, String request) throws OperationException {
		// A null status matches none of these names.
		if ("OK".equals(status)) {
			return;
		} else if ("OVER_QUERY_LIMIT".equals(status)) {
			throw ErrorMessages.createException(code, "{0}: The service has received too many requests from your application within the allowed time period.", new Object[]{status});
		} else if ("REQUEST_DENIED".equals(status)) {
			throw ErrorMessages.createException(code, "{0}: The service denied use of the " + service + " service by your application.", new Object[]{status});
		} else if ("INVALID_REQUEST".equals(status)) {
			throw ErrorMessages.createException(code, "{0}: The request is invalid.", new Object[]{status});
		}
		// Every status not named above, null included, ends here as a server error with the given
		// code.
		throw ErrorMessages.createException(code, "{0}: A " + request + " request could not be processed due to a server error. The request may succeed if you try again.", new Object[]{status});
	}
}
