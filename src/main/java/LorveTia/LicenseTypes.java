package LorveTia;

/**
 * The kinds of licence a node can hold.
 */
public class LicenseTypes {
    public static final String NONE = "NONE";
    public static final String INVALID = "INVALID";

    /**
     * The kind of the machine's key: NONE when no key is installed, INVALID when the key does not
     * validate, as no key does.
     */
    public static String LIC_TYPE_OF_LICENSE(String machineKey) {
        // A null or empty key is NONE. Any other key is INVALID, since no key validates.
        return machineKey == null || machineKey.length() == 0 ? NONE : INVALID;
    }
}
