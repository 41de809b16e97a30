/*
 * Writes query results as OData JSON. beginResults opens the envelope with an optional JSONP
 * callback, writeItem adds one object per row with a __metadata block and its typed column values,
 * and endResults closes the array and, for version 2.0, adds __next and __count. entryCount places
 * the commas between rows, and output is flushed every 151 buffered rows and at the end. The
 * constructor sets version 2.0, which selects the "d": {"results": [...]} envelope over the bare
 * "d" array.
 */
package LorveTia;

import java.util.Enumeration;

class ODataJsonWriter extends ResultFormatter
{
  private String version;
  private int entryCount;
  private String schemaName = null;
  private String schemaNamespace = null;
  public static String metadataKey = "__metadata";
  public static String uriKey = "uri";
  public static String typeKey = "type";

  public ODataJsonWriter()
  {
    entryCount = 0;
    version = "2.0";
  }

  @Override
  public void begin(RequestContext resource) throws OperationException
  {
    resource.writer = null;
    super.begin(resource);
    // Example: container Db and title Orders give InternalDbSchema.Orders; each row's key is
    // appended to the namespace to form its uri.
    schemaName = "Internal" + inputs.getAttribute("odata:container") + "Schema." + inputs.getAttribute("odata:title");
    schemaNamespace = serviceRoot + entitySetName;
  }

  @Override
  protected void writeError(RequestContext resource, OperationException exception)
  {
    // Emits {"error": {"code": ..., "message": {"lang": "en-US", "value": ...}}} with escaped
    // strings.
    output.append("{\r\n");
    output.append("\"error\": {\r\n");
    writeValue("code", stringType, exception.getCode());
    writeSeparator();
    output.append("\"message\": {\r\n");
    writeValue("lang", stringType, "en-US");
    writeSeparator();
    writeValue("value", stringType, exception.getMessage());
    output.append("\r\n}");
    output.append("\r\n}");
    output.append("\r\n}");
  }

  @Override
  protected void beginResults(RequestContext resource, AttributeItem item) throws OperationException
  {
    String callback = getCallback();
    if(!StringUtil.isEmpty(callback))
      output.append(callback).append("(");
    if(version.equals("1.0"))
    {
      output.append("{\r\n");
      output.append("\"d\" : ");
    }
    else
    {
      output.append("{\r\n");
      output.append("\"d\" : {\r\n");
      output.append("\"results\": ");
    }
    output.append("[");
  }

  @Override
  protected void writeItem(RequestContext resource, AttributeItem item) throws OperationException
  {
    rowCount++;
    buildKey(item);
    writeLink(resource, entityKey.toString());
    if(entryCount > 0)
      output.append(", ");
    output.append("\r\n{");
    writeMetadata(schemaNamespace, schemaName);
    for(Enumeration enumeration = columns.keys(); enumeration.hasMoreElements();)
    {
      String column = (String)enumeration.nextElement();
      // A column is skipped when a selection exists and omits it, or when it has no type; each
      // written value needs a leading separator because __metadata comes first.
      if(selectedColumns.size() > 0 && !selectedColumns.containsKey(column))
        continue;
      String type = getColumnType(column);
      if(type.length() <= 0)
        continue;
      String value = item.getAttribute(column);
      writeSeparator();
      writeValue(getColumnLabel(column), type, value);
    }

    output.append("\r\n}");
    bufferedRows++;
    // Flushes on the 151st buffered row and starts counting again.
    if(bufferedRows > 150)
    {
      flush(resource);
      bufferedRows = 0;
    }
    entryCount++;
  }

  @Override
  protected void endResults(RequestContext resource) throws OperationException
  {
    output.append("\r\n]");
    if(version.equals("1.0"))
      output.append("}");
    else
    {
      // __next and __count follow the results array inside the d object; the count comes from the
      // odata:count input.
      String nextUrl = resource.getAttributes().getAttribute("odata:nexturl");
      if(nextUrl != null)
        output.append(", \"__next\": \"" + JsonEscaper.escape(nextUrl) + "\"\r\n");
      String count = inputs.getAttribute("odata:count");
      if(!StringUtil.isEmpty(count))
        output.append(", \"__count\": \"" + JsonEscaper.escape(count) + "\"\r\n");
      else
        output.append("\r\n");
      output.append("}\r\n");
      output.append("}");
    }
    String callback = getCallback();
    if(!StringUtil.isEmpty(callback))
      output.append(");");
    flush(resource);
  }

  // only plain JavaScript identifiers are accepted as JSONP callback names
  private String getCallback()
  {
    String callback = inputs.getAttribute("odata:callback");
    if(StringUtil.isEmpty(callback) || !callback.matches("[A-Za-z_$][A-Za-z0-9_$.]*"))
      return "";
    return callback;
  }

  private void writeMetadata(String uri, String type)
  {
    // The separator before type is needed only when a uri was written.
    output.append("\r\n\"").append(metadataKey).append("\": {\r\n");
    if(uri != null)
    {
      output.append("\"").append(uriKey).append("\": \"").append(uri).append(entityKey.toString()).append("\"");
    }
    if(type != null)
    {
      if(uri != null)
        writeSeparator();
      output.append("\"").append(typeKey).append("\": \"").append(type).append("\"\r\n");
    }
    output.append("}");
  }

  private void writeSeparator()
  {
    output.append(", ");
  }

  /**
   * Null becomes a JSON null; string and text values are escaped and quoted, dates go through
   * escapeDate and are quoted, numbers are written as given, booleans go through escapeBoolean and
   * raw values are escaped without quotes. Nothing is written without a name and type.
   */
  private void writeValue(String name, String type, String value)
  {
    if(name == null || type == null)
      return;
	output.append("\"").append(name).append("\": ");
      if(value == null)
        output.append("null");
      else
      {
        if(type.equals(stringType) || type.equals(textType))
          output.append("\"").append(JsonEscaper.escape(value)).append("\" ");
        else
        {
          if(type.equals(dateType))
            output.append("\"").append(JsonEscaper.escapeDate(value)).append("\"");
          else
          {
            if(type.equals(numberType))
              output.append(value);
            else
            {
              if(type.equals(booleanType))
                output.append(JsonEscaper.escapeBoolean(value));
              else
              {
                if(type.equals(rawType))
                  output.append(JsonEscaper.escape(value));
                else
                  return;
              }
            }
          }
        }
      }
    
  }

}
