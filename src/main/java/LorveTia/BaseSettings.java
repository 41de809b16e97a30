package LorveTia;

/**
 * Base of the classes that hold a connector's declaration strings.
 */
public class BaseSettings {
}
