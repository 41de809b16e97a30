package LorveTia;

/**
 * This plug-in's provider: the Google Apps operations, with the registry's settings.
 */
public class DefaultProvider extends AbstractProvider {
	public String getProviderName() {
		return "GoogleApps";
	}

	/**
	 * Every call returns the registry's static SETTINGS field itself, so all providers share it.
	 */
	public StoreSettings getSettings() {
		return GoogleAdoOpsRegistry.SETTINGS;
	}
}
