package LorveTia;

// 
// Defines the interface for objects that can supply values.
// 
interface Valued {

  /**
   * Reports whether getValue currently holds a usable value.
   */
  public boolean isValid();

  public Object getValue();

}
