package LorveTia;

/**
 * Writes the items of a request to its output as a feed, entry by entry.
 */
public interface ResponseWriter {
	void writeEntry(RequestContext rs, AttributeItem item) throws ConnectorException2;

	void endFeed(RequestContext rs) throws ConnectorException2;

	void writeError(RequestContext rs, ConnectorException2 e);
}
