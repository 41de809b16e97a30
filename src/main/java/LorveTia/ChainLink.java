package LorveTia;

class ChainLink
{
  private LinkTable store;
  public int index;
  private ChainLink next;

  public ChainLink(LinkTable store, int index)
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
    long rawLink = store.readLink(index);
    if (rawLink == 0L) {
      return null;
    }
    return new ChainLink(store, (int)rawLink);
  }

  public void setNext(ChainLink link) {
    if (store == null)
      next = link;
    else
      store.writeLink(index, link == null ? 0L : link.index);
  }

  public static LinkRef toRef(ChainLink link)
  {
    return new LinkRef(link.store, link.index);
  }
}
