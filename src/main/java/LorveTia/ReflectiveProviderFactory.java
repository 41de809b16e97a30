/*
 * Provider factory that loads a class by name, creates an instance of it, and forwards each
 * algorithm request to a factory method of that instance found by reflection. Each public method
 * passes the algorithm name as the only argument and casts the result to the expected interface.
 * Any failure reaches the caller as a ConnectorException that names the algorithm kind and the
 * requested name.
 */
package LorveTia;

import java.lang.reflect.Method;

class ReflectiveProviderFactory extends ProviderFactoryBase {
  private String className = "";

  private Object instance = null;

  private static Object invokeMethod(Object object, String methodName, Object[] parameters) throws ConnectorException {
    try {
      Class[] signature = new Class[0];

      if (parameters != null) {
        signature = new Class[parameters.length];

        // Parameter types come from the runtime classes of the arguments, so getMethod finds only
        // a public method whose declared types are exactly those classes, for example
        // getHashAlgorithm(String). A null argument throws inside the try and ends as the same
        // exception.
        for (int i = 0; i < parameters.length; i++)
          signature[i] = parameters[i].getClass();
      }

      Method method = object.getClass().getMethod(methodName, signature);

      return method.invoke(object, parameters);
    } catch (Exception e) {
      throw new ConnectorException(new StringBuilder().append("Could not call method \"").append(methodName)
          .append("\": method does not exist.").toString());
    }
  }

  private static Object invokeFactory(Object object, String methodName, String parameter, String name)
      throws ConnectorException {
    try {
      // The inner message is appended, for example: Could not create instance of hash algorithm
      // "SHA1": followed by that message.
      return invokeMethod(object, methodName, new Object[] { parameter });
    } catch (Exception e) {
      throw new ConnectorException(new StringBuilder().append("Could not create instance of ").append(name)
          .append(" \"").append(parameter).append("\": ").append(CodedException.getMessageOf(e)).toString());
    }
  }

  public ReflectiveProviderFactory(String className) throws Exception {
    // Class.forName throws when no class has this name, so no factory is built for an unknown
    // class.
    instance = instantiate(Class.forName(className));
    this.className = className;
  }

  @Override
  public String getName() {
    return className;
  }

  @Override
  public HashAlgorithm hashAlgorithm(String algorithmName) throws ConnectorException {
    return (HashAlgorithm) invokeFactory(instance, "getHashAlgorithm", algorithmName, "hash algorithm");
  }

  @Override
  public KeyedHashAlgorithm keyedHashAlgorithm(String algorithmName) throws ConnectorException {
    return (KeyedHashAlgorithm) invokeFactory(instance, "getKeyedHashAlgorithm", algorithmName, "keyed hash algorithm");
  }

  @Override
  public RandomNumberGenerator randomNumberGenerator(String algorithmName) throws ConnectorException {
    return (RandomNumberGenerator) invokeFactory(instance, "getRandomNumberGenerator", algorithmName,
        "random number generator");
  }

  @Override
  public KeyedAlgorithm symmetricAlgorithm(String algorithmName) throws ConnectorException {
    return (KeyedAlgorithm) invokeFactory(instance, "getSymmetricAlgorithm", algorithmName, "symmetric algorithm");
  }
}
