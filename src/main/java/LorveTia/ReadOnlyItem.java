package LorveTia;

import java.util.Hashtable;
import java.util.Vector;

/**
 * All writes are refused, and the lenient variants swallow the refusal. getAttr throws here, so
 * getAttrCount throws unless a subclass overrides getAttr.
 */
class ReadOnlyItem extends AttributeItem {
	public String itemName = "_dyntemp";

	public void copyFrom(AttributeItem obj, boolean replaceAttrs) throws ConnectorException2 {
		throw new ConnectorException2("rsb:item", "CopyFrom operation is not supported by " + itemName);
	}

	@Override
	public String getAttr(String name, boolean inherit, int idx) throws ConnectorException2 {
		// Only index 1 is accepted, so indexes here start at 1.
		if (idx == 1)
			return getAttr(name, inherit);
		else
			throw new ConnectorException2("rsb:item",
					"Invalid index, there is only a single value for the attribute " + name + " in item " + itemName);
	}

	@Override
	public int getAttrCount(String name, boolean inherit) throws ConnectorException2 {
		return getAttr(name, inherit) == null ? 0 : 1;
	}

	@Override
	public String getAttr(String name, boolean inherit) throws ConnectorException2 {
		throw new ConnectorException2("rsb:item", "getAttr operation is not supported by " + itemName);
	}

	@Override
	public Vector getAttrValues(String name, boolean inherit) {
		Vector vec = new Vector();
		String s = null;
		try {
			s = getAttr(name, inherit);
		} catch (Exception ex) {
			;
		}
		if (s != null)
			vec.add(s);
		else
			vec = null;
		return vec;
	}

	@Override
	public void setAttrValues(String name, Vector values) {
		if (values != null && values.size() > 0)
			try {
				// Only the first value is used; the rest are ignored.
				setAttr(name, (String) values.elementAt(0));
			} catch (Exception ex) {
				;
			}
	}

	@Override
	public void putAttr(String name, String value) {
		try {
			setAttr(name, value);
		} catch (Exception e) {
		}
	}

	@Override
	public Vector getAttrNames(String name, boolean inherit) {
		return new Vector();
	}

	@Override
	public void setDefaultAttr(String pattern, String defaultValue) {
	}

	@Override
	public void insertAttr(String name, String value) {
	}

	@Override
	public boolean trySetAttr(String name, String value) {
		try {
			setAttr(name, value);
			return true;
		} catch (Exception ex) {
		}
		return false;
	}

	@Override
	public void setAttr(String name, String value) throws ConnectorException2 {
		throw new ConnectorException2("rsb:item", "setAttr operation is not supported by " + itemName);
	}

	public void appendAttr(String name, String value) throws ConnectorException2 {
		throw new ConnectorException2("rsb:item", "AppendAttr operation is not supported by " + itemName);
	}

	public String getExtraAttr(String name) {
		return null;
	}

	public void clearAttr(String name) throws ConnectorException2 {
		throw new ConnectorException2("rsb:item", "ClearAttr operation is not supported by " + itemName);
	}

	public Hashtable getAttrMap() {
		// Return an empty Hashtable when there are no attributes.
		return new Hashtable();
	}
}
