/*
 * Formatter that returns the size in bytes of the file named by the attribute value, as a decimal
 * string; an empty value gives an empty string.
 */
package LorveTia;

import java.io.File;

public class FileSizeFormatter extends ScalarFunction implements CommandInvoker
{
public FileSizeFormatter()
  {
  }

  
  public String getDescription()
  {
    return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "()]' desc='Returns the file size from the path represented by the attribute value.'>" + "<ns prefix='Path'           name=http://www.vendor.example/formatters/path />" + "<output desc='The size of the file.'/>" + "</rsb:info>";
  }

 
  @Override
  public String evaluate(String value, String[] args)
    throws OperationException
  {
    if(StringUtils.isEmpty(value))
    {
      return "";
    } else
    {
      // File.length gives 0 for a missing file, so a bad path yields "0", not an error.
      File f = new File(value);
      return "" + f.length();
    }
  }
}
