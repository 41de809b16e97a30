package LorveTia;

/**
 * Base class with no members of its own.
 */
public class ResourceBase {
}
