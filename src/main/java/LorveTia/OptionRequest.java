package LorveTia;

/**
 * A request to read or set one named setting; a null value makes it a query.
 */
public class OptionRequest {
    private final String name;
    private final String value;

    public OptionRequest(String name, String value) {
        this.name = name;
        this.value = value;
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
        return Boolean.parseBoolean(value.trim());
    }
}
