package LorveTia;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateEntryOperation extends BaseOperation implements Operation
{
  public void execute(ExecutionContext excon) throws OperationException
  {
    if (StringUtils.isLogEnabled())
    {
      StringUtils.logInputs(excon, null);
    }
    context = excon;

    // The Authorization header is resolved once and reused for both the fetch and the update request.
    String authorization = getAuthToken(excon, excon.getInput("service"));
    String inputEntry = null;
    String serviceEntry = null;

    // A caller-supplied entry is sent exactly as given, and the title, subtitle and content inputs
    // are ignored.
    if(StringUtils.isEmpty(excon.getInput("entry")) == false)
    {
      serviceEntry = excon.getInput("entry");
    }
    else
    {
      // Get the current entry content. Set the properties based on the explicitly set properties.
      //
      try
      {
        // With no entry supplied, the current entry is fetched from the edit link so that only the
        // requested elements are changed.
        serviceEntry = sendRequest(httpGet, null, authorization, excon.getInput("editlink"));
      }
      catch(OperationException ce)
      {
        // Throw the XML error. If none, throw the triggering exception.
        //
        if(StringUtils.isEmpty(serviceEntry) == false)
        {
          throw new ConnectorRuntimeException(serviceEntry);
        }
        throw new ConnectorRuntimeException(ce);
      }

      // Populate with attributes values.
      //
      XmlReader xmlDoc = new XmlReader();

      xmlDoc.setBuildDom(true);
      xmlDoc.config("CacheContent=true");
      xmlDoc.input(serviceEntry);
      // Only the direct children of the root are scanned. Nested elements with the same names are
      // never matched.
      xmlDoc.select("/");

      int size = xmlDoc.count();
      for (int i = 0; i < size; i++)
      {
        if(xmlDoc.nameAt(i).toLowerCase().equals("content"))
        {
          if(StringUtils.isEmpty(excon.getInput("content")) == false)
          {
            // The text is edited as a raw string, not through the DOM. The old text, escaped as
            // the XML holds it, together with its closing tag is quoted so regex metacharacters in
            // it match literally, and only the first occurrence is replaced. For example, old "Hi"
            // with new "Bye" turns "Hi</content>" into "Bye</content>". The new value is escaped
            // for XML, and quoteReplacement keeps "$" and "\" in it literal.
            serviceEntry = serviceEntry.replaceFirst(Pattern.quote(rawText(xmlDoc.valueAt(i)) + "</content>"), Matcher.quoteReplacement(StringUtils.escapeXml(excon.getInput("content")) + "</content>"));
          }
        }
        else if(xmlDoc.nameAt(i).toLowerCase().equals("title"))
        {
          if(StringUtils.isEmpty(excon.getInput("title")) == false)
          {
            serviceEntry = serviceEntry.replaceFirst(Pattern.quote(rawText(xmlDoc.valueAt(i)) + "</title>"), Matcher.quoteReplacement(StringUtils.escapeXml(excon.getInput("title")) + "</title>"));
          }
        }
        else if(xmlDoc.nameAt(i).toLowerCase().equals("subtitle"))
        {
          if(StringUtils.isEmpty(excon.getInput("subtitle")) == false)
          {
            serviceEntry = serviceEntry.replaceFirst(Pattern.quote(rawText(xmlDoc.valueAt(i)) + "</subtitle>"), Matcher.quoteReplacement(StringUtils.escapeXml(excon.getInput("subtitle")) + "</subtitle>"));
          }
        }
      }
    }

    // Now update the service.
    //
    String resultText = null;

    try
    {
      resultText = sendRequest(httpPut, serviceEntry, authorization, excon.getInput("editlink"));
    }
    catch(OperationException ce)
    {
      // Throw the XML error. If none, throw the triggering exception.
      //
      if(StringUtils.isEmpty(resultText) == false)
      {
        throw new ConnectorRuntimeException(resultText);
      }
      throw new ConnectorRuntimeException(ce);
    }

    // Success is set only after the update request has returned without throwing.
    excon.setOutput("success", "true");
    writeResult(excon, "Entry updated", null, resultText);
  }

  // The text as the entry's XML holds it, with &, < and > escaped.
  private static String rawText(String text)
  {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  public String describe()
  {
    StringBuffer describeXML = new StringBuffer();

    describeXML.append("<rsb:info desc='Update an existing entry.'>");
    describeXML.append(userInput);
    describeXML.append(passwordInput);
    describeXML.append(authTokenInput);
    describeXML.append(serviceInput);
    describeXML.append(accountTypeInput);
    describeXML.append(sourceInput);
    describeXML.append(proxyServerInput);
    describeXML.append(proxyPortInput);
    describeXML.append(proxyUserInput);
    describeXML.append(proxyPasswordInput);
    describeXML.append(timeoutInput);

    describeXML.append("<input  name=authorname     desc='The name of the author of the entry. Note that not all Google services support this.' />");
    describeXML.append("<input  name=authoremail    desc='The author&apos;s email address. Note that not all Google services support this.' />");
    describeXML.append("<input  name=editlink       desc='The edit link of the entry to update. This can be obtained from the googleDataSearch operation.' required='true' />");
    describeXML.append("<input  name=title          desc='The title of the entry.' />");
    describeXML.append("<input  name=content        desc='The content of the entry.' />");
    describeXML.append("<input  name=contenttype    desc='The type of the content (TEXT, HTML, or XHTML).' values='TEXT,HTML,XHTML' default='TEXT' />");
    describeXML.append("<input  name=subtitle       desc='The subtitle of the entry.'  />");
    describeXML.append("<input  name=entry          desc='The atom entry to insert. If this is provided the other entry elements are ignored.' />");

    describeXML.append("<output name=author_name    desc='The entry author&apos;s name.' />");
    describeXML.append("<output name=author_email   desc='The entry author&apos;s email.' />");
    describeXML.append("<output name=content        desc='The content for this entry.' />");
    describeXML.append("<output name=title          desc='The title for this entry.' />");
    describeXML.append("<output name=success        desc='Boolean indication of successful insert.' />");
    describeXML.append("<output name=updated        desc='The date and time this entry was last updated.' />");
    describeXML.append("<output name=*              desc='Other output is determined by the service being accessed.' />");

    describeXML.append("</rsb:info>");

    return describeXML.toString();
  }
}
