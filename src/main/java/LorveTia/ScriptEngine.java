package LorveTia;

import java.io.StringReader;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Runs a table (.RSD) or procedure (.RSB) script of the ScriptRegistry. Its rsb:info declares the
 * columns, inputs and outputs; a run takes the rsb:script block of the statement's method and
 * carries out rsb:set, rsb:call, rsb:push, rsb:check and rsb:enum over named items. An attribute
 * name "item.attr" names another item's attribute, "attr#n" its n-th value, and a value's
 * [attr | formatter(arg)] parts are replaced by what they evaluate to.
 */
public class ScriptEngine {
	/**
	 * Only start and self-closing tags beginning with a letter match, so end tags, comments and
	 * declarations are left as they are.
	 */
	private static final Pattern TAG = Pattern.compile("<[a-zA-Z][^<>]*>");
	/**
	 * Quoted values are taken whole; an unquoted value ends at whitespace or at > or />, so
	 * value=1/> becomes value="1"/>.
	 */
	private static final Pattern ATTRIBUTE = Pattern.compile("([\\w:.-]+)=(\"[^\"]*\"|'[^']*'|[^\\s\"'>]+?(?=\\s|/?>))");
	private Element root;
	private Hashtable<String, SettingsStore> items = new Hashtable<String, SettingsStore>();
	private Hashtable<String, String> prefixes = new Hashtable<String, String>();
	private SettingsStore scope;
	private int index = 0;
	private RowReceiver rows;
	private SettingsStore config;
	private Hashtable services;
	/** The file of a script of the Location folder; null for an embedded script. */
	String path;
	/** The request of the run, which the rsb:cache tag and the _response item work in. */
	private RequestContext request;

	/**
	 * Scripts may leave an attribute's value unquoted, as in required=true; such values are quoted
	 * before the script is read as XML.
	 */
	public ScriptEngine(String script) throws OperationException {
		try {
			Matcher tags = TAG.matcher(script);
			StringBuffer quoted = new StringBuffer();
			while (tags.find()) {
				Matcher attrs = ATTRIBUTE.matcher(tags.group());
				StringBuffer tag = new StringBuffer();
				while (attrs.find()) {
					String value = attrs.group(2);
					// quoteReplacement keeps $ and \ in values literal instead of reading them as
					// group references.
					attrs.appendReplacement(tag, Matcher.quoteReplacement(attrs.group(1) + "=" + (value.startsWith("\"") || value.startsWith("'") ? value : "\"" + value + "\"")));
				}
				attrs.appendTail(tag);
				tags.appendReplacement(quoted, Matcher.quoteReplacement(tag.toString()));
			}
			tags.appendTail(quoted);
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			// Without namespaces, rsb:info and the other tags are matched by their full prefixed
			// names and need no xmlns declaration.
			f.setNamespaceAware(false);
			root = f.newDocumentBuilder().parse(new InputSource(new StringReader(quoted.toString()))).getDocumentElement();
		} catch (Exception ex) {
			throw new OperationException("Script", "The script could not be read: " + ex.getMessage());
		}
	}

	/**
	 * The script of a table or procedure, by its file name, such as CALENDARS.RSD, among the
	 * scripts of the connection with these settings.
	 */
	public static ScriptEngine forName(String name, SettingsStore settings) throws OperationException {
		String script = ScriptRegistry.forConnection(settings).getScript(name);
		if (script == null) {
			throw new OperationException("Script", "There is no table or procedure " + name + ".");
		}
		ScriptEngine engine = new ScriptEngine(script);
		String location = settings.get("Location");
		// The first matching file in Location gives the path; with none, path stays null as for an
		// embedded script.
		java.io.File[] files = StringUtils.isEmpty(location) ? null : new java.io.File(location).listFiles(new WildcardFileFilter(name));
		if (files != null && files.length > 0) engine.path = files[0].getPath();
		return engine;
	}

