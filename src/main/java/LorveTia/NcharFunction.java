/*
 * Implements an NCHAR function that turns one integer argument into the character with that code.
 */
package LorveTia;

public class NcharFunction extends FunctionBase implements CommandInvoker {

    public String getDescription() {
        return "<rsb:info title='NCHAR(integer_expression)' desc='Returns the Unicode character with the specified integer code as defined by the Unicode standard.'><ns prefix=SqlString         name=http://www.vendor.example/formatters/string /><input name='integer_expression' desc='The integer from 0 through " + 0xff + ". ' req=true/><output desc='The Unicode character corresponding to the specified integer code.'/></rsb:info>";
    }

    @Override
    public String evaluate(String[] args) throws OperationException {
        // Any argument count other than one throws; a single null argument yields the NUL
        // character.
        if (args.length != 1) {
            throw ErrorMessages.createException(StringUtils.nameOf(this),
                    "You must set one parameter.");
        } else if (args[0] == null) {
            return "\0";
        }

        int expression = -1;
        // non-numeric input keeps -1 and is rejected by the range check
        try { expression = Integer.parseInt(args[0]); } catch (Exception e) {}
        // Codes 0 through 0xffff pass and each maps to one char, so 65 gives "A"; negative, larger
        // or non-numeric values return null.
        if (expression < 0 || expression > 0xffff) return null;
        return "" + (char) expression;
    }
}
