package LorveTia;

import java.text.MessageFormat;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Walks what the references of a signature point at, as canonical XML (inclusive C14N 1.0,
 * without comments), and hands it on in pieces (start tag, text, end tag) to onElement; then
 * onEnd. Each reference is walked in a pass of its own, with the others skipped meanwhile. Its log
 * lines go to the Sink it was made with, if any.
 */
abstract class SignatureWalker {
	private Sink log;
	/**
	 * Passed in by the caller, so a walk never overlaps other work that holds the same lock.
	 */
	private Object lock;
	private Vector<SignedElement> references = new Vector<SignedElement>();
	private boolean walked = false;
	/**
	 * Counts pieces across all passes and is reset at the start of each walk, so indexes are
	 * unique within one walk.
	 */
	private int piece;

	SignatureWalker(Sink log, Object lock) {
		this.log = log;
		this.lock = lock;
	}

	/**
	 * The walker, for a reference to register on before the walk; after a walk, the first one
	 * starts a new set.
	 */
	protected SignatureWalker newDigester() {
		// After a finished walk, the next registration first drops the old references.
		if (walked) {
			references.clear();
			walked = false;
		}
		return this;
	}

	void add(SignedElement reference) {
		// A reference that is already registered, by equals, is ignored, so each one gets one
		// pass.
		if (!references.contains(reference))
			references.add(reference);
	}

	protected void progress(long count, int percent) {
		if (log != null)
			log.onCount(count, percent);
	}

	protected void addError(String message) {
		if (log != null)
			log.onText(1, message);
	}

	protected static String formatLabel(String pattern, int index) {
		// MessageFormat groups digits, e.g. pattern "Ref {0}" with 1234 gives "Ref 1,234" in an
		// English locale.
		return MessageFormat.format(pattern, index);
	}

	/**
	 * How many pieces of text the walk gave the reference whose digest value this is; 0 when it
	 * never reached what the reference points at.
	 */
	protected int countPieces(String digestValue) {
		// Only the first reference with this digest value counts.
		for (SignedElement reference : references)
			if (reference.getDigestValue().equals(digestValue))
				return reference.pieces;
		return 0;
	}

	/**
	 * Runs the walk.
	 */
	protected void walkReferences() {
		synchronized (lock) {
			piece = 0;
			// Pass i walks only reference i, with every other reference marked idle.
			for (int pass = 0; pass < references.size(); pass++) {
				SignedElement reference = references.get(pass);
				for (SignedElement other : references)
					other.idle = other != reference;
				// A skipped reference, or one with no node, still uses up its pass number but
				// emits nothing.
				if (!reference.isSkipped() && reference.node != null)
					walk(pass, reference, reference.node, null);
			}
			// Clears the idle flags after the last pass so none stays set.
			for (SignedElement other : references)
				other.idle = false;
			// Runs inside the lock. An override must call super, or walked stays false and
			// newDigester keeps the old references.
			onEnd();
		}
	}

	protected abstract void onElement(int pass, String text, String type, String uri, String index);

	protected void onEnd() {
		walked = true;
	}

