package LorveTia;

/**
 * Invokes a command and describes it.
 */
public interface CommandInvoker {

    /**
     * Returns the command result as a string and may fail with ConnectorException2.
     */
    String invoke(String[] params, String[] input) throws ConnectorException2;

    String getDescription();
}
