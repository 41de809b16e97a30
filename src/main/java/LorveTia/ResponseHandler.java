package LorveTia;

/**
 * Callback used to log messages and to enable or look up resources.
 */
interface ResponseHandler
{
  public abstract void log(String message);

  public abstract void setEnabled(RequestContext resource, boolean enabled)
    throws OperationException;

  public abstract SchemaParser find(RequestContext resource)
    throws OperationException;
}
