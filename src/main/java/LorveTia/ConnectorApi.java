package LorveTia;

/**
 * Only combines ServiceBase and ConnectionListener; it declares nothing of its own.
 */
public abstract interface ConnectorApi extends ServiceBase, ConnectionListener
{
}
