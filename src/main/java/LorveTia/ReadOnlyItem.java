/*
 * Rejects attribute access on an item. Strict reads and writes throw OperationException naming
 * itemName, while helpers return null, false or a new empty collection. setDefaultAttr and
 * insertAttr do nothing.
 */
package LorveTia;

import java.util.Hashtable;
import java.util.Vector;

/**
 * All writes are refused, and the lenient variants swallow the refusal. getAttribute throws here,
 * so getAttrCount throws unless a subclass overrides getAttribute.
 */
class ReadOnlyItem extends AttributeItem {
	/**
	 * The text placed in every error message below. It is public, so callers can change it.
	 */
	public String itemName = "_dyntemp";

	public void copyFrom(AttributeItem obj, boolean replaceAttrs) throws OperationException {
		throw new OperationException("rsb:item", "CopyFrom operation is not supported by " + itemName);
	}

	/**
	 * Only index 1 is accepted, and it delegates to getAttribute; any other index, including 0,
	 * throws without consulting the attribute.
	 */
	public String getAttr(String name, boolean inherit, int idx) throws OperationException {
		if (idx == 1)
			return getAttribute(name, inherit);
		else
			throw new OperationException("rsb:item",
					"Invalid index, there is only a single value for the attribute " + name + " in item " + itemName);
	}

	public int getAttrCount(String name, boolean inherit) throws OperationException {
		return getAttribute(name, inherit) == null ? 0 : 1;
	}

	@Override
	public String getAttribute(String name, boolean inherit) throws OperationException {
		throw new OperationException("rsb:item", "getAttr operation is not supported by " + itemName);
	}

	/**
	 * Any exception from getAttribute is swallowed. So with the getAttribute here the result is
	 * null rather than an empty vector, and a one-element vector comes back only when an override
	 * returns a non-null value.
	 */
	public Vector getAttrValues(String name, boolean inherit) {
		Vector vec = new Vector();
		String s = null;
		try {
			s = getAttribute(name, inherit);
		} catch (Exception ex) {
			;
		}
		if (s != null)
			vec.add(s);
		else
			vec = null;
		return vec;
	}

	/**
	 * Only the first element is written and the rest are ignored; a refusal from setAttribute is
	 * swallowed.
	 */
	public void setAttrValues(String name, Vector values) {
		if (values != null && values.size() > 0)
			try {
				setAttribute(name, (String) values.elementAt(0));
			} catch (Exception ex) {
				;
			}
	}

	public void putAttr(String name, String value) {
		try {
			setAttribute(name, value);
		} catch (Exception e) {
		}
	}

	@Override
	public Vector getAttributeNames(String name, boolean inherit) {
		return new Vector();
	}

	public void setDefaultAttr(String pattern, String defaultValue) {
	}

	public void insertAttr(String name, String value) {
	}

	/**
	 * Reports a refusal as false instead of throwing, so with the setAttribute here it returns
	 * false.
	 */
	public boolean trySetAttr(String name, String value) {
		try {
			setAttribute(name, value);
			return true;
		} catch (Exception ex) {
		}
		return false;
	}

	@Override
	public void setAttribute(String name, String value) throws OperationException {
		throw new OperationException("rsb:item", "setAttr operation is not supported by " + itemName);
	}

	public void appendAttr(String name, String value) throws OperationException {
		throw new OperationException("rsb:item", "AppendAttr operation is not supported by " + itemName);
	}

	public String getExtraAttr(String name) {
		return null;
	}

	public void clearAttr(String name) throws OperationException {
		throw new OperationException("rsb:item", "ClearAttr operation is not supported by " + itemName);
	}

	public Hashtable getAttrMap() {
		// Return an empty Hashtable when there are no attributes.
		return new Hashtable();
	}
}
