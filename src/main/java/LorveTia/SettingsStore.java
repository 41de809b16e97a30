package LorveTia;

import java.util.HashMap;
import java.util.Vector;

/**
 * Key-value settings store where a key may hold several values, also reachable by index.
 */
public interface SettingsStore {
	String get(String key);
	void set(String key, String val) throws OperationException;
	/**
	 * The value at the index of the name's list of values.
	 */
	String getValue(String pkey, int index) throws OperationException;
	int getCount(String pkey) throws OperationException;
	String[] getNames() ;
	String[] getValues(String pkey);
	void add(String key, String elem) throws OperationException;
	void insert(String key, String elem, int index) throws OperationException;
	void remove(String key) throws OperationException;
	void copyFrom(SettingsStore ss) throws OperationException;
	void setReadOnly(boolean b);
	boolean isReadOnly();
	HashMap toMap() throws OperationException;
	void fromMap(HashMap vals)throws OperationException;
	int indexOf(String key)throws OperationException;
	Vector toVector() throws OperationException;
	void fromVector(Vector v) throws OperationException;
	void removeValue(String key, String elem) throws OperationException;
	void setValues(String key, Vector v) throws OperationException;
	String getNameAt(int index) throws OperationException;
	/**
	 * Index-based counterparts of the key lookups above, for iteration alongside getNameAt.
	 */
	String getValueAt(int index, int valueIndex) throws OperationException;
	int getCountAt(int index) throws OperationException;
	void setValue(String key, String val, int index) throws OperationException;
	/**
	 * Whether the store names nested values by paths, such as "a.b", in lower case.
	 */
	default boolean isHierarchical() { return false; }
	/**
	 * The names that match the pattern, where * stands for any text; case is ignored.
	 */
	default String[] matchNames(String pattern) {
		Vector<String> v = new Vector<String>();
		String[] n = getNames();
		for (int i = 0; i < n.length; i++) if (FileUtil.matchesWildcard(n[i], pattern)) v.add(n[i]);
		return v.toArray(new String[0]);
	}
	/**
	 * Adds the names of the other store that this one does not hold, keeping its own values.
	 */
	default void load(SettingsStore ss) throws OperationException {
		String[] n = ss.getNames();
		for (int i = 0; i < n.length; i++) {
			if (getCount(n[i]) == 0) setValues(n[i], new Vector(java.util.Arrays.asList(ss.getValues(n[i]))));
		}
	}
}
