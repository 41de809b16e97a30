// A stand-in for Google's services, used by the tests and for trying the driver by hand.
// It is not Google's API: this file is the stand-in's own small JSON reader and writer.
package googlestub;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** Minimal JSON: objects read as LinkedHashMap, arrays as ArrayList, numbers as Long or Double. */
final class Json {
    private final String s;
    private int i;

    private Json(String s) {
        this.s = s;
    }

    /** Parses a whole JSON text; throws IllegalArgumentException if it is not valid JSON. */
    static Object parse(String text) {
        Json p = new Json(text);
        Object v = p.value();
        p.peek();
        if (p.i < p.s.length()) throw p.fail();
        return v;
    }

    /** An ordered JSON object from name/value pairs, leaving out the names whose value is null. */
    static Map<String, Object> obj(Object... namesAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < namesAndValues.length; k += 2)
            if (namesAndValues[k + 1] != null) m.put((String) namesAndValues[k], namesAndValues[k + 1]);
        return m;
    }

    static String write(Object v) {
        if (v instanceof Map) return ((Map<?, ?>) v).entrySet().stream()
                .map(e -> quote(String.valueOf(e.getKey())) + ":" + write(e.getValue()))
                .collect(Collectors.joining(",", "{", "}"));
        if (v instanceof Collection)
            return ((Collection<?>) v).stream().map(Json::write).collect(Collectors.joining(",", "[", "]"));
        return v == null || v instanceof Number || v instanceof Boolean ? String.valueOf(v) : quote(v.toString());
    }

    private static String quote(String text) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : text.toCharArray())
            b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : "" + c);
        return b.append('"').toString();
    }

    private IllegalArgumentException fail() {
        return new IllegalArgumentException("Bad JSON at offset " + i);
    }

    /** Skips white space; returns the next character, or 0 at the end. */
    private char peek() {
        while (i < s.length() && " \t\r\n".indexOf(s.charAt(i)) >= 0) i++;
        return i < s.length() ? s.charAt(i) : 0;
    }

    private boolean eat(char c) {
        if (peek() != c) return false;
        i++;
        return true;
    }

    private Object value() {
        if (eat('{')) {
            Map<String, Object> m = new LinkedHashMap<>();
            if (eat('}')) return m;
            do {
                String name = peek() == '"' ? string() : null;
                if (name == null || !eat(':')) throw fail();
                m.put(name, value());
            } while (eat(','));
            if (!eat('}')) throw fail();
            return m;
        }
        if (eat('[')) {
            List<Object> l = new ArrayList<>();
            if (eat(']')) return l;
            do l.add(value()); while (eat(','));
            if (!eat(']')) throw fail();
            return l;
        }
        if (peek() == '"') return string();
        for (String word : new String[] {"true", "false", "null"})
            if (s.startsWith(word, i)) {
                i += word.length();
                return word.equals("null") ? null : Boolean.valueOf(word);
            }
        int start = i;
        while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
        String n = s.substring(start, i);
        try {
            // Unlike strict JSON, a leading zero or plus sign is accepted here: "01" reads as 1
            // and "+5" as 5.0.
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        } catch (NumberFormatException e) {
            throw fail();
        }
    }

    /** Reads a string starting at its opening quote. */
    private String string() {
        StringBuilder b = new StringBuilder();
        for (i++; i < s.length(); ) {
            char c = s.charAt(i++), e = c == '\\' && i < s.length() ? s.charAt(i++) : 0;
            if (c == '"') return b.toString();
            if (c != '\\') b.append(c);
            else if ("bfnrt".indexOf(e) >= 0) b.append("\b\f\n\r\t".charAt("bfnrt".indexOf(e)));
            else if ("\"\\/".indexOf(e) >= 0) b.append(e);
            else if (e == 'u' && s.length() >= i + 4 && s.substring(i, i + 4).matches("[0-9a-fA-F]{4}")) {
                b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                i += 4;
            } else break;
        }
        throw fail();
    }
}
