/*
 * Crypto factory that forwards each create call to an object whose class is named at construction.
 * Each call invokes a same-named get method on that object by reflection, passing the algorithm
 * name, and casts the result to the requested interface. Lookup and invocation failures are
 * wrapped twice: first as a "method does not exist" CryptoException, then with the kind of object
 * and the algorithm name.
 */
package LorveTia;

import java.lang.reflect.Method;

class ReflectiveCryptoFactory extends CryptoFactory {
   private String className = "";
   private Object instance = null;

   private static Object invokeMethod(Object instance, String methodName, Object[] args) throws CryptoException {
      try {
         // Parameter types come from the arguments' runtime classes, so only a public method
         // declaring exactly those types is found; a null argument fails inside the try.
         Class[] paramTypes = new Class[0];
         if(args != null) {
            paramTypes = new Class[args.length];

            for(int i = 0; i < args.length; ++i) {
               paramTypes[i] = args[i].getClass();
            }
         }

         Method method = instance.getClass().getMethod(methodName, paramTypes);
         return method.invoke(instance, args);
      } catch (Exception e) {
         throw new CryptoException("Could not call method \"" + methodName + "\": method does not exist.");
      }
   }

   private static Object instantiateProvider(Object instance, String instantiatorMethodName, String algorithm, String name) throws CryptoException {
      try {
         // Always passes a single String, so the target must declare a public method taking one
         // String.
         return invokeMethod(instance, instantiatorMethodName, new Object[]{algorithm});
      } catch (Exception e) {
         throw new CryptoException("Could not create instance of " + name + " \"" + algorithm + "\": " + CodedException.getMessageOf(e));
      }
   }

   public ReflectiveCryptoFactory(String factoryClassName) throws Exception {
      // Class.forName throws when the named class cannot be loaded, and that exception propagates
      // out of the constructor.
      this.instance = this.createInstance(Class.forName(factoryClassName));
      this.className = factoryClassName;
   }

   @Override
   public String getName() {
      return this.className;
   }

   @Override
   public AsymmetricAlgorithm createAsymmetricAlgorithm(String algorithmName) throws CryptoException {
      // The cast lies outside the try, so a returned object of another type raises
      // ClassCastException directly to the caller.
      return (AsymmetricAlgorithm)instantiateProvider(this.instance, "getAsymmetricAlgorithm", algorithmName, "asymmetric algorithm");
   }

   @Override
   public HashAlgorithm createHashAlgorithm(String algorithmName) throws CryptoException {
      // For example, createHashAlgorithm("SHA-256") calls getHashAlgorithm("SHA-256") on the
      // wrapped object.
      return (HashAlgorithm)instantiateProvider(this.instance, "getHashAlgorithm", algorithmName, "hash algorithm");
   }

   @Override
   public KeyedHashAlgorithm createKeyedHashAlgorithm(String algorithmName) throws CryptoException {
      return (KeyedHashAlgorithm)instantiateProvider(this.instance, "getKeyedHashAlgorithm", algorithmName, "keyed hash algorithm");
   }

   @Override
   public RandomNumberGenerator createRandomNumberGenerator(String algorithmName) throws CryptoException {
      return (RandomNumberGenerator)instantiateProvider(this.instance, "getRandomNumberGenerator", algorithmName, "random number generator");
   }

   @Override
   public SymmetricAlgorithm createSymmetricAlgorithm(String algorithmName) throws CryptoException {
      return (SymmetricAlgorithm)instantiateProvider(this.instance, "getSymmetricAlgorithm", algorithmName, "symmetric algorithm");
   }
}
