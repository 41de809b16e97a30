package LorveTia;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads a feed that arrives in pieces into the request: each complete &lt;item&gt; becomes an
 * item of the request, its child elements its attributes (a name encoded as _xHHHH_ for a
 * character XML names cannot hold is decoded). An &lt;error&gt; document with a code and a
 * message is kept as the feed's error.
 */
class ChunkedOutput {
	private RequestContext context;
	private StringBuffer pending = new StringBuffer();
	private String errorCode = null;
	private String errorMessage = null;

	ChunkedOutput(RequestContext context) {
		this.context = context;
	}

	void writeLine(String line) throws OperationException {
		write(line + "\n");
	}

	void write(String text) throws OperationException {
		pending.append(text);
		// Each pass takes one complete item. An item whose end tag has not arrived yet stays
		// pending for the next write.
		for (int start = itemStart(); start >= 0; start = itemStart()) {
			// The end offset plus 7, the length of "</item>", takes in the whole closing tag.
			int end = pending.indexOf("</item>", start);
			if (end < 0) break;
			Element item = parse(pending.substring(start, end + 7));
			// Deletes everything up to the item's end, so any text before the item is dropped as
			// well.
			pending.delete(0, end + 7);
			AttributeItem row = new AttributeItem();
			for (Node n = item.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) row.setAttribute(decodeName(n.getNodeName()), n.getTextContent());
			}
			context.addItem(row);
		}
		// An error is taken only once its end tag is in the buffer, and only after the items have
		// been taken. Everything before the error's end is then dropped.
		int error = pending.indexOf("<error");
		int end = pending.indexOf("</error>");
		if (error >= 0 && end > error) {
			Element e = parse(pending.substring(error, end + 8));
			errorCode = text(e, "code");
			errorMessage = text(e, "message");
			pending.delete(0, end + 8);
		}
	}

	private int itemStart() {
		for (int i = pending.indexOf("<item"); i >= 0; i = pending.indexOf("<item", i + 1)) {
			// The item tag must be followed by '>' or whitespace, so a tag such as <items> is not
			// taken for an item. A tag cut off at the end of the buffer waits for more text.
			if (i + 5 < pending.length() && (pending.charAt(i + 5) == '>' || Character.isWhitespace(pending.charAt(i + 5)))) return i;
		}
		return -1;
	}

	private static Element parse(String xml) throws OperationException {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
		} catch (Exception ex) {
			throw new OperationException("rsb:feed", "The feed could not be read: " + ex.getMessage());
		}
	}

	private static String text(Element e, String name) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getNodeName().equals(name)) return n.getTextContent();
		}
		// A missing child gives an empty string, not null.
		return "";
	}

	private static String decodeName(String name) {
		// For example, "first_x0020_name" becomes "first name".
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("_x([0-9A-Fa-f]{4})_").matcher(name);
		StringBuffer sb = new StringBuffer();
		while (m.find()) m.appendReplacement(sb, java.util.regex.Matcher.quoteReplacement("" + (char) Integer.parseInt(m.group(1), 16)));
		m.appendTail(sb);
		return sb.toString();
	}

	String getErrorCode() {
		return errorCode;
	}

	String getErrorMessage() {
		return errorMessage;
	}
}
