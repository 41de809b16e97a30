package LorveTia;

/**
 * Invokes a command and describes it.
 */
public interface CommandInvoker {

    /**
     * Returns the command result as a string and may fail with OperationException.
     */
    String invoke(String[] params, String[] input) throws OperationException;

    String getDescription();
}
