package LorveTia;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Base of the formatters that write a request's items as one document. write runs begin, which
 * reads the request's inputs (odata:*) and the columns of its entity set (the schema of the
 * operation named by _opname), then beginResults, writeItem for each item and endResults; an
 * error is written instead with writeError. The output goes to the request's output stream.
 */
abstract class ResultFormatter {
	protected static final String stringType = "string";
	protected static final String textType = "text";
	protected static final String dateType = "datetime";
	protected static final String numberType = "number";
	protected static final String booleanType = "boolean";
	protected static final String rawType = "raw";

	protected AttributeItem inputs;
	protected String serviceRoot = "";
	protected String entitySetName = "";
	protected StringBuffer output = new StringBuffer();
	protected StringBuffer entityKey = new StringBuffer();
	/** Column name to JSON type. */
	protected Hashtable columns = new Hashtable();
	protected Hashtable selectedColumns = new Hashtable();
	protected int rowCount = 0;
	protected int bufferedRows = 0;
	private Vector keys = new Vector();

	public void write(RequestContext resource) {
		try {
			begin(resource);
			beginResults(resource, resource.getHeader());
			for (int i = 0; i < resource.getItems().size(); i++) writeItem(resource, resource.getItems().get(i));
			endResults(resource);
		} catch (OperationException ex) {
			// Text built but not yet flushed is dropped, so only the error document follows; bytes
			// flushed earlier stay in the stream.
			output.setLength(0);
			writeError(resource, ex);
			// A failure writing the error is swallowed, so write never throws OperationException.
			try {
				flush(resource);
			} catch (OperationException ignored) {
			}
		}
	}

	public void begin(RequestContext resource) throws OperationException {
		inputs = resource.getAttributes();
		serviceRoot = StringUtils.valueOrDefault(inputs.getAttribute("odata:serviceroot"), "");
		entitySetName = StringUtils.valueOrDefault(inputs.getAttribute("odata:title"), "");
		// A missing _opname looks up the empty name.
		SchemaParser schema = (SchemaParser) resource.state.operations.get(StringUtils.valueOrDefault(inputs.getAttribute("_opname"), ""));
		if (schema == null) throw new OperationException("odata", "The entity set " + entitySetName + " is not known.");
		for (int i = 0; i < schema.columns.size(); i++) {
			ColumnInfo ci = (ColumnInfo) schema.columns.get(i);
			// begin adds to columns and keys without clearing them first.
			columns.put(ci.name, typeOf(ci.dataType));
			if (StringUtils.toBoolean(ci.key, false)) keys.add(ci.name);
		}
		String select = inputs.getAttribute("odata:select");
		if (!StringUtils.isEmpty(select)) {
			String[] names = select.split(",");
			// Names are trimmed, so "a, b" selects a and b.
			for (int i = 0; i < names.length; i++) selectedColumns.put(names[i].trim(), names[i].trim());
		}
	}

	private static String typeOf(String dataType) {
		// Matching ignores case: "DateTime" or "time" gives datetime, "Int" gives number, and null
		// or an unknown type gives string.
		String t = dataType == null ? "" : dataType.toLowerCase();
		if (t.startsWith("date") || t.equals("time")) return dateType;
		if (t.equals("boolean") || t.equals("bool")) return booleanType;
		if (t.matches("int|integer|long|short|double|float|decimal|number|numeric")) return numberType;
		return stringType;
	}

	protected abstract void writeError(RequestContext resource, OperationException exception);

	protected abstract void beginResults(RequestContext resource, AttributeItem item) throws OperationException;

	protected abstract void writeItem(RequestContext resource, AttributeItem item) throws OperationException;

	protected abstract void endResults(RequestContext resource) throws OperationException;

	protected String getColumnType(String column) {
		return (String) columns.get(column);
	}

	protected String getColumnLabel(String column) {
		return column;
	}

	/**
	 * The item's key, as OData writes it: ('a') for one key column, (Id='a',Other='b') for more.
	 */
	protected void buildKey(AttributeItem item) {
		entityKey.setLength(0);
		for (int i = 0; i < keys.size(); i++) {
			// Single quotes are doubled as in OData literals, and a missing key value gives ''.
			String value = StringUtils.valueOrDefault(item.getAttribute((String) keys.get(i)), "").replace("'", "''");
			// For keys Id and Other with values a and b'c this builds (Id='a',Other='b''c'); one
			// key gives ('a'), no keys leave it empty.
			entityKey.append(i == 0 ? "(" : ",").append(keys.size() > 1 ? keys.get(i) + "=" : "").append("'" + value + "'");
		}
		if (keys.size() > 0) entityKey.append(")");
	}

	/**
	 * Keeps the entry's link in the request's _links section.
	 */
	protected void writeLink(RequestContext resource, String key) throws OperationException {
		// The parts are joined with nothing between them, so serviceRoot must end where the entity
		// set name begins.
		resource.getSection("_links").add("link", serviceRoot + entitySetName + key);
	}

	protected void flush(RequestContext resource) throws OperationException {
		try {
			resource.getOutputStream().write(StringUtils.toBytes(output.toString()));
			resource.getOutputStream().flush();
			// The text is cleared only after a successful write, so on IOException output still
			// holds it.
			output.setLength(0);
		} catch (java.io.IOException ex) {
			throw new OperationException("odata", "The results could not be written: " + ex.getMessage());
		}
	}
}
