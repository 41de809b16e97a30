package LorveTia;

/**
 * A request to read or set one named setting; a null value makes it a query.
 */
public class OptionRequest {
    private final String name;
    private final String value;
    private int index = -1;

    public OptionRequest(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /** "Name=Value" sets and "Name" reads; "Name[i]" names item i of a list setting. */
    public OptionRequest(String statement) {
        // Only the first '=' splits, so a value may itself contain '='.
        int eq = statement.indexOf('=');
        String key = (eq < 0 ? statement : statement.substring(0, eq)).trim();
        int open = key.indexOf('[');
        if (open >= 0 && key.endsWith("]")) {
            // "Name[ 2 ]" gives item 2; a non-number index throws NumberFormatException. A key
            // with '[' but no closing ']' is kept whole.
            index = Integer.parseInt(key.substring(open + 1, key.length() - 1).trim());
            key = key.substring(0, open).trim();
        }
        this.name = key;
        // The value is not trimmed; getIntValue and getBooleanValue trim it.
        this.value = eq < 0 ? null : statement.substring(eq + 1);
    }

    /** The item of a list setting, or -1. */
    public int getIndex() {
        return index;
    }

    /** Setting names are case-insensitive. */
    public boolean matches(String setting) {
        return name.equalsIgnoreCase(setting);
    }

    public boolean isQuery() {
        return value == null;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getStringValue() {
        return value;
    }

    public int getIntValue() throws CodedException {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new CodedException(e, 107, "Not a number for " + name + ": " + value);
        }
    }

    public boolean getBooleanValue() {
        // Any text other than "true", ignoring case, gives false.
        return Boolean.parseBoolean(value.trim());
    }
}
