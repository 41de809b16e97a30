package LorveTia;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads an XML document and walks it with paths: "/root" is the document element ("/" alone
 * too), "name" or "name[n]" (from 1) steps to a child element, "[n]" to the n-th child element,
 * ".." back to the parent. Names keep their prefixes, as in "gd:email". The current element's
 * children are read by index, from 0.
 */
public class XmlReader {
	private Element root;
	private Element current;

	public XmlReader() {
	}

	public XmlReader(ExecutionContext context, String xml) throws OperationException {
		// The context is not used; only the XML is read.
		input(xml);
	}

	/**
	 * The reader always builds its tree, so this flag changes nothing.
	 */
	public void setBuildDom(boolean build) {
	}

	/**
	 * Takes a "Name=Value" option; the reader has none that change how it reads.
	 */
	public String config(String option) {
		return "";
	}

	public void input(String xml) throws OperationException {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			// Without namespace awareness, node names keep their prefixes, so a path matches
			// "gd:email" as written.
			f.setNamespaceAware(false);
			root = f.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
			// Each input resets the current element to the root.
			current = root;
		} catch (Exception ex) {
			throw new OperationException("XmlReader", "The XML could not be read: " + ex.getMessage());
		}
	}

	/**
	 * The element at the path, or null when there is none.
	 */
	private Element find(String path) {
		// A leading "/" starts above the root, so the first named step must equal the root's name.
		// With no current element, a relative path is also read from the top.
		Element e = path.startsWith("/") ? null : current;
		// "/a/b" splits into "", "a" and "b". Empty steps, as from "//", are skipped.
		String[] steps = path.split("/");
		for (int i = 0; i < steps.length; i++) {
			String step = steps[i];
			if (step.length() == 0 || step.equals(".")) continue;
			int n = 1;
			int bracket = step.indexOf('[');
			if (bracket >= 0) {
				// "item[2]" gives n = 2 and step "item", and "[3]" gives an empty step.
				n = StringUtils.parseInt(step.substring(bracket + 1, step.length() - 1));
				step = step.substring(0, bracket);
			}
			if (e == null) {
				// At the top the index is ignored, so "/root[2]" still means the root.
				if (!step.equals(root.getNodeName())) return null;
				e = root;
			} else if (step.equals("..")) {
				// ".." at the root stays at the root.
				e = e.getParentNode() instanceof Element ? (Element) e.getParentNode() : e;
			} else {
				Element found = null;
				for (Node c = e.getFirstChild(); c != null && found == null; c = c.getNextSibling()) {
					// n counts down over the matching children, and an empty step matches any
					// element. An n of 0 or less never reaches 0, so nothing is found.
					if (c instanceof Element && (step.length() == 0 || c.getNodeName().equals(step)) && --n == 0) found = (Element) c;
				}
				if (found == null) return null;
				e = found;
			}
		}
		// e stays null only when no step was taken, as with "/", and that gives the root.
		return e == null ? root : e;
	}

	/**
	 * Moves to the element at the path; a path that names none leaves no current element, with
	 * no children.
	 */
	public void select(String path) {
		// A null current makes count() 0 and getAttribute() null, and makes nameAt() and valueAt()
		// fail.
		current = find(path);
	}

	private Element child(int index) {
		int i = 0;
		for (Node c = current.getFirstChild(); c != null; c = c.getNextSibling()) {
			// Only element children are counted; text and comment nodes are skipped.
			if (c instanceof Element && i++ == index) return (Element) c;
		}
		// A negative index or one past the last child ends here.
		throw new CodedException("XmlReader: the element has no child " + index + ".");
	}

	public int count() {
		int n = 0;
		for (Node c = current == null ? null : current.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c instanceof Element) n++;
		}
		return n;
	}

	public String nameAt(int index) {
		return child(index).getNodeName();
	}

	public String valueAt(int index) {
		// getTextContent joins the text of all descendants, not only the direct text.
		return child(index).getTextContent();
	}

	/**
	 * The attribute of the current element, by its name with prefix ("gd:etag"), or null when it
	 * has none.
	 */
	public String getAttribute(String name) {
		return current == null || !current.hasAttribute(name) ? null : current.getAttribute(name);
	}

	/**
	 * The text of the element at the path, or the default when there is none.
	 */
	public String getString(String path, String def) {
		Element e = find(path);
		return e == null ? def : e.getTextContent();
	}

	/**
	 * The attribute of the element at the path, or null when either is missing.
	 */
	public String getAttribute(String path, String name) {
		Element e = find(path);
		return e == null || !e.hasAttribute(name) ? null : e.getAttribute(name);
	}

	/**
	 * How many elements the path's last step names under its parent.
	 */
	public int countNodes(String path) {
		// "/root" counts 1 or 0 by the root's name, and "a/item" counts the item children of a.
		// With no slash, the children of the current element are counted.
		int slash = path.lastIndexOf('/');
		Element parent = slash < 0 ? current : find(path.substring(0, slash));
		if (parent == null) return 0;
		// find("") never returns null, so every "/name" path reaches this check.
		if (slash == 0) return path.substring(1).equals(root.getNodeName()) ? 1 : 0;
		String name = path.substring(slash + 1);
		int n = 0;
		for (Node c = parent.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c instanceof Element && c.getNodeName().equals(name)) n++;
		}
		return n;
	}
}
