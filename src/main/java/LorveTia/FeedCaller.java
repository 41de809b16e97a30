package LorveTia;

/**
 * Callback used to log messages and to enable or look up resources.
 */
interface FeedCaller
{
  public abstract void log(String message);

  public abstract void setEnabled(RequestContext resource, boolean enabled)
    throws ConnectorException2;

  public abstract SchemaParser find(RequestContext resource)
    throws ConnectorException2;
}
