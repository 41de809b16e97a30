/*
 * Reads string values from an ICalendarNavigator by path, returning an empty string instead of
 * failing. Callers can address a 0-based index or a path relative to a parent or to the root. The
 * static format helpers fill % placeholders, and parseNumber turns a leading run of digits into an
 * int.
 */
package LorveTia;

class PathResolver {
    /**
     * A successful read leaves the navigator selected at path. An absent path, or a CodedException
     * from select or getValue, gives an empty string.
     */
    public String readValue(ICalendarNavigator navigator, String path) {
        String result;
        if (navigator.exists(path)) {
            try {
                navigator.select(path);
                result = navigator.getValue();
            } catch (CodedException e) {
                result = "";
            }
        } else {
            result = "";
        }
        return result;
    }

    public String readIndexedValue(ICalendarNavigator navigator, String path, int index) {
        // The index is 0-based and the path is 1-based, so index 0 with the pattern x[%d] reads
        // x[1].
        return readValue(navigator, formatWithInts(path, new int[]{index + 1}));
    }

    public String readRelativeValue(ICalendarNavigator navigator, String parentPath, String relativePath) {
        StringBuffer buffer = new StringBuffer();
        // An empty parent means the root: the navigator is selected at / and its current path,
        // prefixed with /, becomes the base. If selecting the root fails, the result is an empty
        // string.
        if (parentPath.length() == 0) {
            try {
                navigator.select("/");
            } catch (CodedException e) {
                return "";
            }
            buffer.append("/");
            buffer.append(navigator.getCurrentPath());
        } else {
            buffer.append(parentPath);
        }
        buffer.append(relativePath);
        return readValue(navigator, buffer.toString());
    }

    public static String formatWithInts(String pattern, int[] arguments) {
        String[] strings = new String[arguments.length];
        for (int i = 0; i < arguments.length; i++) {
            strings[i] = arguments[i] + "";
        }
        return formatWithStrings(pattern, strings);
    }

    /**
     * Each % takes the next argument and also drops the one character after it. With the pattern
     * a[%d]/b[%d] and only the argument 3, the result is a[3]/b[].
     */
    public static String formatWithStrings(String pattern, String[] arguments) {
        int argIndex = 0;
        String result = "";
        for (int i = 0; i < pattern.length(); i++) {
            if (pattern.charAt(i) == '%') {
                if (argIndex < arguments.length) {
                    result = result + arguments[argIndex];
                }
                // the character following '%' is skipped
                i++;
                argIndex++;
            } else {
                result = result + pattern.charAt(i);
            }
        }
        return result;
    }

    /**
     * Accepts an optional leading minus and stops at the first non-digit, so -12ab gives -12.
     * Null, empty or a lone - gives 0. Digits beyond the int range wrap under Java int arithmetic.
     */
    public int parseNumber(String value) {
        int atPos = 0;
        int factor = 1;
        if (value == null || value.length() == 0) {
            return 0;
        }
        if ('-' == value.charAt(0)) {
            factor = -1;
            atPos = 1;
        }
        int result = 0;
        while (atPos < value.length()) {
            if (value.charAt(atPos) < '0' || value.charAt(atPos) > '9') {
                break;
            }
            result = (result * 10) + (value.charAt(atPos) - '0');
            atPos++;
        }
        return factor * result;
    }
}
