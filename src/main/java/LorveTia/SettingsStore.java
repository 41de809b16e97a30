package LorveTia;

import java.util.HashMap;
import java.util.Vector;

/**
 * Key-value settings store where a key may hold several values, also reachable by index.
 */
public interface SettingsStore {
	String get(String key);
	void set(String key, String val) throws ConnectorException2;
	String getValue(String pkey) throws ConnectorException2;
	/**
	 * The value at the index of the name's list of values.
	 */
	String getValue(String pkey, int index) throws ConnectorException2;
	int getCount(String pkey) throws ConnectorException2;
	String[] getNames() ;
	String[] getValues(String pkey);
	void add(String key, String elem) throws ConnectorException2;
	void insert(String key, String elem, int index) throws ConnectorException2;
	void remove(String key) throws ConnectorException2;
	void copyFrom(SettingsStore ss) throws ConnectorException2;
	void setReadOnly(boolean b);
	boolean isReadOnly();
	HashMap toMap() throws ConnectorException2;
	void fromMap(HashMap vals)throws ConnectorException2;
	int indexOf(String key)throws ConnectorException2;
	Vector toVector() throws ConnectorException2;
	void fromVector(Vector v) throws ConnectorException2;
	void removeValue(String key, String elem) throws ConnectorException2;
	void setValues(String key, Vector v) throws ConnectorException2;
	String getNameAt(int index) throws ConnectorException2;
	/**
	 * Index-based counterparts of the key lookups above, for iteration alongside getNameAt.
	 */
	String getValueAt(int index, int valueIndex) throws ConnectorException2;
	int getCountAt(int index) throws ConnectorException2;
	void setValue(String key, String val, int index) throws ConnectorException2;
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
	default void load(SettingsStore ss) throws ConnectorException2 {
		String[] n = ss.getNames();
		for (int i = 0; i < n.length; i++) {
			if (getCount(n[i]) == 0) setValues(n[i], new Vector(java.util.Arrays.asList(ss.getValues(n[i]))));
		}
	}
}
