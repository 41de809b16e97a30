package LorveTia;

/**
 * A source of algorithm objects by name, whose symmetric algorithms are KeyedAlgorithms.
 */
abstract class ProviderFactoryBase {
	public abstract String getName();

	public abstract HashAlgorithm hashAlgorithm(String algorithmName) throws ConnectorException;

	public abstract KeyedHashAlgorithm keyedHashAlgorithm(String algorithmName) throws ConnectorException;

	public abstract RandomNumberGenerator randomNumberGenerator(String algorithmName) throws ConnectorException;

	public abstract KeyedAlgorithm symmetricAlgorithm(String algorithmName) throws ConnectorException;

	/**
	 * A new instance of the class, made with its public no-argument constructor.
	 */
	protected Object instantiate(Class type) throws Exception {
		// Throws NoSuchMethodException without a public no-argument constructor; an exception from
		// the constructor comes wrapped in InvocationTargetException.
		return type.getConstructor().newInstance();
	}
}
