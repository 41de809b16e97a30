package LorveTia;

import java.util.Hashtable;

/**
 * A connector file: the connectors it holds, by name.
 */
class ConnectorFile {
	Hashtable<String, ConnectorInfo> infos = new Hashtable<String, ConnectorInfo>();

	ConnectorInfo getInfo(String name) throws OperationException {
		ConnectorInfo info = infos.get(name);
		// A missing name throws rather than returning null.
		if (info == null) throw new OperationException("rsb:connector", "The connector " + name + " is not in its file.");
		return info;
	}
}
