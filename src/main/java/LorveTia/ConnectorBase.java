package LorveTia;

/**
 * Base of the connectors: the request being served, and the parts of the rsb:info that a
 * subclass puts ahead of its own inputs.
 */
public class ConnectorBase
{
	protected ExecutionContext request = null;
	protected ExecutionContext activeRequest = null;

	// Subclasses that share inputs with other connectors set these; by default they add nothing.
	protected String header = "";
	protected String footer = "";
}
