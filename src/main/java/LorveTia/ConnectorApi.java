package LorveTia;

/**
 * Only combines ServiceBase and ConnectorInterface, the listener of an HttpConnection; it declares
 * nothing of its own.
 */
public abstract interface ConnectorApi extends ServiceBase, ConnectorInterface
{
}