	/**
	 * rendered holds the namespace declarations that the output has in scope; null at the top.
	 */
	private void walk(int pass, SignedElement reference, Node node, Map<String, String> rendered) {
		// The excluded node and its whole subtree produce no pieces.
		if (node == reference.excluded)
			return;
		switch (node.getNodeType()) {
		case Node.DOCUMENT_NODE:
			boolean afterRoot = false;
			for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
				// A processing instruction before the root ends with a newline and one after it
				// starts with one, e.g. "<?a b?>\n".
				if (n.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE)
					emit(pass, reference, afterRoot ? "\n" + pi(n) : pi(n) + "\n", n);
				else if (n.getNodeType() == Node.ELEMENT_NODE) {
					// An empty map, not null, so the document element does not inherit namespaces
					// from its ancestors.
					walk(pass, reference, n, new TreeMap<String, String>());
					afterRoot = true;
				}
			}
			break;
		case Node.ELEMENT_NODE:
			Element element = (Element) node;
			// A copy, so declarations rendered here reach only this element's descendants, not its
			// siblings.
			Map<String, String> scope = new TreeMap<String, String>(rendered == null ? new TreeMap<String, String>() : rendered);
			StringBuilder tag = new StringBuilder("<" + element.getTagName());
			for (Map.Entry<String, String> ns : namespaces(element, rendered == null).entrySet()) {
				// A declaration is written only if it changes what is in scope; a prefix not yet
				// seen counts as bound to the empty URI.
				String had = scope.containsKey(ns.getKey()) ? scope.get(ns.getKey()) : "";
				if (!ns.getValue().equals(had)) {
					// Prefix "" renders as xmlns="...", and prefix ds as xmlns:ds="...".
					tag.append(ns.getKey().length() == 0 ? " xmlns" : " xmlns:" + ns.getKey()).append("=\"").append(escape(ns.getValue(), true)).append('"');
					scope.put(ns.getKey(), ns.getValue());
				}
			}
			// Keys are the namespace URI, a space, then the local name, so attributes with no
			// namespace sort first, then the rest by URI.
			TreeMap<String, Attr> attributes = new TreeMap<String, Attr>();
			NamedNodeMap all = element.getAttributes();
			for (int i = 0; i < all.getLength(); i++) {
				Attr a = (Attr) all.item(i);
				// Namespace declarations were rendered above and are left out here.
				if (!a.getName().equals("xmlns") && !a.getName().startsWith("xmlns:"))
					attributes.put((a.getNamespaceURI() == null ? "" : a.getNamespaceURI()) + " " + (a.getLocalName() == null ? a.getName() : a.getLocalName()), a);
			}
			for (Attr a : attributes.values())
				tag.append(' ').append(a.getName()).append("=\"").append(escape(a.getValue(), true)).append('"');
			emit(pass, reference, tag.append('>').toString(), node);
			for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling())
				walk(pass, reference, n, scope);
			emit(pass, reference, "</" + element.getTagName() + ">", node);
			break;
		case Node.TEXT_NODE:
		case Node.CDATA_SECTION_NODE:
			// CDATA content is escaped like plain text, because the canonical form has no CDATA
			// sections.
			emit(pass, reference, escape(node.getNodeValue(), false), node);
			break;
		case Node.PROCESSING_INSTRUCTION_NODE:
			emit(pass, reference, pi(node), node);
			break;
		case Node.ENTITY_REFERENCE_NODE:
			// Entity references are expanded: their children are walked in place, in the parent's
			// scope.
			for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling())
				walk(pass, reference, n, rendered);
			break;
		default:
			// Comments and document types are not part of the canonical form.
		}
	}

	private void emit(int pass, SignedElement reference, String text, Node node) {
		// The index counts pieces across the whole walk, so the second pass's first piece follows
		// the first pass's last one.
		onElement(pass, text, node.getNodeName(), reference.getUri(), String.valueOf(piece++));
	}

	/**
	 * The namespace declarations on the element, by prefix ("" for the default one); at the top of
	 * a walk, also those its ancestors put in scope.
	 */
	private static Map<String, String> namespaces(Element element, boolean inherited) {
		Map<String, String> declared = new TreeMap<String, String>();
		// With inherited, the walk climbs through the ancestors, and the nearest declaration of a
		// prefix wins.
		for (Node n = element; n instanceof Element; n = inherited ? n.getParentNode() : null) {
			NamedNodeMap all = n.getAttributes();
			for (int i = 0; i < all.getLength(); i++) {
				String name = all.item(i).getNodeName();
				// "xmlns:" is 6 characters, so "xmlns:ds" yields the prefix "ds".
				String prefix = name.equals("xmlns") ? "" : name.startsWith("xmlns:") ? name.substring(6) : null;
				if (prefix != null && !declared.containsKey(prefix))
					declared.put(prefix, all.item(i).getNodeValue());
			}
		}
		return declared;
	}

	private static String pi(Node node) {
		String data = node.getNodeValue();
		return "<?" + node.getNodeName() + (data == null || data.length() == 0 ? "" : " " + data) + "?>";
	}

	private static String escape(String text, boolean attribute) {
		StringBuilder out = new StringBuilder();
		// & and < and CR are always escaped. In text > is escaped too; in attributes quotes, tabs
		// and newlines are escaped instead. For example, "a<b" becomes "a&lt;b".
		for (char c : text.toCharArray()) {
			if (c == '&')
				out.append("&amp;");
			else if (c == '<')
				out.append("&lt;");
			else if (c == '>' && !attribute)
				out.append("&gt;");
			else if (c == '"' && attribute)
				out.append("&quot;");
			else if (c == '\t' && attribute)
				out.append("&#x9;");
			else if (c == '\n' && attribute)
				out.append("&#xA;");
			else if (c == '\r')
				out.append("&#xD;");
			else
				out.append(c);
		}
		return out.toString();
	}
}
