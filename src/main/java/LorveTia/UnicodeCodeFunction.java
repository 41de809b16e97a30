/*
 * Evaluates UNICODE(ncharacter_expression) by returning, as a decimal string, the char value of
 * the first character of its single argument.
 */
package LorveTia;

public class UnicodeCodeFunction extends FunctionBase implements CommandInvoker {

    public String getDescription() {
        return "<rsb:info title='UNICODE(ncharacter_expression)' desc='Returns the integer value defined by the Unicode standard " +
               "of the first character of the input expression.'>" +
               "<ns prefix=SqlString         name=http://vendor.example/formatters/string />" +
        		"<input name='ncharacter_expression' desc='The Unicode character expression.' req=true/>" +
        		"<output desc='The integer code as defined by the Unicode standard of the first character.' xs:type='int'/>" +
        "</rsb:info>";
    }

    @Override
    public String evaluate(String[] parameters) throws OperationException {
        // Any argument count other than one is rejected before the value is inspected.
        if (parameters.length != 1) {
            throw ErrorMessages.createException(StringUtils.nameOf(this), "You must set one parameter.");
        }

        // A null or empty argument gives "0" rather than an error.
        if (parameters[0] == null || parameters[0].isEmpty()) {
            return "0";
        } else {
        	// charAt returns a UTF-16 code unit, so "A" gives "65", while a character outside the
        	// Basic Multilingual Plane gives its high surrogate.
        	return "" + (int)parameters[0].charAt(0);
        }
    }
    
}
