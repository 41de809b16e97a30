package LorveTia;

/**
 * Marks a class that serves callers of the runtime; it declares nothing of its own.
 */
public interface ServiceBase
{
}
