/*
 * Answers the single argument EDITION, in any case, with a Developer Edition label, 32-bit when
 * os.arch is x86 and 64-bit otherwise; anything else yields an empty string.
 */
package LorveTia;

class EditionProperty extends FunctionInfo
{
  @Override
  public String invoke(SettingsStore settings, FunctionCall call, String[] args, String[] others)
    throws OperationException
  {
    if ((args != null) && (args.length == 1) && (args[0].equalsIgnoreCase("EDITION")))
    {
      if (System.getProperty("os.arch").equals("x86")) {
        return "Developer Edition (32-bit)";
      }
      return "Developer Edition (64-bit)";
    }

    return "";
  }
}
