package LorveTia;

import java.util.Hashtable;

/**
 * The connector files a request knows, by the name of a connector each holds.
 */
class ConnectorHolder {
	Hashtable<String, ConnectorFile> files = new Hashtable<String, ConnectorFile>();

	ConnectorFile getConnectorFile(String name) throws OperationException {
		ConnectorFile file = files.get(name);
		// An unknown connector name throws rather than returning null.
		if (file == null) throw new OperationException("rsb:connector", "There is no connector " + name + ".");
		return file;
	}
}
