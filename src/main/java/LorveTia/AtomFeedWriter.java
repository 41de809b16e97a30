package LorveTia;

import java.io.OutputStream;

/**
 * <p>Instances of this class are used to write atom feeds to a webbrowser for
 * an 'OData' service.
 *
 * <p>When an error is encountered the writer writes an error document of the following form
 * to the response stream: <pre> <error
 * xmlns="http://schemas.microsoft.com/ado/2007/08/dataservices/metadata">
 * <code>...</code> <message xml:lang="en-US">someerror.</message> </error> </pre>
 *
 * <p>On success the writer produces a document of the following form: <pre> <?xml
 * version="1.0" encoding="UTF-8"?> <Entity
 * xmlns="http://www.w3.org/2005/Atom"
 * xmlns:m="http://schemas.microsoft.com/ado/2007/08/dataservices/metadata" >
 * <element m:type="InternalContainerSchema.EntityOutput">
 * <property1>value</property1> <property2 m:null="true"/> </element> </Entity> </pre>
 */
public class AtomFeedWriter implements ResponseWriter
{
	/** The atom namespace */
	public static final String NAMESPACE_ATOM = "http://www.w3.org/2005/Atom";

	/** The dataservices name space */
	public static final String NAMESPACE_DATA_SERVICES = "http://schemas.microsoft.com/ado/2007/08/dataservices";

	/** The dataservices metadata name space */
	public static final String NAMESPACE_DATA_SERVICES_METADATA = NAMESPACE_DATA_SERVICES + "/metadata";

	/** The dictionary key for the odata title. */
	private static final String TITLE_ATTR = "odata:title";

	/** The dictionary key for the odata container name. */
	private static final String CONTAINER_ATTR = "odata:container";

	/** Constant to indicate a bad request */
	private static final int STATUS_BAD_REQUEST = 400;

	/** Constant to indicate a no content */
	private static final int STATUS_NO_CONTENT = 204;

	/** Constant representing a succesful status. */
	private static final int STATUS_OK = 200;

	/** The indent string. */
	private static String INDENT = "  ";

	/** The double indent to use */
	private static String DOUBLE_INDENT = INDENT + INDENT;

	/** The data buffer */
	private StringBuffer buffer = new StringBuffer();

	/** The flag indicating if the root element is written yes or no. */
	private boolean rootWritten = false;

	/** The current entity set to use. */
	private SchemaParser entitySet = null;

	/** The odata entity name */
	private String entityName = "";

	/** The odata container name. */
	private String containerName = "";

	/** The item count. */
	private int entryCount = 0;

	/**
	 * Writes an error to the response based on a specific {@code
	 * OperationException}.
	 *
	 * @param rs the resource to write the specified error to
	 * @param e the exception to convert and write to the specified resource
	 */
	@Override
	public void writeError(RequestContext rs, OperationException e)
	{
		// Any failure while writing the error is swallowed, so the caller never sees it.
		try
		{
			// Setup the entry format
			rs.getSection("_httpheaders").set("Content-Type", "application/xml;charset=utf-8");

			// Drop the entries not yet written, then add the header and write the response.
			buffer.setLength(0);
			buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
			// This literal equals NAMESPACE_DATA_SERVICES_METADATA.
			buffer.append("<error xmlns=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\">\r\n");
			buffer.append(INDENT + "<code>" + StringUtils.escapeXml(e.getCode()) + "</code>\r\n");
			buffer.append(INDENT + "<message xml:lang=\"en-US\">" + StringUtils.escapeXml(e.getMessage()) + "</message>\r\n");
			buffer.append("</error>");

			// The 400 applies only if no status of 400 or above was set already.
			writeResponse(rs, STATUS_BAD_REQUEST);
		}
		catch (Exception ex)
		{
			// Do nothing.
		}
	}

	/**
	 * Completes the atom feed that has been written.
	 *
	 * @param rs the resource to complete the feed
	 * @throws OperationException if an error writing to the resource occurs
	 */
	@Override
	public void endFeed(RequestContext rs) throws OperationException
	{
		// End the xml element.
		if (rootWritten)
		{
			// The root is closed only if writeEntry opened it.
			buffer.append("</"+entityName+">");
		}

		// And finally send it to the output stream. If everything is empty, simply send empty feed.
		if (entitySet.columns.size() <= 0)
		{
			// We have no content
			writeResponse(rs, STATUS_NO_CONTENT);
		}
		else
		{
			// Feed is ready.
			flushFeed(rs);
		}
	}

