/*
 * Scalar formatter that returns the day of the week of a date as text, Monday 0 through Sunday 6.
 * getDescription supplies its rsb:info metadata and evaluate does the conversion.
 */
package LorveTia;

public class DayOfWeekFunction extends ScalarFunction implements CommandInvoker
{
  public String getDescription()
  {
    StringBuilder metaData = new StringBuilder();

    metaData.append("<rsb:info title='[rss:attr | ")
      .append(StringUtils.nameOf(this)).append("([inputformat])]' ")
      .append("desc='Returns the day of the week as an integer where Monday ")
      .append("is 0 and Sunday is 6.'>");

    metaData.append("<ns prefix='Date'           name=http://www.vendor.example/formatters/date />");

    metaData.append("<input name='inputformat' " +
      "desc='The optional input format specifier. Default is autodetected.'>");

    metaData.append("<output desc='The day of the week as an integer.' />");

    metaData.append("</rsb:info>");

    return metaData.toString();
  }

  @Override
  public String evaluate(String value, String[] args)
    throws OperationException
  {
    try {

      String inputFormat = null;
      // Only the first argument is used, as the input format. With no arguments, null is passed on
      // to parseDate.
      if(args != null && args.length > 0) {
        inputFormat = args[0];
      }

      // The result is shifted down by one. A raw 1 becomes 0, and a raw 0 becomes -1, which the
      // check below wraps to 6.
      int day = StringUtils.parseDate(value, DateFormatter.defaultFormat(), inputFormat).getDayOfWeek() - 1;

      if(day < 0) {
        day = 6;
      }

      return StringUtils.formatInt(day);
    }
    catch (Exception ex) {
      throw new OperationException(StringUtils.nameOf(this), 
        StringUtils.getMessage(ex));
    }
  }

}
