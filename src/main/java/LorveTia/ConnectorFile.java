package LorveTia;

import java.util.Hashtable;

/**
 * A connector file: the connectors it holds, by name.
 */
class ConnectorFile {
	Hashtable<String, ConnectorInfo> infos = new Hashtable<String, ConnectorInfo>();

	ConnectorInfo getInfo(String name) throws ConnectorException2 {
		ConnectorInfo info = infos.get(name);
		if (info == null) throw new ConnectorException2("rsb:connector", "The connector " + name + " is not in its file.");
		return info;
	}
}
