package LorveTia;

/**
 * The credentials of a request, as the program that hosts the provider hands them in.
 */
public interface Credentials {
}
