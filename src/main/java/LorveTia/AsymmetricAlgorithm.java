package LorveTia;

/**
 * Base of the public-key algorithms that a CryptoFactory makes.
 */
public abstract class AsymmetricAlgorithm {
}
