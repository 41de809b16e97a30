/*
 * Evaluates a five-argument SMALLDATETIMEFROMPARTS. Each of year, month, day, hour and minute is
 * parsed as an int, and the first one that fails raises an error naming that part. The values then
 * go to DateFormatter with seconds fixed at zero. The result is formatted as yyyy-MM-dd HH:mm:ss.
 * getDescription returns the function's metadata.
 */
package LorveTia;

public class SmallDateTimeFunction extends FunctionBase implements CommandInvoker {
    public String getDescription() {
        return "<rsb:info title='SMALLDATETIMEFROMPARTS(integer_year, integer_month, integer_day, integer_hour, integer_minute)' desc='Returns the datetime value for the specified date and time.'><ns prefix=SqlDate         name=http://www.vendor.example/formatters/string /><input name='year' desc='The integer expression specifying the year.' req='true'/><input name='month' desc='The integer expression specifying the month.' req='true'/><input name='day' desc='The integer expression specifying the day.' req='true'/><input name='hour' desc='The integer expression specifying the hour.' req='true'/><input name='minute' desc='The integer expression specifying the minute.' req='true'/><output desc='The datetime value for the specified date and time.' xs:type='datetime'/></rsb:info>";
    }

    @Override
    public String evaluate(String[] args) throws OperationException {
        // The count is checked before any parsing, so four or six arguments fail before any value
        // is read.
        if (args.length != 5) {
            throw ErrorMessages.createException(StringUtils.nameOf(this), "You must set five parameters.");
        }
        int year = 0;
        try {
            // Integer.parseInt accepts only an optional sign and decimal digits, so a value such
            // as 2.5 or one with spaces is rejected. No range check on the numbers is made here.
            year = Integer.parseInt(args[0]);
        } catch (Exception e) {
            throw ErrorMessages.createException(StringUtils.nameOf(this), "Year is not a valid value.");
        }
        int month = 0;
        try {
            month = Integer.parseInt(args[1]);
        } catch (Exception e) {
            throw ErrorMessages.createException(StringUtils.nameOf(this), "Month is not a valid value.");
        }
        int day = 0;
        try {
            day = Integer.parseInt(args[2]);
        } catch (Exception e) {
            throw ErrorMessages.createException(StringUtils.nameOf(this), "Day is not a valid value.");
        }
        int hour = 0;
        try {
            hour = Integer.parseInt(args[3]);
        } catch (Exception e) {
            throw ErrorMessages.createException(StringUtils.nameOf(this), "Hour is not a valid value.");
        }
        int minute = 0;
        try {
            minute = Integer.parseInt(args[4]);
        } catch (Exception e) {
            throw ErrorMessages.createException(StringUtils.nameOf(this), "Minutes is not a valid value.");
        }
        // Seconds are always passed as 0, so the formatted result always ends in :00.
        return new DateFormatter(year, month, day, hour, minute, 0).format("yyyy-MM-dd HH:mm:ss");
    }
}
