/*
 * A string function that upper-cases its single argument; getDescription returns the rsb:info
 * markup declaring that one required input and its output.
 */
package LorveTia;

/**
 * This function takes a character expression argument and returns the string in
 * uppercase.
 * 
 */
public class UpperFunction extends FunctionBase implements CommandInvoker {

	public String getDescription() {
		StringBuffer sb = new StringBuffer();
		sb.append("<rsb:info title='UPPER ( character_expression )' ");
		sb.append("desc='Returns the character expression with lowercase character data converted to uppercase.'>");
		// namespaces
		sb.append("<ns prefix=SqlString         name=http://www.formatlib.example/formatters/string />");
		// inputs
		sb.append("<input name='character_expression' desc='The character expression.' required='true' />");
		// outputs
		sb.append("<output desc='The string in uppercase.'/>");
		sb.append("</rsb:info>");
		return sb.toString();
	}

	@Override
	public String evaluate(String[] args) throws OperationException {
		// Exactly one argument is required, otherwise an exception is thrown. A null argument
		// yields null rather than an empty string, and toUpperCase uses the default locale.
		if (args.length != 1) {
			throw ErrorMessages.createException("upper", "You must set one parameter.");
		}
		if (args[0] == null) {
			return null;
		}
		return args[0].toUpperCase();
	}

}
