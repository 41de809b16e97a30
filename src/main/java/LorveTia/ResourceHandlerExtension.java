package LorveTia;

/**
 * Marker interface with no members of its own.
 */
public interface ResourceHandlerExtension {
}
