/*
 * Evaluates a three-argument REPLACE. It checks the argument count, returns null when any argument
 * is null, and otherwise passes the text with the pattern and replacement to a shared
 * StringFunctionHelper. getDescription returns the function's metadata.
 */
package LorveTia;

public class ReplaceFunction extends FunctionBase implements CommandInvoker {
    private static final StringFunctionHelper HELPER = new StringFunctionHelper();

    public String getDescription() {
        return "<rsb:info title='REPLACE(string_expression, string_pattern, string_replacement)' desc='Replaces all occurrences of a string with another string.'><ns prefix=SqlString         name=http://www.vendor.example/formatters/string /><input name='string_expression' desc='The string expression to be searched. Can be a character or binary data type.' req='true' /><input name='string_pattern' desc='The substring to be found. Cannot be an empty string.' req='true'/><input name='string_replacement' desc='The replacement string.' req='true'/><output desc='The new string.'/></rsb:info>";
    }

    @Override
    public String evaluate(String[] args) throws OperationException {
        String str;
        // A null array and any count other than three both fail with the same message.
        if (args == null || args.length != 3) {
            throw ErrorMessages.createException(StringUtils.nameOf(this), "You must set three parameters.");
        }
        // A single null among the three arguments makes the whole result null, and the helper is
        // not called.
        if (args[0] == null || args[1] == null || args[2] == null) {
            str = null;
        } else {
            str = HELPER.replace(args[0], new String[]{args[1], args[2]});
        }
        return str;
    }
}
