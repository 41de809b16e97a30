package LorveTia;

import java.util.Vector;

/**
 * Reads a JSON document as a tree and walks it with paths: "/json" is the document, a name steps
 * into an object member, "[n]" to the n-th child (from 1), ".." back to the parent. The current
 * node's children are read by index, from 0.
 */
public class JsonReader {
	/**
	 * The document is kept because raw strings and object or array values are cut from it by each
	 * node's start and end.
	 */
	private String text = "";
	private int pos;
	private Node root;
	private Node current;
	private boolean rawStrings = false;

	/**
	 * A member or element: a scalar's text, or the children of an object or array.
	 */
	private static class Node {
		String name;
		String value;
		/**
		 * True only for values read from a JSON string. These are the only values that
		 * ReturnRawString gives with their quotes.
		 */
		boolean quoted;
		Vector<Node> children = new Vector<Node>();
		Node parent;
		/**
		 * The value's place in text, from its first character to just past its last.
		 */
		int start, end;

		Node(String name, Node parent) {
			this.name = name;
			this.parent = parent;
		}
	}

	public JsonReader() {
	}

	/**
	 * The reader always builds its tree, so this flag changes nothing.
	 */
	public void setBuildDom(boolean build) {
	}

	/**
	 * Takes one "Name=Value" option. ReturnRawString=true gives strings with their quotes and
	 * escapes as they stand in the document.
	 */
	public String config(String option) {
		int eq = option.indexOf('=');
		// Only an option with a name before '=' is read, and "" is returned for every option.
		if (eq > 0 && option.substring(0, eq).trim().equalsIgnoreCase("ReturnRawString")) {
			rawStrings = StringUtils.toBoolean(option.substring(eq + 1).trim(), false);
		}
		return "";
	}

	public void setInputData(String json) throws OperationException {
		// An empty or all-space document leaves the root with no children and no text.
		text = json == null ? "" : json;
		pos = 0;
		root = new Node("json", null);
		skipSpace();
		if (pos < text.length()) {
			parseValue(root);
			skipSpace();
			if (pos < text.length()) throw error("unexpected text after the document");
		}
		current = root;
	}

	/**
	 * Moves to the node at the path. A path that names no node leads to an empty node, with no
	 * children and no text, whose parent is the last node found.
	 */
	public void setXPath(String path) {
		// An absolute path starts from null, so its first step (such as "json") moves to the root
		// whatever that step's name is.
		Node node = path.startsWith("/") ? null : current;
		String[] steps = path.split("/");
		for (int i = 0; i < steps.length; i++) {
			String step = steps[i];
			if (step.length() == 0 || step.equals(".")) continue;
			if (node == null) {
				node = root;
			} else if (step.equals("..")) {
				// ".." at the root stays at the root.
				node = node.parent == null ? node : node.parent;
			} else if (step.startsWith("[") && step.endsWith("]")) {
				int n = StringUtils.parseInt(step.substring(1, step.length() - 1));
				// An index outside 1 to the child count gives a detached node that is not among
				// its parent's children, so hasPath reports it as absent.
				node = n >= 1 && n <= node.children.size() ? node.children.get(n - 1) : new Node(step, node);
			} else {
				// Only the first child with the name is taken. Array elements carry their array's
				// name, so this step into an array finds its first element.
				Node found = new Node(step, node);
				for (int c = 0; c < node.children.size(); c++) {
					if (node.children.get(c).name.equals(step)) {
						found = node.children.get(c);
						break;
					}
				}
				node = found;
			}
		}
		current = node == null ? root : node;
	}

	public int getChildCount() {
		return current.children.size();
	}

	public String getChildName(int index) {
		return current.children.get(index).name;
	}

	/**
	 * A scalar child's text; an object or array child gives its JSON text.
	 */
	public String getChildValue(int index) {
		return textOf(current.children.get(index));
	}

	/**
	 * The text of the node at the path, or "" when there is none; the current node stays.
	 */
	public String getValue(String path) {
		Node saved = current;
		setXPath(path);
		String value = textOf(current);
		current = saved;
		return value;
	}

	/**
	 * Whether a node is at the path; the current node stays.
	 */
	public boolean hasPath(String path) {
		Node saved = current;
		setXPath(path);
		boolean found = true;
		// A node counts as found only if every node up to the root is among its parent's children.
		for (Node n = current; n.parent != null; n = n.parent) found = found && n.parent.children.contains(n);
		current = saved;
		return found;
	}

	/**
	 * The text of the current node.
	 */
	public String getText() {
		return textOf(current);
	}

	private String textOf(Node node) {
		if (node.value == null) {
			// An object or array gives its JSON text from the document. A node made by setXPath
			// has start and end 0, so it gives "".
			return node.end > node.start ? text.substring(node.start, node.end) : "";
		}
		// With ReturnRawString, a string's text keeps its quotes and escapes as written.
		return rawStrings && node.quoted ? text.substring(node.start, node.end) : node.value;
	}

	private OperationException error(String what) {
		return new OperationException("JsonReader", "Invalid JSON at position " + pos + ": " + what + ".");
	}

	private void skipSpace() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
	}

	private void parseValue(Node node) throws OperationException {
		skipSpace();
		node.start = pos;
		if (pos >= text.length()) throw error("the document ended early");
		char c = text.charAt(pos);
		if (c == '{' || c == '[') {
			char close = c == '{' ? '}' : ']';
			pos++;
			skipSpace();
			// An empty object or array gets no children.
			if (pos < text.length() && text.charAt(pos) == close) {
				pos++;
			} else {
				while (true) {
					// Array elements take the array's name; object members take their member name.
					String name = node.name;
					if (c == '{') {
						skipSpace();
						if (pos >= text.length() || text.charAt(pos) != '"') throw error("a member name was expected");
						name = parseString();
						skipSpace();
						if (pos >= text.length() || text.charAt(pos) != ':') throw error("':' was expected");
						pos++;
					}
					Node child = new Node(name, node);
					parseValue(child);
					node.children.add(child);
					skipSpace();
					if (pos < text.length() && text.charAt(pos) == ',') {
						pos++;
					} else if (pos < text.length() && text.charAt(pos) == close) {
						pos++;
						break;
					} else {
						throw error("',' or '" + close + "' was expected");
					}
				}
			}
		} else if (c == '"') {
			node.value = parseString();
			node.quoted = true;
		} else {
			int start = pos;
			while (pos < text.length() && ",}] \t\r\n".indexOf(text.charAt(pos)) < 0) pos++;
			node.value = text.substring(start, pos);
			if (node.value.length() == 0) throw error("a value was expected");
			// null reads as "", the same text as an empty string.
			if (node.value.equals("null")) node.value = "";
		}
		// For a string, end is just past the closing quote; for an object or array, just past the
		// closing bracket.
		node.end = pos;
	}

	private String parseString() throws OperationException {
		StringBuffer sb = new StringBuffer();
		pos++;
		while (pos < text.length()) {
			char c = text.charAt(pos++);
			if (c == '"') return sb.toString();
			if (c == '\\' && pos < text.length()) {
				char e = text.charAt(pos++);
				if (e == 'u' && pos + 4 <= text.length()) {
					sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
					pos += 4;
				} else {
					int k = "bfnrt".indexOf(e);
					// The letters b, f, n, r and t map to control characters. Any other escaped
					// character, such as a quote, backslash or slash, stands for itself.
					sb.append(k >= 0 ? "\b\f\n\r\t".charAt(k) : e);
				}
			} else {
				sb.append(c);
			}
		}
		throw error("a string was not closed");
	}
}
