package LorveTia;

/**
 * A source of algorithm objects by name.
 */
abstract class CryptoFactory {
	/**
	 * The name this factory is known by.
	 */
	public abstract String getName();

	public abstract AsymmetricAlgorithm createAsymmetricAlgorithm(String algorithmName) throws CryptoException;

	public abstract HashAlgorithm createHashAlgorithm(String algorithmName) throws CryptoException;

	public abstract KeyedHashAlgorithm createKeyedHashAlgorithm(String algorithmName) throws CryptoException;

	public abstract RandomNumberGenerator createRandomNumberGenerator(String algorithmName) throws CryptoException;

	public abstract SymmetricAlgorithm createSymmetricAlgorithm(String algorithmName) throws CryptoException;

	/**
	 * A new instance of the class, made with its public no-argument constructor.
	 */
	protected Object createInstance(Class type) throws Exception {
		// Needs a public no-argument constructor; without one, or if it throws, a reflection
		// Exception reaches the caller.
		return type.getConstructor().newInstance();
	}
}
