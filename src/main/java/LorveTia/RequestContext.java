package LorveTia;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * A request to the feed runtime, such as one run of a script: its attributes (the request's
 * inputs), the header and items of the feed it answers with, the services it can use, the
 * output stream that writers write to, and its response (status, headers, redirect). The request
 * made last on a thread is that thread's current request.
 */
public class RequestContext implements Connection {
	/**
	 * Each thread keeps its own current request until a later one on that thread replaces it.
	 */
	private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<RequestContext>();

	/** The operations the request knows (their schemas, by name) and the ones running. */
	public static class State {
		public Stack operationStack = new Stack();
		public Hashtable operations = new Hashtable();
	}

	public State state = new State();
	public OutputStream outputStream = new ByteArrayOutputStream();
	/** The writer that each item goes to as it is added, if any. */
	public ResponseWriter writer = null;
	/** The requests this one makes to other feeds, by their normalized url. */
	public Hashtable requests = new Hashtable();
	public LogHandlerBase logger;
	/** The folder that relative file names are found in; null for the working folder. */
	public String folder = null;

	private AttributeItem attributes = new AttributeItem();
	private AttributeItem header = new AttributeItem();
	private AttributeItem item = new AttributeItem();
	private Vector<AttributeItem> items = new Vector<AttributeItem>();
	private Hashtable<String, Record> sections = new Hashtable<String, Record>();
	private ConnectorHolder connectors = new ConnectorHolder();
	private int statusCode = 200;
	private String statusDescription = "";
	private String redirect = null;
	private boolean buffer = true;

	public RequestContext() {
		this(null);
	}

	/**
	 * A request whose log goes to the log file, if one is given.
	 */
	public RequestContext(String logfile) {
		// With no log file, lines go to a logger whose writes do nothing, so logging calls never
		// need a null check.
		logger = !StringUtils.isEmpty(logfile) ? LogFactory.getLogger(logfile, null) : new LogHandlerBase(0) {
			protected void writeLine(String line) {
			}

			protected void write(String text) {
			}
		};
		// Registering here makes every newly built request the current one on the building thread.
		CURRENT.set(this);
	}

	public static RequestContext current() {
		return CURRENT.get();
	}

	public AttributeItem getAttributes() {
		return attributes;
	}

	public AttributeItem getHeader() {
		return header;
	}

	/**
	 * The item being built; addItem adds a copy of it.
	 */
	public AttributeItem getItem() {
		return item;
	}

	public void addItem(AttributeItem value) throws OperationException {
		// A copy is stored, so changing the passed item afterwards, for example reusing getItem
		// for the next item, leaves added items as they were; the writer gets that same copy.
		AttributeItem copy = new AttributeItem();
		copy.copyFrom(value, true);
		items.add(copy);
		if (writer != null) writer.writeEntry(this, copy);
	}

	public Vector<AttributeItem> getItems() {
		return items;
	}

	/**
	 * A named section of values, such as the _httpheaders of the response; made when first asked
	 * for.
	 */
	public Record getSection(String name) {
		Record section = sections.get(name);
		// Sections are made on first use and kept for the life of the request.
		if (section == null) sections.put(name, section = new Record());
		return section;
	}

	/**
	 * A service by name; "file.service" reads the local files.
	 */
	public Object getService(String name) {
		// Each call makes a new DirectoryService; any other name gives null.
		return name.equals("file.service") ? new DirectoryService() : null;
	}

	public ConnectorHolder getConnectorHolder() {
		return connectors;
	}

	public OutputStream getOutputStream() {
		return outputStream;
	}

	public void setOutput(OutputStream output) {
		outputStream = output;
	}

	/**
	 * The text with its [..] expressions evaluated; a request with no script to evaluate them
	 * keeps the text as it is.
	 */
	public String evaluate(String text) throws OperationException {
		return text;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public void setStatusDescription(String description) {
		statusDescription = description;
	}

	public void setHeader(String name, String value) throws OperationException {
		getSection("_httpheaders").set(name, value);
	}

	public String getRedirect() {
		return redirect;
	}

	public void redirect(String url) throws IOException {
		redirect = url;
		// A redirect always sets status 302 together with the Location header.
		statusCode = 302;
		try {
			setHeader("Location", url);
		} catch (OperationException ex) {
			// A failure setting the header is passed on as IOException, which is all this method
			// declares.
			throw new IOException(ex.getMessage());
		}
	}

	public void setBuffer(boolean buffer) {
		this.buffer = buffer;
	}

	/**
	 * The bytes of output held back, while the output is buffered.
	 */
	public int getBufferSize() {
		// Only a ByteArrayOutputStream holds output back; any other stream, or buffering turned
		// off, reports 0.
		return buffer && outputStream instanceof ByteArrayOutputStream ? ((ByteArrayOutputStream) outputStream).size() : 0;
	}

	/**
	 * Writes the file's bytes to the output.
	 */
	public void writeFile(String path) throws IOException {
		// The whole file is read into memory first; a relative path is taken from the process's
		// working folder.
		outputStream.write(Files.readAllBytes(new File(path).toPath()));
	}
}
