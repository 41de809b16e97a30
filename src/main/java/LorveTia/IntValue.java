/*
 * Wraps an int, parsed from text with Integer.parseInt, which throws NumberFormatException on a
 * non-numeric string such as "12a".
 */
package LorveTia;

public class  IntValue
{
  int  value;
 
  public IntValue( int _value )
  {
    value = _value;
  }
 
  public IntValue( String _value )
      throws NumberFormatException
  {
    value = IntValue.parse( _value );
  }
 
  public int getValue()
  {
    return value;
  }

  public static int parse( String value )
      throws NumberFormatException
  {
    return Integer.parseInt( value );
  }
}
