package LorveTia;

/**
 * The Windows certificate stores (types 11 and 12), which only Windows has.
 */
class CryptoApiHandler extends KeyStoreHandler
{
	/**
	 * Always fails with code 271, naming the store type and this system's name.
	 */
	void init(int storeType, byte[] storeBytes, String provider)
	{
		throw new StoreException(271, "Store type " + storeType + " is a Windows certificate store, which is not available on " + System.getProperty("os.name") + ".");
	}

	protected void read(String password, byte[] certBytes)
	{
	}
}
