package LorveTia;

/**
 * A place in a node table: the table and a byte offset into it.
 */
class NodeCursor
{
	protected NodeTable table;
	/**
	 * A byte offset: a long read here spans offset to offset + 7.
	 */
	protected int offset;

	NodeCursor()
	{
	}

	NodeCursor(NodeTable table, int offset)
	{
		this.table = table;
		this.offset = offset;
	}
}
