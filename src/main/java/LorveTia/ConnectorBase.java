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
}
