/*
 * Read-only view of one provider's name, settings, credentials, connection, user and feature
 * checks.
 */
package LorveTia;

public interface ProviderConfig {
   String getProviderName();

   StoreSettings getSettings();

   Credentials getCredentials();

   Connection getConnection();

   String getUserId();

   boolean isEnabled();

   boolean isSupported(String feature);

   String resolveSetting(String name);
}
