package LorveTia;

/**
 * Writes the items of a request to its output as a feed, entry by entry.
 */
public interface ResponseWriter {
	void writeEntry(RequestContext rs, AttributeItem item) throws OperationException;

	void endFeed(RequestContext rs) throws OperationException;

	/**
	 * This method declares no exception, so it cannot report a failure of its own.
	 */
	void writeError(RequestContext rs, OperationException e);
}
