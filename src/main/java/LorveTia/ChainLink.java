/*
 * A singly linked node with two modes. Without a store, it keeps its successor in a field. With a
 * NodeTable, it reads and writes the successor's index as a long at its own index.
 */
package LorveTia;

class ChainLink
{
  private NodeTable store;
  public int index;
  private ChainLink next;

  public ChainLink(NodeTable store, int index)
  {
    this.store = store;
    this.index = index;
  }

  public ChainLink() {
    index = -1;
  }

  public ChainLink getNext() {
    if (store == null) {
      return next;
    }
    long rawLink = store.readLong(index);
    // In a store, 0 marks the end of the chain, and setNext(null) writes it.
    if (rawLink == 0L) {
      return null;
    }
    return new ChainLink(store, (int)rawLink);
  }

  public void setNext(ChainLink link) {
    if (store == null)
      next = link;
    else
      store.writeLong(index, link == null ? 0L : link.index);
  }

  public static NodeCursor toRef(ChainLink link)
  {
    return new NodeCursor(link.store, link.index);
  }
}
