/*
 * A NodeCursor whose long value sits eight past its offset in the attached NodeTable. A pointer
 * made with the no-argument constructor has no table, and then keeps its value in cachedValue.
 */
package LorveTia;

class NodePointer extends NodeCursor {
    private NodePointer next;
    private NodePointer prev;
    private long cachedValue;

    public NodePointer(NodeTable t, int offset) {
        super(t, offset);
    }

    public NodePointer() {
    }

    public long getValue() {
        if (this.table == null) return this.cachedValue;
        return this.table.readLong(this.offset + 8);
    }

    public void setValue(long v) {
        if (this.table == null) {
            this.cachedValue = v;
        } else {
            this.table.writeLong(this.offset + 8, v);
        }
    }

    /**
     * Returns a plain NodeCursor at the same table and offset. A detached pointer's cachedValue is
     * not carried over.
     */
    public static NodeCursor toPointer(NodePointer p) {
        return new NodeCursor(p.table, p.offset);
    }

    /**
     * Moves by 12 per count, so advance(3) from offset 0 yields 36.
     */
    public int advance(int count) {
        this.offset += 12 * count;
        return this.offset;
    }
}
