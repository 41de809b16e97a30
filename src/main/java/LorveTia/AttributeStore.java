package LorveTia;

/**
 * Named string attributes, such as those of a session.
 */
public interface AttributeStore {
    /**
     * The names that getAttribute can read.
     */
    String[] getAttributeNames();

    String getAttribute(String name);

    void setAttribute(String name, String value);
}
