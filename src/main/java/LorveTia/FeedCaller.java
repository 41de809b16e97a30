package LorveTia;

/**
 * A feed that a script calls: the suffix of its url, the call that reads it into a request, and
 * its info.
 */
interface FeedCaller
{
  public abstract void setSuffix(String suffix);

  /**
   * Reads the feed into resource; failures surface as OperationException.
   */
  public abstract void callFeed(RequestContext resource, boolean enabled)
    throws OperationException;

  public abstract SchemaParser getInfo(RequestContext resource)
    throws OperationException;
}
