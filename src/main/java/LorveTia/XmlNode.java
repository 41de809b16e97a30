/*
 * Holds an XML tree in which each node links to its parent, its first and last child, and its
 * previous and next siblings, and keeps a child count. addChild appends through insertAfter and
 * prependChild, which keep those links and the count in step. findNode resolves one path token per
 * level, recursing into the matched child, and supports ".", "..", "*", namespace prefixes and the
 * predicates [n], [@key=value] and [last()-n]. Namespace prefixes are resolved through
 * getAttribute, which climbs to ancestors; predicate keys and values are checked against
 * properties through hasProperty.
 */
package LorveTia;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Use this object to represent an XML document or node.
 */

public class XmlNode extends CloneableRecord {
	/**
	 * The parent, sibling and child links are changed only by addChild, insertAfter and
	 * prependChild, which keep firstChild and lastChild both null or both set.
	 */
	private XmlNode parent;
	private XmlNode previous;
	private XmlNode next;
	private XmlNode firstChild;
	private XmlNode lastChild;
	/**
	 * Attribute entries are searched by getAttribute, which findNode uses to turn a namespace
	 * prefix into a namespace.
	 */
	Vector attributes;
	Vector properties;
	StringBuffer text = new StringBuffer(16);
	int startPos;
	int level;
	int endPos;
	int state;
	/**
	 * Raised by one on each insertion; findNode uses it as the upper bound for a numeric index.
	 */
	private int childCount;
	/**
	 * True only for nodes made with the no-argument constructor.
	 */
	private boolean isRoot;
	/**
	 * Holds the node name and does the name matching for matches.
	 */
	private NodeInfo info;
	/**
	 * A root node starts with empty attribute and property lists and a fresh NodeInfo.
	 */
	public XmlNode() {
		super();
		attributes = new Vector();
		properties = new Vector();
		info = new NodeInfo();
		isRoot = true;
	}
	/**
	 * Stores the given lists and positions as they are passed; it sets parent but does not link
	 * the node among the parent's children, which addChild does.
	 */
	XmlNode(XmlNode parent, NodeInfo info, Vector properties, Vector attributes, int startPos, int endPos) {
		super();
		this.parent = parent;
		this.info = info;
		this.isRoot = false;
		this.properties = properties;
		this.attributes = attributes;
		this.startPos = startPos;
		this.endPos = endPos;
	}
	/**
	 * Returns the name of this node.
	 */
	public String getName() {
		return info.name;
	}
	/**
	 * Built recursively from the root down: a root named "a" with a child "b" gives "/a/b" for the
	 * child.
	 */
	public String getPath() {
		String parentPath = "";
		if (parent != null)
			parentPath = parent.getPath();
		return parentPath + "/" + this.getName();
	}
	/**
	 * Returns a reference to the parent node or null if there is no parent.
	 */
	public XmlNode getParent() {
		return parent;
	}
	/**
	 * Retrieve the  number of children.
	 */
	public int getChildCount() {
		return childCount;
	}

	/**
	 * Returns a new Vector object containing all of the children of this Node.
	 */
	public Vector getChildren() {
		// Walks the sibling chain from firstChild in document order.
		Vector children = new Vector(childCount);
		XmlNode child = firstChild;
		while (child != null) {
			children.add(child);
			child = child.next;
		}
		return children;
	}

