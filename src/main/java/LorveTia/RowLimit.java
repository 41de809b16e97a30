package LorveTia;

/**
 * The window of rows that a SELECT's LIMIT n OFFSET m keeps; 0 leaves either out.
 */
public class RowLimit {
	/**
	 * Each is 0 when its clause is absent from the SELECT.
	 */
	public int limit;
	public int offset;
}
