/*
 * Static number helpers: parsers that report success by return value and write into a one-element
 * array, half-away-from-zero rounding and flooring to a count of decimal places, angle conversion,
 * random values, and methods that always throw a formatted OperationException.
 */
package LorveTia;

import java.util.Random;

public class MathUtil
{
    /**
     * On failure, including a null or malformed value, it returns false and leaves result[0]
     * unchanged; success needs result to have at least one element.
     */
    public static boolean tryParseDouble(String value, double[] result)
    {
        try
        {
            result[0] = Double.parseDouble(value);
            return true;
        }
        catch(Exception e)
        {

        }

        return false;
    }

    /**
     * Integer.parseInt accepts no decimal point and nothing beyond int range, so "1.5" or
     * "3000000000" returns false.
     */
    public static boolean tryParseInt(String value, int[] result)
    {
        try
        {
            result[0] = Integer.parseInt(value);
            return true;
        }
        catch(Exception e)
        {

        }

        return false;
    }

    public static boolean tryParseFloat(String value, float[] result)
    {
        try
        {
            result[0] = Float.parseFloat(value);
            return true;
        }
        catch(Exception e)
        {

        }

        return false;
    }

    public static double randomDouble()
    {
        // One generator serves every call, so calls in the same millisecond differ.
        return Math.random();
    }

    /**
     * A fresh Random per call makes the result depend only on the seed, so the same seed always
     * gives the same value.
     */
    public static double randomDoubleSeeded(long seed)
    {
        Random random = new Random(seed);

        return random.nextDouble();
    }

    /**
     * Scales, rounds with round, and scales back: roundTo(2, 3.14159) gives round(314.159) = 314,
     * so 3.14; roundTo(-2, 1234) gives round(12.34) = 12, so 1200.
     */
    public static double roundTo(int decimals, double input)
    {
        if(decimals == 0)
        {
            return round(input);
        }

        if(decimals > 0)
        {
            double factor = Math.pow(10, decimals);

            return round(input * factor) / factor;
        }
        else
        {
            double factor = Math.pow(10, Math.abs(decimals));

            return round(input / factor) * factor;
        }
    }

    /**
     * Halves round away from zero: -2.5 becomes -floor(3.0) = -3, whereas Math.round(-2.5) gives
     * -2.
     */
    public static double round(double value)
    {
        int sign = (value < 0) ? -1 : 1;

        value = Math.abs(value);

        return sign * Math.floor(value + 0.5);
    }

    public static double ceil(double value)
    {
        return Math.ceil(value);
    }

    /**
     * Same scaling as roundTo but with Math.floor, so negatives move down: floorTo(1, -1.25) gives
     * floor(-12.5) = -13, so -1.3.
     */
    public static double floorTo(int decimals, double input)
    {
        if(decimals == 0)
        {
            return Math.floor(input);
        }

        if(decimals > 0)
        {
            double factor = Math.pow(10, decimals);

            return Math.floor(input * factor) / factor;
        }
        else
        {
            double factor = Math.pow(10, Math.abs(decimals));

            return Math.floor(input / factor) * factor;
        }
    }

    public static double toDegrees(double radians)
    {
        return radians * (180 / Math.PI);
    }

    public static double toRadians(double degrees)
    {
        return degrees * (Math.PI / 180);
    }

    /**
     * Always throws, passing value along with a message that holds a {0} placeholder; the three
     * methods below follow the same pattern.
     */
    public static void throwNotFloat(String functionName, String value) throws OperationException
    {
        throw ErrorMessages.createException(functionName, "Unable to cast [{0}] to a float.", value);
    }

    public static void throwNotInteger(String functionName, String value) throws OperationException
    {
        throw ErrorMessages.createException(functionName, "Unable to cast [{0}] to an integer.", value);
    }

    public static void throwNotNumber(String functionName, String value) throws OperationException
    {
        throw ErrorMessages.createException(functionName, "Unable to cast [{0}] to number.", value);
    }

    public static void throwNotPositive(String functionName, String value) throws OperationException
    {
        throw ErrorMessages.createException(functionName, "This argument requires a positive number. Provided: [{0}].", value);
    }

    /**
     * Truncates toward zero, so -2.7 gives -2; NaN gives 0 and values past the long range clamp to
     * its ends.
     */
    public static long toLong(double value)
    {
        return new Double(value).longValue();
    }
}
