/*
 * Formatter that raises a numeric attribute value to a power. getDescription returns markup that
 * documents its one optional parameter. evaluate parses the attribute and the first parameter and
 * returns the formatted result.
 */
package LorveTia;

public class PowerFunction extends ScalarFunction implements CommandInvoker {

	public String getDescription() {

		StringBuilder s = new StringBuilder();
		s.append("<rsb:info title='[rss:attr | ").append(StringUtils.nameOf(this)).append("([value])]' ");
		s.append("desc='Returns the numeric attribute value raised to the power specified by the parameter value.'>");
		s.append("<ns prefix=Math             name=http://www.rssbus.com/formatters/math />");
		s.append("<input name='value' desc='The optional power to raise the attribute value to.' default='2' />");
		s.append("<output desc='Result of raising the attribute value to the specified power.'/>");
		s.append("</rsb:info>");
	
		return s.toString();
	}

	@Override
	public String evaluate(final String attrValue, final String[] params) throws OperationException {
		double power = 2;
		if (params != null && params.length > 0) {
			
			power = StringUtils.toDouble(params[0], 2);
		}
		// An attribute that won't parse is treated as 0 before the power is applied.
		return StringUtils.formatDouble(Math.pow(StringUtils.toDouble(attrValue, 0), power));
	}
}
