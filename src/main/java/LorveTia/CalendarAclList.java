/*
 * Lists the access control rules of one calendar. execute reads the calendarid input, builds the
 * request URL under calendarsUrl, sends an authorized GET, and turns each entry of the JSON items
 * array into one pushed output item. describe returns the matching rsb:info XML that declares the
 * inputs and the outputs execute produces. execute stores cmd in the inherited context field
 * first, because every later input read and output write in the method goes through context.
 */
package LorveTia;

public class CalendarAclList extends BaseOperation implements Operation {

  public void execute(ExecutionContext cmd) throws OperationException {
    context = cmd;

    if (StringUtils.isLogEnabled()) {
      StringUtils.logInputs(cmd, (String[]) null);
    }

    // Get the Calendar ID from the request.
    String calendarId = context.getInput("calendarid");
    // The id is checked before any authorization or request work is done.
    if (StringUtils.isEmpty(calendarId)) {
      throw ErrorMessages.createException("ACLListException", "The CalendarId must be specified.");
    }

    String auth = getAuthorization(cmd, calendarScope);

    // Send the request.
    String url = calendarsUrl + "/" + StringUtils.urlEncode(calendarId) + "/acl";
    String response = "";
    try {
      response = sendRequest(httpGet, null, auth, url);
    }
    catch (OperationException cexc) {
      if (!StringUtils.isEmpty(response)) {
        throw new ConnectorRuntimeException(response);
      }

      handleError(cexc);
    }

    // Read the response.
    json = new JsonReader();
    // Parsing builds a DOM so that the loops below can move the XPath down into entries and back
    // up over the same parsed input.
    json.setBuildDom(true);
    json.config("CacheContent=true");
    json.config("ReturnRawString=false");
    json.setInputData(response);

    json.setXPath("/json/items");

    // Item positions in the XPath are 1-based, so entries run from [1] to [count]. Child indexes
    // inside an entry are 0-based.
    int count = json.getChildCount();
    for (int i = 1; i <= count; i++) {
      json.setXPath("/json/items/[" + i + "]");

      // Each top-level field of an entry becomes an output under its own name. The nested scope
      // object is flattened instead.
      for (int j = 0; j < json.getChildCount(); j++) {
        String value = json.getChildValue(j);
        String name = json.getChildName(j);
        if (name.equals("scope")) {
          // Scope fields get a prefix, so scope {type, value} yields the outputs scopetype and
          // scopevalue, matching the names in describe.
          json.setXPath("/json/items/[" + i + "]/scope");

          for (int k = 0; k < json.getChildCount(); k++) {
            value = json.getChildValue(k);
            name = json.getChildName(k);

            context.setOutput("scope" + name, value);
          }

          // This steps back to the entry node so that getChildCount and index j in the outer loop
          // refer to the entry again, not to scope.
          json.setXPath("..");
        }
        else {
          context.setOutput(name, value);
        }
      }

      // Each entry is pushed as its own item and labeled with its 1-based position, for example
      // "ACL Rule 2".
      context.pushItem("ACL Rule " + i, (String) null);
    }

  }

  /**
   * Returns the Description of this ACL list command.
   * @return This method returns the Description of the ACL list
   * command as an xml string.
   */
  public String describe() {
    StringBuffer description = new StringBuffer();

    // Open the root tag.
    description.append("<rsb:info desc=");
    description.append('\'');
    description.append("List all acl rules in the access control list for the calendar.");
    description.append('\'');
    description.append(">");

    description.append(commonInfo);

    description.append(authInfo);

    description.append(accountInfo);

    description.append(tokenInfo);

    description.append(proxyInfo);

    description.append(sslInfo);

    description.append(logfileInfo);
    description.append("<input name=calendarid     desc='The calendar identifier.' required=true />");

    description.append("<output name=kind          desc='The type of the resource.'/>");
    description.append("<output name=id            desc='The task identifier.'/>");
    description.append("<output name=etag          desc='The ETag of the resource.'/>");
    // These two names are the prefixed forms that execute builds from the scope object.
    description.append("<output name=scopetype     desc='The type of the scope.'/>");
    description.append("<output name=scopevalue    desc='The email address of a user or group, or the name of a domain, depending on the scope type.'/>");
    description.append("<output name=role          desc='The role assigned to the scope.'/>");

    description.append("</rsb:info>");

    return description.toString();
  }

}