	/**
	 * Read info from the resource and store it until its needed.
	 *
	 * @param rs the resource to read from
	 * @throws OperationException if an error reading from the resource occurs
	 */
	public void readRequestInfo(RequestContext rs) throws OperationException
	{
		AttributeItem attributes = rs.getAttributes();
		// Without a title, the entity name, container name and entity set keep their previous
		// values.
		if (attributes != null && attributes.getAttribute(TITLE_ATTR) != null)
		{
			// Store it.
			entityName = attributes.getAttribute(TITLE_ATTR);
			containerName = attributes.getAttribute(CONTAINER_ATTR);

			// Find entity
			if (rs.state.operationStack.size() > 0)
			{
				// Use the current element
				OperationStackEntry e = (OperationStackEntry) rs.state.operationStack.peek();
				if (e != null)
				{
					entitySet = e.getDescriptor();
				}
			}
			else
			{
				// Look up the operation by name.
				String opName = attributes.getAttribute("_opname");
				if (opName != null)
				{
					entitySet = (SchemaParser) rs.state.operations.get(opName);
				}
			}
		}
	}

	/**
	 * Writes an entry to the resource's stream.
	 *
	 * @param rs the resource to write to
	 * @param item the entry to write
	 * @throws OperationException if an error while writing to the resource occurs
	 */
	@Override
	public void writeEntry(RequestContext rs, AttributeItem item) throws OperationException
	{
		// If content was not yet written, add the xml header and root element
		if (!rootWritten)
		{
			// Add header
			buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
			// The root element is named after the entity title. Atom is the default namespace, and
			// the "m" prefix is bound to the metadata namespace.
			buffer.append("<" + entityName + " xmlns=\"" + NAMESPACE_ATOM + "\" ");
			buffer.append("xmlns:m=\"" + NAMESPACE_DATA_SERVICES_METADATA + "\" >\r\n");
			rootWritten = true;
		}

		// Get the schema name to use.
		String schemaName = "\"" + "Internal" + containerName + "Schema" + "." + entityName + "Output" + "\"";

		// Write the atom entry.
		buffer.append(INDENT + "<element m:type=" + schemaName + ">\r\n");
		// Elements follow the entity set's property order. A property with no value is written as
		// an m:null element.
		for (int i = 0; i < entitySet.columns.size(); i++)
		{
			// Get value to write.
			ColumnInfo p = (ColumnInfo) entitySet.columns.get(i);
			String property = p.name;
			String value = item.getAttribute(property);
			if (value != null)
			{
				// Write it.
				buffer.append(DOUBLE_INDENT + "<" + property + ">");
				buffer.append(StringUtils.escapeXml(value));
				buffer.append("</" + property + ">\r\n");
			}
			else
			{
				// Write nil node.
				buffer.append(DOUBLE_INDENT + "<" + property + " m:null=\"true\"/>\r\n");
			}
		}
		buffer.append(INDENT + "</element>\r\n");

		// Flush after every 150 entries.
		this.entryCount++;
		// The flush happens on the 151st entry. Flushed output is a partial document; endFeed
		// writes the closing root tag later.
		if (this.entryCount > 150)
		{
			flushFeed(rs);
			this.entryCount = 0;
		}
    }

	/**
	 * Flushes the current feed to the resource.
	 *
	 * @param rs the resource to flush the feed to
	 * @throws OperationException if an error writing to the resource occurs
	 */
	protected void flushFeed(RequestContext rs) throws OperationException
	{
		// Write it.
		writeResponse(rs, STATUS_OK);
	}

	/**
	 *  Write the response with the proper response code.
	 *
	 * @param rs the resource to write to.
	 * @param statusCode the status code to set if no error status was set before.
	 * @throws OperationException if an error occurs
	 */
	protected void writeResponse(RequestContext rs, int statusCode) throws OperationException
	{
		try
		{
			// Set the return code if an error was not set before.
			ProviderConfig p = ProviderRegistry.getCurrent();
			// An error status of 400 or above is kept, so success codes never overwrite it.
			if (p != null && (p.getConnection().getStatusCode() < 400))
			{
				p.getConnection().setStatusCode(statusCode);
			}

			// Write the response.
			OutputStream output = rs.outputStream;
			// The bytes are UTF-8 to match the XML declaration and Content-Type.
			byte[] bytes = StringUtils.toBytes(buffer.toString());
			// With no output stream, the data is dropped but the buffer is still cleared.
			if (output!= null)
			{
				output.write(bytes);
				output.flush();
			}

			// Reset internal state for next request.
			buffer.setLength(0);
		}
		catch (Exception e)
		{
			// All write failures, including I/O ones, surface as this single error. The buffer is
			// left uncleared.
			throw new OperationException("rsb:ds_response", "Unable to write an ATOM feed to the response stream.The write failed because of the following error." + CodedException.getMessageOf(e));
		}

	}
}
