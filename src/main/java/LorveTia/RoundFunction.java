/*
 * SQL-style ROUND over string arguments: a number, a precision, and an optional flag that picks
 * truncation instead of rounding. evaluate checks the argument count, parses each argument through
 * MathUtil helpers that use one-element arrays as out-parameters, rounds or truncates the value,
 * and then formats it with a DecimalFormat pattern. That pattern's decimal part follows the number
 * of decimals written in the input.
 */
package LorveTia;

import java.text.DecimalFormat;

public class RoundFunction extends FunctionBase implements
      CommandInvoker 
    {
    public String getDescription()
    {
        return new StringBuilder()
          .append("<rsb:info title='ROUND ( numeric_expression , integer_length [ ,function ] )' desc='Returns the numeric value rounded to the specified length or precision.'>")
          .append("<ns prefix=SqlMath        name=http://www.vendor.example/formatters/string />")
          .append("<input name='numeric_expression' desc='The expression of a numeric data type.' required='true' />")
          .append("<input name='length' desc='The precision to round the numeric expression to.' required='true' />")
          .append("<input name='function' desc='The optional type of operation to perform. When the function parameter is omitted or has a value of 0 (default), numeric_expression is rounded. When a value other than 0 is specified, numeric_expression is truncated.' />")
          .append("<output desc='The absolute (positive) value of the specified numeric expression.' xs:type='double'/>")
          .append("</rsb:info>")
          .toString();
    }
        
        @Override
        public String evaluate(String[] args) throws OperationException
        {
            // Fewer than two or more than three arguments are rejected before any parsing.
            if (args.length < 2)
                throw ErrorMessages.createException("ROUND", "You must set at least two parameters.");
    
            if (args.length > 3)
                throw ErrorMessages.createException("ROUND", "You can set at most three parameters.");
    
            int mask = 0;
            // mask counts the digits after the '.', so "3.14159" gives mask 5.
            int decimal = args[0].indexOf('.');
            if (decimal > -1)
                mask = args[0].substring(decimal + 1).length();
    
            // The helper reports success through its return value and stores the parsed number in
            // slot 0.
            double[] data = new double[1];            
            if(!MathUtil.tryParseDouble(args[0], data))
                MathUtil.throwNotNumber("ROUND", args[0]);
    
            int[] length = new int[1];
            
            if (!MathUtil.tryParseInt(args[1], length))
                MathUtil.throwNotInteger("ROUND", args[1]);
    
            int truncate = 0;
             
            if (args.length > 2) {

                int[] fn = new int[1];

                if (!MathUtil.tryParseInt(args[2], fn))
                    MathUtil.throwNotInteger("ROUND", args[2]);
    
                // Any nonzero flag, such as 1 or -5, selects truncation. A value of 0 keeps
                // rounding.
                truncate = fn[0] != 0 ? 1 : 0;
            }
    
            // The value is first rounded to its own written number of decimals. Then it is floored
            // or rounded to the requested length.
            double retval = MathUtil.roundTo(mask, data[0]);
    
            if (truncate > 0)
                retval = MathUtil.floorTo(length[0], retval);
            else
                retval = MathUtil.roundTo(length[0], retval);
    
            // A zero result uses "0" instead of "#" as the integer part of the pattern.
            String pattern = "#";
            if (retval == 0)
                pattern = "0";
    
            // The decimal part of the pattern follows the input, not the requested length. For
            // "3.14159" with length 2, mask is 5, and NumberPadder's result for "0" and 5 is
            // appended after the point. An input such as "42" has mask 0, so the pattern stays "#"
            // with no point.
            if (mask > 0)
                pattern = new StringBuilder().append(pattern).append(".").append(new NumberPadder().pad(new String[] { "0", "" + mask })).toString();
    
            return new StringBuilder().append("").append(new DecimalFormat(pattern).format(retval)).toString();
        }
    }
