package LorveTia;

/**
 * The provider that the program hosting this plug-in works with: the last one registered.
 */
public class ProviderRegistry {
	private static ProviderConfig current = null;

	public static void register(ProviderConfig provider) {
		current = provider;
	}

	public static ProviderConfig getCurrent() {
		return current;
	}
}
