/*
 * Declares a public class that adds no members of its own to ConnectorBase.
 */
package LorveTia;

public class AppsConnectorBase extends ConnectorBase
{
}
