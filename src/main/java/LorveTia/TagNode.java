package LorveTia;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * A tag of a running script: its element's name and attributes (as Property), its parent tag,
 * and the script it belongs to.
 */
class TagNode {
	ScriptEngine script;
	Vector attributes = new Vector();
	private Element element;

	TagNode(ScriptEngine script, Element element) {
		this.script = script;
		this.element = element;
		NamedNodeMap attrs = element.getAttributes();
		// The attributes are copied once, so later changes to the element do not show here.
		for (int i = 0; i < attrs.getLength(); i++) attributes.add(new Property("", attrs.item(i).getNodeName(), attrs.item(i).getNodeValue()));
	}

	TagNode getParent() {
		// Each call makes a new TagNode. The root element's parent is the document, not an
		// Element, so it gives null.
		return element.getParentNode() instanceof Element ? new TagNode(script, (Element) element.getParentNode()) : null;
	}

	String getFullName() {
		return element.getNodeName();
	}

	/**
	 * The name without its prefix: script for rsb:script.
	 */
	String getLocalName() {
		// A name without ':' is returned whole, since indexOf gives -1.
		return getFullName().substring(getFullName().indexOf(':') + 1);
	}
}
