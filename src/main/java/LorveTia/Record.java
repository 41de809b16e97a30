package LorveTia;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * The settings store: names are matched without regard to case, keep the case they were first
 * given in and their order, and each holds a list of values.
 */
public class Record implements SettingsStore {
	private LinkedHashMap<String, String> names = new LinkedHashMap<String, String>();
	private HashMap<String, Vector<String>> values = new HashMap<String, Vector<String>>();
	private boolean readOnly = false;

	private Vector<String> list(String key, boolean create) throws OperationException {
		// Keys are stored lowercased; names keeps the spelling a name was first given in, so a
		// later call in other case keeps the first.
		String k = key.toLowerCase();
		Vector<String> v = values.get(k);
		if (v == null && create) {
			// Creating a name fails on a read-only record before anything is stored.
			checkWritable();
			names.put(k, key);
			values.put(k, v = new Vector<String>());
		}
		return v;
	}

	private void checkWritable() throws OperationException {
		if (readOnly) throw new OperationException("ReadOnly", "The record is read-only.");
	}

	public String get(String key) {
		Vector<String> v = values.get(key.toLowerCase());
		// null for a name never set and for one whose list is empty.
		return v == null || v.isEmpty() ? null : v.get(0);
	}

	public void set(String key, String val) throws OperationException {
		Vector<String> v = list(key, true);
		// Checked again because list checks only when it creates the name.
		checkWritable();
		v.clear();
		v.add(val);
	}

	/**
	 * The value at the given index of the name's list, or null past its end.
	 */
	public String getValue(String pkey, int index) throws OperationException {
		Vector<String> v = list(pkey, false);
		// A negative index or one past the end gives null, not an exception.
		return v == null || index < 0 || index >= v.size() ? null : v.get(index);
	}

	public int getCount(String pkey) throws OperationException {
		Vector<String> v = list(pkey, false);
		return v == null ? 0 : v.size();
	}

	public String[] getNames() {
		return names.values().toArray(new String[0]);
	}

	public String[] getValues(String pkey) {
		Vector<String> v = values.get(pkey.toLowerCase());
		return v == null ? new String[0] : v.toArray(new String[0]);
	}

	public void add(String key, String elem) throws OperationException {
		list(key, true).add(elem);
	}

	public void insert(String key, String elem, int index) throws OperationException {
		list(key, true).add(index, elem);
	}

	public void remove(String key) throws OperationException {
		checkWritable();
		// Removing a name that is not there changes nothing.
		names.remove(key.toLowerCase());
		values.remove(key.toLowerCase());
	}

	/**
	 * Each name of the other store replaces the values this store holds under it.
	 */
	public void copyFrom(SettingsStore ss) throws OperationException {
		String[] n = ss.getNames();
		for (int i = 0; i < n.length; i++) {
			// Names the other store lacks keep their values here.
			setValues(n[i], new Vector<String>(java.util.Arrays.asList(ss.getValues(n[i]))));
		}
	}

	public void setReadOnly(boolean b) {
		readOnly = b;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	/**
	 * Each name maps to its first value.
	 */
	public HashMap toMap() throws OperationException {
		HashMap map = new HashMap();
		for (Iterator<String> it = names.values().iterator(); it.hasNext();) {
			String n = it.next();
			// A name whose list is empty maps to null.
			map.put(n, get(n));
		}
		return map;
	}

	public void fromMap(HashMap vals) throws OperationException {
		// New names are added in the map's iteration order.
		for (Iterator it = vals.keySet().iterator(); it.hasNext();) {
			Object k = it.next();
			set(k.toString(), vals.get(k) == null ? null : vals.get(k).toString());
		}
	}

	public int indexOf(String key) throws OperationException {
		// -1 for an absent name; otherwise its position in first-added order.
		return new Vector<String>(names.keySet()).indexOf(key.toLowerCase());
	}

	/**
	 * The names and values as pairs: each element is a String[] { name, value }, one per value.
	 */
	public Vector toVector() throws OperationException {
		Vector v = new Vector();
		String[] n = getNames();
		for (int i = 0; i < n.length; i++) {
			String[] vals = getValues(n[i]);
			// e.g. "a" with values 1 and 2 gives {"a","1"} and {"a","2"}; a name with no values
			// gives none.
			for (int j = 0; j < vals.length; j++) v.add(new String[] { n[i], vals[j] });
		}
		return v;
	}

	public void fromVector(Vector v) throws OperationException {
		for (int i = 0; i < v.size(); i++) {
			String[] pair = (String[]) v.get(i);
			// Values are appended, so existing values stay.
			add(pair[0], pair[1]);
		}
	}

	public void removeValue(String key, String elem) throws OperationException {
		Vector<String> v = list(key, false);
		if (v != null) {
			checkWritable();
			// Only the first equal value is removed.
			v.remove(elem);
		}
	}

	public void setValues(String key, Vector v) throws OperationException {
		Vector<String> l = list(key, true);
		l.clear();
		// The given vector's elements are copied into this name's list.
		l.addAll(v);
	}

	public String getNameAt(int index) throws OperationException {
		// Past the last name this throws ArrayIndexOutOfBoundsException.
		return getNames()[index];
	}

	public String getValueAt(int index, int valueIndex) throws OperationException {
		return getValue(getNameAt(index), valueIndex);
	}

	public int getCountAt(int index) throws OperationException {
		return getCount(getNameAt(index));
	}

	/**
	 * Sets the value at an index of the name's list, growing the list with nulls as needed.
	 */
	public void setValue(String key, String val, int index) throws OperationException {
		Vector<String> v = list(key, true);
		checkWritable();
		// e.g. a one-value list set at index 3 grows to four, with nulls at 1 and 2.
		if (v.size() <= index) v.setSize(index + 1);
		v.set(index, val);
	}
}
