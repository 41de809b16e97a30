/*
 * A TypedBase that always passes the fixed type value 9 to its parent.
 */
package LorveTia;

public class FixedTypeWrapper extends TypedBase
{
  public FixedTypeWrapper(Object configSource, Object typeSource)
  {
    super(configSource, typeSource, 9);
  }
}
