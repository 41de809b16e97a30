package LorveTia;

/**
 * The provider that the program hosting this plug-in works with: the last one registered.
 */
public class ProviderRegistry {
	private static ProviderConfig current = null;

	public static void register(ProviderConfig provider) {
		// A later call replaces the earlier provider; no list is kept.
		current = provider;
	}

	public static ProviderConfig getCurrent() {
		// Loading the plug-in's op registry registers its provider.
		if (current == null) GoogleAdoOpsRegistry.TABLE_CLASSES.size();
		// Still null if loading the registry registers nothing.
		return current;
	}
}