	/**
	 * Returns the value of the attribute matching the given name or value, looking in the parent nodes
	 * when this node has none.
	 */
	public String getAttribute(String name) {
		// The first attribute whose name or value equals the argument wins; otherwise the parent
		// chain is searched, and "" is returned when no ancestor has one.
		for (int i = 0; i < attributes.size(); i++) {
			Property attribute = (Property) attributes.get(i);
			if (attribute.getName().equals(name) || attribute.getValue().equals(name)) {
				return attribute.getValue();
			}
		}
		if (parent != null)
			return parent.getAttribute(name);
		return "";
	}
	/**
	 * Resolves the remaining path tokens relative to this node.
	 */
	public XmlNode findNode(StringTokenizer pathTokens, boolean currentNodeOnly) {
		// Consumes one token from the tokenizer; when currentNodeOnly is true the token must
		// describe this node itself, otherwise it selects a child. Returns null when nothing
		// matches.
		XmlNode node = null;
		String token = pathTokens.nextToken();
		if (token.equals("."))
			node = this;
		else if (token.equals(".."))
			node = parent;
		else {
			String predicate = "";
			int predicateStartPos = 0;
			int namespacePos;

			// check for predicate
			predicateStartPos = token.indexOf("[");
			// A predicate is split off the name: "leg[2]" gives predicate "2" and token "leg".
			if (predicateStartPos > -1) {
				predicate = token.substring(predicateStartPos + 1, token.indexOf("]", predicateStartPos)).trim();

				//token now contains just the node name
				token = token.substring(0, predicateStartPos).trim();
			}
			// A prefix is replaced by the attribute value it resolves to, with a slash added:
			// "ns:item" with ns resolving to "urn:a" becomes "urn:a/item". An unresolved prefix
			// ends the search with null.
			if ((namespacePos = token.indexOf(":")) != -1) {
				String namespace = getAttribute(token.substring(0, namespacePos).trim());
				if (namespace.length() == 0)
					return null;
				if (!namespace.endsWith("/"))
					namespace += "/";
				token = namespace + token.substring(namespacePos + 1).trim();
			}
			// When checking this node itself, a non-empty name must match it.
			if (token.length() > 0) {
				if (currentNodeOnly) {
					if (matches(token) == false)
						return null;
				}
			}
			// Predicates are evaluated only when this node has children; otherwise node stays null
			// and the search ends, unless currentNodeOnly sets node to this node.
			if (predicate.length() > 0 && firstChild != null) {
				if (isDigits(predicate)) {
					// The index is 1-based among children matching the name. Children a, b, a with
					// "a[2]" count down 2 to 1 at the first a, skip b, reach 0 at the second a and
					// return the third child. The range check uses the total child count, so when
					// fewer children match, the loop runs out and node is null.
					int index = parseIndex(predicate);
					if (index < 1 || index > childCount)
						return null;
					if (!currentNodeOnly) {
						node = firstChild;
						while (node != null) {
							if (node.matches(token))
								-- index;
							if (index == 0)
								break;
							node = node.next;
						}
					} else {
						// When checking this node itself, only [1] can match.
						if (index != 1)
							return null;
					}
				} else if (predicate.startsWith("@")) {
					String key;
					String value = "";
					int equalsPos;
					// Example: "@id='7'" gives key "id" and value "7". equalsPos must be above 1,
					// so "@=x" has no key and is treated as a key-only predicate.
					if ((equalsPos = predicate.indexOf("=", 1)) > 1) {
						key = predicate.substring(1, equalsPos).trim();
						int start = equalsPos + 1;
						int last = predicate.length() - 1;
						// strip the quotes around the value
						char quote = predicate.charAt(last);
						// Quote stripping starts only when the last character is a quote, and then
						// removes that same quote character repeated at both ends, so "'7'" and
						// "''7''" both give 7.
						if (quote == '"' || quote == '\'') {
							while (start <= last && predicate.charAt(start) == quote)
								start++;
						}
						char endQuote = predicate.charAt(last);
						if (endQuote == '"' || endQuote == '\'') {
							while (last >= start && predicate.charAt(last) == endQuote)
								last--;
						}
						value = predicate.substring(start, last + 1).trim();
					} else {
						// Without "=", the value stays "", so only a property with an empty value
						// matches.
						key = predicate.substring(1).trim();
					}
					// Finds the first child with the name and the exact key and value; if none,
					// node is null.
					if (currentNodeOnly == false) {
						node = firstChild;
						while (node != null) {
							if (node.matches(token) && node.hasProperty(key, value))
								break;
							node = node.next;
						}
					} else {
						if (hasProperty(key, value) == false)
							return null;
					}
				} else if (predicate.startsWith("last()")) {
					// "last()" selects the last matching child; "last()-1" selects the one before
					// it, counting backwards over matching children only.
					int offset = 0;
					int minusPos = predicate.indexOf("-");
					if (minusPos > -1) {
						// A suffix that is not all digits ends the search with null; an empty
						// suffix, as in "last()-", counts as digits and gives offset 0.
						String s = predicate.substring(minusPos + 1).trim();
						if (isDigits(s))
							offset = parseIndex(s);
						else
							return null;
					}
					node = lastChild;
					while (node != null) {
						if (node.matches(token)) {
							if (offset == 0)
								break;
							offset--;
						}
						node = node.previous;
					}
				} else {
					// Any other predicate form is not supported and returns null.
					return null;
				}
			} else {
				// Without a predicate the first child matching the name is taken.
				if (!currentNodeOnly) {
					node = firstChild;
					while (node != null) {
						if (node.matches(token))
							break;
						node = node.next;
					}
				}
			}
		}
		// When checking this node itself, the result is this node once the checks above have
		// passed.
		if (currentNodeOnly)
			node = this;
		// The rest of the path is resolved from the matched node, always against its children.
		if (!pathTokens.hasMoreTokens() || node == null)
			return node;
		else
			// get next level of tokens
			return node.findNode(pathTokens, false);
	}
	/**
	 * An empty name or "*" matches any node; other names are matched by NodeInfo.
	 */
	public boolean matches(String token) {
		if (token.length() == 0)
			return true;
		if (token.equals("*"))
			return true;
		return info.matches(token);
	}
	/**
	 * An empty string counts as digits.
	 */
	private static boolean isDigits(String s) {
		for (int i = 0; i < s.length(); ++i)
			if (!Character.isDigit(s.charAt(i)))
				return false;
		return true;
	}
	/**
	 * Callers check isDigits first; "12" gives 12 and "" gives 0, which the index check in
	 * findNode rejects.
	 */
	private static int parseIndex(String s) {
		int index = 0;
		for (int i = 0; i < s.length(); ++i) {
			index *= 10;
			index += s.charAt(i) - '0';
		}
		return index;
	}
	/**
	 * The key and value must both be equal to a property's name and value.
	 */
	public boolean hasProperty(String key, String value) {
		String nsPrefix = "";
		// A key such as "x:id" limits the search to properties in namespace x named id.
		int nsPrefixPos = key.indexOf(":");
		if (nsPrefixPos >= 0) {
			nsPrefix = key.substring(0, nsPrefixPos);
			key = key.substring(nsPrefixPos + 1);
		}
		for (int i = 0; i < properties.size(); ++i) {
			Property prop = (Property) properties.elementAt(i);
			if (nsPrefix.length() > 0 && prop.getNamespace().equals(nsPrefix) == false)
				continue;
			if (prop.getName().equals(key)) {
				if (prop.getValue().equals(value))
					return true;
			}
		}
		return false;
	}
    /**
     * Adds a child node.
     */
    public void addChild(XmlNode node) {
    	// The node is appended after the current last child.
    	node.parent = this;
    	insertAfter(lastChild, node);
    }
    private void insertAfter(XmlNode previousChild, XmlNode newChild) {
    	// The count rises before the branch, so both the prepend and the splice paths count the
    	// new child.
    	this.childCount++;
    	// An empty list or no previous child means the new child goes to the front.
    	if (this.firstChild == null || this.lastChild == null || previousChild == null) {
    		prependChild(newChild);
    		return;
    	}
    	XmlNode next = previousChild.next;
    	previousChild.next = newChild;
    	newChild.previous = previousChild;
    	newChild.next = next;
    	// When the new child is placed after the old last child, it becomes the new lastChild.
    	if (next == null)
    		this.lastChild = newChild;
    }
    private void prependChild(XmlNode newChild) {
		// In an empty list the new child is both first and last, with no siblings.
		if (this.firstChild == null) {
			this.lastChild = newChild;
			this.firstChild = newChild;
			newChild.next = null;
			newChild.previous = null;
		} else {
			newChild.next = this.firstChild;
			newChild.next.previous = newChild;
			this.firstChild = newChild;
		}
    }
    /**
	 * Retrieve the specified named node.
	 */
	public XmlNode findChild( String name) {
		// Returns the first child that matches, so "*" returns the first child.
		XmlNode node = firstChild;
		while (node != null) {
			if (node.matches(name))
				return node;
			node = node.next;
		}
		return null;
	}
	/**
	 * Retrieve the Nth node from the set of children.
	 */
	public XmlNode getChild( int i) {
		// The index is 0-based, unlike findNode's [n]; an index past the end gives null, and a
		// negative index gives the first child.
		XmlNode node = firstChild;
		while (i-- > 0 && node != null)
			node = node.next;
		return node;
	}
	/**
	 * Retrieve the text of the node.
	 */				
	public String getText() {
		// Returns the characters collected so far in the text buffer.
		return text.toString();
	}
  /**
   * Create a duplicate XmlNode.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

}
