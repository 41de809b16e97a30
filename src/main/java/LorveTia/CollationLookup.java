/*
 * Maps collation codes to a fixed table of named Collation entries. findByCode scans the table in
 * order and returns the first entry whose code matches, or null when none does. findByHexCode
 * strips an optional 0x or 0X prefix, parses the rest as base 16 and delegates to findByCode, so
 * "0x1A" and "1a" both look up code 26.
 */
package LorveTia;

public class CollationLookup {
    private static Collation[] COLLATIONS = {new Collation("SQL_Latin1_General_CP1_CI_AS", 38735446068L), new Collation("SQL_Latin1_General_CP1_CI_AI", 38737543222L), new Collation("Japanese_CI_AS", 73095184384L), new Collation("Japanese_CI_AI", 73097281536L), new Collation("Latin1_General_CI_AS", 38735446016L), new Collation("Latin1_General_CI_AI", 38737543168L)};

    public static Collation findByCode(long code) {
        for (int i = 0; i < COLLATIONS.length; i++) {
            if (code == COLLATIONS[i].getCode()) {
                return COLLATIONS[i];
            }
        }
        return null;
    }

    public static Collation findByHexCode(String code) {
        if (code.startsWith("0x") || code.startsWith("0X")) {
            code = code.substring(2);
        }
        // Long.parseLong throws NumberFormatException for text that is not valid hexadecimal or
        // does not fit in a long, so such input fails here rather than returning null.
        return findByCode(Long.parseLong(code, 16));
    }
}
