/*
 * Names three kinds of value. fromName accepts only an exact constant name, such as Formula.
 */
package LorveTia;

public enum ValueKind
{

    Column,
    Constant,
    Formula;

    public final static ValueKind[] copyValues()
    {
        return values().clone();
    }

    public static ValueKind fromName(String s)
    {
        return Enum.valueOf(ValueKind.class, s);
    }

}
