package LorveTia;

/**
 * Callback used to log messages and to enable or look up resources.
 */
interface ResponseHandler
{
  public abstract void log(String message);

  public abstract void setEnabled(Resource resource, boolean enabled)
    throws ConnectorException2;

  public abstract Descriptor find(Resource resource)
    throws ConnectorException2;
}
