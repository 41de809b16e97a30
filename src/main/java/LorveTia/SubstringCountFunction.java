/*
 * Counts non-overlapping occurrences of the first parameter in the attribute value and returns the
 * count as text; getDescription supplies the matching rsb:info markup.
 */
package LorveTia;

public class SubstringCountFunction extends ScalarFunction implements CommandInvoker {

	public String getDescription() {
	  return "<rsb:info title='[rss:attr | count(substring)]' desc='Returns the number of occurrences of a substring specified by the first parameter, in the attribute value.'>" +
			 "<ns prefix=String         name=http://www.vendor.example/formatters/string />" +
			 "<input name='substring' desc='The substring to search for in the attribute value.' required='true' />" +
			 "<output desc='The number of occurrences of the substring.'/>" +
		     "</rsb:info>"; 
	};
	
	@Override
	public String evaluate(String value, String[] parameters) throws OperationException {
		int num = 0;
		
		if (parameters.length < 1) {
			throw new OperationException(StringUtils.nameOf(this), "You must set at least one parameter.");			
		}
		
		String substring = parameters[0];
		int index = 0;
		// An empty substring skips the loop entirely, so the count stays 0.
		while (!StringUtils.isEmpty(substring)) {
			index = value.indexOf(substring, index);
			
			if (index != -1) {
				// Searching resumes after the whole match, so matches never overlap: aa in aaaa
				// counts 2, not 3.
				index += substring.length();
				num ++;
			} else {
				break;
			}
		}
		return StringUtils.formatInt(num);
	}
}
