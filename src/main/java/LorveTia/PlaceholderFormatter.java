/*
 * Resolves JSON paths containing placeholders and reads their text, returning an empty string when
 * a path is absent or reading fails. The indexed helpers turn zero-based indexes into the
 * one-based positions the paths use.
 */
package LorveTia;

class PlaceholderFormatter
{
  public String getJsonString(JsonReader jsonObject, String path)
  {
    String jsonString = "";
    if (jsonObject.hasPath(path)) {
      try {
        // The reader's current path stays moved after this call.
        jsonObject.setXPath(path);
        jsonString = jsonObject.getText();
      } catch (CodedException ex) {
        jsonString = "";
      }
    }
    return jsonString;
  }

  public String getJsonStringIndexed(JsonReader jsonObject, String path, int index)
  {
    String newPath = formatPath(path, new int[] { index + 1 });
    return getJsonString(jsonObject, newPath);
  }

  public String getJsonStringIndexed2(JsonReader jsonObject, String path, int index1, int index2)
  {
    String newPath = formatPath(path, new int[] { index1 + 1, index2 + 1 });
    return getJsonString(jsonObject, newPath);
  }

  public static String formatPath(String path, int[] arguments)
  {
    String[] stringArguments = new String[arguments.length];
    for (int i = 0; i < arguments.length; i++) {
      stringArguments[i] = ("" + arguments[i]);
    }
    return fillPlaceholders(path, stringArguments);
  }

  public static String fillPlaceholders(String template, String[] arguments)
  {
    String newTemplate = "";
    int argumentIndex = 0;
    for (int i = 0; i < template.length(); i++) {
      // A '%' and the character after it are replaced by the next argument.
      if (template.charAt(i) == '%') {
        // Placeholders beyond the argument count are dropped; for "/a/[%d]/b/[%d]" with {2, 5} the
        // result is "/a/[2]/b/[5]".
        if (argumentIndex < arguments.length) {
          newTemplate = newTemplate + arguments[argumentIndex];
        }
        i++;
        argumentIndex++;
      } else {
        newTemplate = newTemplate + template.charAt(i);
      }
    }
    return newTemplate;
  }
}