	/**
	 * Hands each declaration of the rsb:info to the receiver as an XmlRecord: the block itself
	 * (info:type summary), each attr (data), input and output, with their attributes under
	 * info: names.
	 */
	public void describe(RowReceiver receiver) throws OperationException {
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			// Only rsb:info elements directly under the root are described.
			if (n instanceof Element && n.getNodeName().equals("rsb:info")) {
				Element info = (Element) n;
				XmlRecord summary = new XmlRecord();
				summary.getAttributes().setAttribute("info:type", "summary");
				summary.getAttributes().setAttribute("info:title", info.getAttribute("title"));
				summary.getAttributes().setAttribute("info:description", info.getAttribute("description"));
				receiver.processResult(summary);
				for (Node c = info.getFirstChild(); c != null; c = c.getNextSibling()) {
					if (!(c instanceof Element)) continue;
					String tag = c.getNodeName();
					XmlRecord rec = new XmlRecord();
					rec.getAttributes().setAttribute("info:type", tag.equals("attr") ? "data" : tag);
					NamedNodeMap attrs = c.getAttributes();
					for (int i = 0; i < attrs.getLength(); i++) {
						String name = attrs.item(i).getNodeName();
						// These renames make, for example, key="true" arrive as info:iskey and
						// xs:type as info:datatype; other names keep their own.
						String key = name.equals("xs:type") ? "datatype" : name.equals("desc") ? "description"
								: name.equals("readonly") ? "isreadonly" : name.equals("key") ? "iskey" : name;
						rec.getAttributes().setAttribute("info:" + key, attrs.item(i).getNodeValue());
					}
					receiver.processResult(rec);
				}
			}
		}
	}

	/**
	 * Runs the script for a method (GET, POST, MERGE or DELETE); each row that an rsb:push emits
	 * goes to the receiver.
	 */
	public void run(String method, SettingsStore inputs, SettingsStore config, Hashtable services, RowReceiver rows) throws OperationException {
		this.config = config;
		this.services = services;
		this.rows = rows;
		// Clearing lets a reused engine start each run with no items or prefixes from the last
		// run; _input is also the starting scope.
		items.clear();
		prefixes.clear();
		items.put("_input", inputs);
		scope = inputs;
		// Every item added to this request is also passed as a Record to the current row receiver,
		// and its [..] expressions are evaluated by this engine.
		request = new RequestContext(config.get("Logfile")) {
			public void addItem(AttributeItem item) throws OperationException {
				super.addItem(item);
				Record row = new Record();
				java.util.Vector names = item.getAttributeNames("*", false);
				for (int i = 0; i < names.size(); i++) row.set((String) names.get(i), item.getAttribute((String) names.get(i)));
				// The field is read at call time, so inside rsb:cache the rows reach the caching
				// receiver.
				ScriptEngine.this.rows.processResult(row);
			}

			public String evaluate(String text) throws OperationException {
				return ScriptEngine.this.evaluate(text);
			}
		};
		request.folder = path == null ? null : new java.io.File(path).getParent();
		items.put("_session", attributes(new SessionAttributes()));
		items.put("_response", attributes(new ResponseTag(request)));
		runChildren(root, method);
	}

	private void runChildren(Element parent, String method) throws OperationException {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			// rsb:cache takes over the rest of its parent, and the return keeps those siblings
			// from running a second time.
			if (n instanceof Element && n.getNodeName().equals("rsb:cache")) { cache((Element) n, method); return; }
			if (n instanceof Element) runElement((Element) n, method);
		}
	}

	/**
	 * Runs an rsb:cache tag with the rest of its script: while the cache file is fresh the rows
	 * come from it, else from the rest of the script, and are saved to it.
	 */
	private void cache(Element e, String method) throws OperationException {
		CacheTag cache = new CacheTag(new TagNode(this, e));
		cache.begin(request);
		if (!cache.isCached()) {
			final java.util.Vector list = new java.util.Vector();
			// The header goes first because RssCache saves the first entry as the channel.
			list.add(request.getHeader());
			final RowReceiver receiver = rows;
			rows = new RowReceiver() {
				public void processResult(SettingsStore row) throws OperationException {
					AttributeItem item = new AttributeItem();
					String[] names = row.getNames();
					for (int i = 0; i < names.length; i++) {
						// Names with a null value are left out of the cached item.
						if (row.get(names[i]) != null) item.setAttribute(names[i], row.get(names[i]));
					}
					list.add(item);
					receiver.processResult(row);
				}
			};
			try {
				for (Node n = e.getNextSibling(); n != null; n = n.getNextSibling()) {
					if (n instanceof Element) runElement((Element) n, method);
				}
			} finally {
				// Restored in finally so that, after a failure, later pushes no longer go to the
				// cache list.
				rows = receiver;
			}
			// The list is saved only when the rest of the script ran without an exception.
			cache.appendCached(request, list);
		}
		cache.closeCache(request, null);
	}

	/**
	 * A script item whose attributes an AttributeItem keeps, as _session and _response do.
	 */
	private static Record attributes(final AttributeItem item) {
		return new Record() {
			public void set(String key, String val) throws OperationException {
				item.setAttribute(key, val);
			}

			public String getValue(String key, int index) throws OperationException {
				// Only one value per attribute is kept: any index past 0 gives null, and a count
				// is 0 or 1.
				return index == 0 ? item.getAttribute(key, false) : null;
			}

			public int getCount(String key) throws OperationException {
				return getValue(key, 0) == null ? 0 : 1;
			}
		};
	}

	private void runElement(Element e, String method) throws OperationException {
		String tag = e.getNodeName();
		if (tag.equals("rsb:info")) {
			return;
		} else if (tag.equals("rsb:script")) {
			// The method is matched ignoring case; script blocks for other methods are skipped.
			if (e.getAttribute("method").equalsIgnoreCase(method)) runChildren(e, method);
		} else if (tag.equals("rsb:set")) {
			String[] ref = reference(e.getAttribute("attr"));
			item(ref[0]).set(ref[1], evaluate(e.getAttribute("value")));
		} else if (tag.equals("rsb:call")) {
			call(e, method);
		} else if (tag.equals("rsb:push")) {
			String name = e.getAttribute("item");
			SettingsStore row = item(name);
			// The pushed item is replaced by an empty one, so the next push starts with no values
			// left over; the old record is the one pushed.
			items.put(name, new Record());
			rows.processResult(strip(row, prefixes.get(name)));
		} else if (tag.equals("rsb:check")) {
			// The body runs only when the attribute has a non-empty value.
			if (!StringUtils.isEmpty(lookup(e.getAttribute("attr")))) runChildren(e, method);
		} else if (tag.equals("rsb:enum")) {
			String[] ref = reference(e.getAttribute("attr"));
			// Saving and restoring index keeps the outer _index right after a nested rsb:enum;
			// inside, _index runs from 1 to count.
			int saved = index;
			int count = item(ref[0]).getCount(ref[1]);
			for (index = 1; index <= count; index++) runChildren(e, method);
			index = saved;
		} else {
			throw new OperationException("Script", "The script keyword " + tag + " is not supported.");
		}
	}

	/**
	 * The row with the prefix ("ggl:" for ignoreprefix ggl) taken off its names.
	 */
	private static SettingsStore strip(SettingsStore row, String prefix) throws OperationException {
		// Only an rsb:call out item has a prefix; an empty ignoreprefix still registers ":".
		if (prefix == null) return row;
		Record stripped = new Record();
		String[] names = row.getNames();
		for (int i = 0; i < names.length; i++) {
			String name = names[i].startsWith(prefix) ? names[i].substring(prefix.length()) : names[i];
			stripped.setValues(name, new java.util.Vector(java.util.Arrays.asList(row.getValues(names[i]))));
		}
		return stripped;
	}

	/**
	 * Runs the op named googleado&lt;X&gt; by its class in GoogleAdoOpsRegistry; each row it pushes
	 * becomes the out item for the call's body, and a push of that item takes the ignoreprefix off
	 * its names.
	 */
	private void call(final Element e, final String method) throws OperationException {
		String op = e.getAttribute("op");
		// "googleado" is 9 characters, so op "googleadoCampaigns" looks up
		// RSSBUS.GOOGLEADOOPS.CAMPAIGNS; the prefix test ignores case.
		Class cls = op.toLowerCase().startsWith("googleado")
				? GoogleAdoOpsRegistry.TABLE_CLASSES.get("RSSBUS.GOOGLEADOOPS." + op.substring(9).toUpperCase()) : null;
		if (cls == null) throw new OperationException("Script", "The operation " + op + " does not exist.");
		Operation operation;
		try {
			operation = (Operation) cls.getDeclaredConstructor().newInstance();
		} catch (Exception ex) {
			throw new OperationException("Script", "The operation " + op + " could not be created: " + ex);
		}
		final String out = e.getAttribute("out");
		prefixes.put(out, e.getAttribute("ignoreprefix") + ":");
		// The operation's input is the scope at the moment of the call.
		final SettingsStore input = scope;
		ExecutionContext.declare(services, operation);
		operation.execute(new ExecutionContext(input, config, services, new RowReceiver() {
			public void processResult(SettingsStore row) throws OperationException {
				items.put(out, row);
				SettingsStore saved = scope;
				// While the body runs, plain names read the pushed row; the outer scope comes back
				// after it.
				scope = row;
				runChildren(e, method);
				scope = saved;
			}
		}));
	}

	/**
	 * Splits "item.attr" into the item and attribute names; a plain name is an attribute of the
	 * current item: the input, or inside rsb:call the call's out item.
	 */
	private String[] reference(String name) {
		int dot = name.indexOf('.');
		// Only the first dot splits, so "a.b.c" is attribute b.c of item a; a leading dot leaves a
		// plain name.
		return dot > 0 ? new String[] { name.substring(0, dot), name.substring(dot + 1) } : new String[] { null, name };
	}

	private SettingsStore item(String name) {
		if (name == null) return scope;
		SettingsStore item = items.get(name);
		// An unknown item is made empty and kept, so merely reading it creates it.
		if (item == null) items.put(name, item = new Record());
		return item;
	}

	/**
	 * The value of an attribute reference, "attr" or "attr#n" (from 1), or "_index" inside
	 * rsb:enum.
	 */
	private String lookup(String name) throws OperationException {
		if (name.equals("_index")) return "" + index;
		int hash = name.lastIndexOf('#');
		// Counting starts at 1: "tags#2" reads value index 1, and a name without # reads the first
		// value.
		int n = hash < 0 ? 1 : StringUtils.parseInt(name.substring(hash + 1));
		String[] ref = reference(hash < 0 ? name : name.substring(0, hash));
		return item(ref[0]).getValue(ref[1], n - 1);
	}

	/**
	 * Replaces each [..] part of the text, innermost first, with its value.
	 */
	private String evaluate(String text) throws OperationException {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c != '[') {
				sb.append(c);
				continue;
			}
			int depth = 1, j = i + 1;
			// The outer [ ends at its matching ], so "[a | def('[b]')]" is taken as one
			// expression.
			for (; j < text.length() && depth > 0; j++) {
				if (text.charAt(j) == '[') depth++;
				if (text.charAt(j) == ']') depth--;
			}
			if (depth > 0) throw new OperationException("Script", "The expression " + text + " has no closing ].");
			// The inside is evaluated first: with _index 2, "[tags#[_index]]" becomes a lookup of
			// "tags#2".
			sb.append(expression(evaluate(text.substring(i + 1, j - 1))));
			// The loop's increment then resumes just after the closing ].
			i = j - 1;
		}
		return sb.toString();
	}

	/**
	 * An attribute reference followed by formatters: def('x') gives x for an empty value.
	 * The others are FunctionResolver's, such as pow(3) or count('a').
	 */
	private String expression(String expr) throws OperationException {
		// Every | splits, so no formatter argument can contain one.
		String[] parts = expr.split("\\|");
		String value = lookup(parts[0].trim());
		for (int i = 1; i < parts.length; i++) {
			String f = parts[i].trim();
			if (f.startsWith("def(") && f.endsWith(")")) {
				String arg = f.substring(4, f.length() - 1).trim();
				// One pair of outer quotes is removed: def('x') and def(x) both give x.
				if (arg.length() >= 2 && (arg.charAt(0) == '\'' || arg.charAt(0) == '"')) arg = arg.substring(1, arg.length() - 1);
				if (StringUtils.isEmpty(value)) value = arg;
			} else if (FunctionResolver.formatter(f) != null) {
				// A missing value reaches formatters as an empty string.
				value = FunctionResolver.formatter(f).invoke(new String[] { value == null ? "" : value }, FunctionResolver.arguments(f));
			} else {
				throw new OperationException("Script", "The formatter " + f + " is not supported.");
			}
		}
		// A missing attribute evaluates to an empty string.
		return value == null ? "" : value;
	}
}
