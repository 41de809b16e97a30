/*
 * Adds a calendar to the user's calendar list. execute first checks the inputs, then builds a map
 * of request fields, which toJson turns into the body of an authorized POST to calendarListUrl. It
 * then walks the JSON reply and copies each top-level field to an output of the same name.
 * Reminder method/minutes pairs are sent as a list and come back as remindersmethod# and
 * remindersminutes# outputs. describe returns the rsb:info markup that declares those same input
 * and output names.
 */
package LorveTia;

import java.util.Hashtable;
import java.util.Vector;

public class CalendarListInsertOperation extends BaseOperation implements Operation {

  public CalendarListInsertOperation() {
  }

  public void execute(ExecutionContext context) throws OperationException {
    this.context = context;
    if (StringUtils.isLogEnabled()) {
      StringUtils.logInputs(context, (String[]) null);
    }

    // validate inputs
    String id = context.getInput("id");
    if (StringUtils.isEmpty(id)) {
      throw ErrorMessages.createException("ListInsertException", "The Id must be specified.");
    }

    // construct the entityRequest structure
    // add the default reminders
    int numReminders = context.getInputCount("remindersmethod");
    // Methods and minutes are paired by index, so their counts must match and at least one pair is
    // required. For example, two methods with one minutes value, or no values of either, are
    // rejected before any authorization or request happens.
    if (numReminders != context.getInputCount("remindersminutes") || numReminders == 0) {
      throw ErrorMessages.createException("ListInsertException", "The RemindersMethod and RemindersMinutes must be specified and must be equal.");
    }

    // authorization for the calendar list request
    String auth = getAuthorization(context, calendarScope);
    String responseString = "";

    // Each reminder becomes a map with a method key and a minutes key, added in the same order as
    // the inputs.
    Vector defaultReminders = new Vector();
    for (int indx=0; indx < numReminders; indx++) {
      Hashtable reminder = new Hashtable();

      String remindersMethod = context.getInputAt("remindersmethod", indx);
      // The method is lowercased before the check, so "Popup" or "SMS" pass and are sent as
      // "popup" or "sms". Anything else stops the whole operation.
      remindersMethod = remindersMethod.toLowerCase();
      if (!(remindersMethod.equals("email") ||
          remindersMethod.equals("popup") ||
          remindersMethod.equals("sms"))) {
        throw ErrorMessages.createException("ListInsertException", "Only Email, Popup, or SMS are valid inputs for the RemindersMethod.");
      }

      // The minutes value is sent as the given string, with no numeric check.
      String remindersMinutes = context.getInputAt("remindersminutes", indx);
      reminder.put("method", remindersMethod);
      reminder.put("minutes", remindersMinutes);

      defaultReminders.add(reminder);
    }

    Hashtable entityRequest = new Hashtable();
    entityRequest.put("id", id);
    entityRequest.put("defaultReminders", defaultReminders);

    // Optional fields are added only when non-empty, so an omitted input leaves its key out of the
    // request rather than sending a blank value.
    String colorId = context.getInput("colorid");
    if (!StringUtils.isEmpty(colorId)) {
      entityRequest.put("colorId", colorId);
    }
    String hidden = context.getInput("hidden");
    if (!StringUtils.isEmpty(hidden)) {
      // Rewrites the accepted boolean text as lowercase, for example "True" becomes "true". false
      // is passed as toBoolean's default.
      hidden = StringUtils.booleanToString(StringUtils.toBoolean(hidden, false)).toLowerCase();
      entityRequest.put("hidden", hidden);
    }
    String selected = context.getInput("selected");
    if (!StringUtils.isEmpty(selected)) {
      selected = StringUtils.booleanToString(StringUtils.toBoolean(selected, false)).toLowerCase();
      entityRequest.put("selected", selected);
    }
    String summaryOverride = context.getInput("summaryoverride");
    if (!StringUtils.isEmpty(summaryOverride)) {
      entityRequest.put("summaryOverride", summaryOverride);
    }
    
    String input = toJson(entityRequest);
    try {
      responseString = sendRequest(httpPost, input, auth, calendarListUrl, "application/json");
    } catch (OperationException ex) {
      // throw the response text if there is one, otherwise handle the exception
      if (!StringUtils.isEmpty(responseString)) {
        throw new ConnectorRuntimeException(responseString);
      } else {
        handleError(ex);
      }
    }

    // parse the response and fill out the properties of this entity
    json = new JsonReader();
    // The reply is navigated by XPath below, so the reader is set to build a DOM from the response
    // string before any navigation happens.
    json.setBuildDom(true);
    json.config("CacheContent=true");
    json.config("ReturnRawString=false");
    json.setInputData(responseString);

    json.setXPath("/json/");
    // The count is taken once at the root. The nested navigation below must end back at /json so
    // that index j still refers to root children.
    int childCount = json.getChildCount();
    for (int j = 0; j < childCount; j++) {
      String value = json.getChildValue(j);
      String name = json.getChildName(j);

      if (name.equals("defaultReminders")) {
        json.setXPath("/json/defaultReminders");

        // Array elements are addressed with 1-based indexes, so the loop runs from 1 up to the
        // count inclusive. The count is reread on each pass and stays correct because ".." returns
        // the reader to the array level.
        for(int index=1; index<=json.getChildCount(); index++) {
          json.setXPath("/json/defaultReminders/[" + index + "]");
          for(int child=0; child<json.getChildCount(); child++) {
            String val = json.getChildValue(child);
            String nm = json.getChildName(child);

            // Each field of each reminder is appended to an output named "reminders" plus the
            // field name plus "#". For example, a reminder with method and minutes fields feeds
            // remindersmethod# and remindersminutes#.
            context.setOutput("reminders" + nm + "#", val);
          }
          json.setXPath("..");
        }
        // Steps back from the array to /json, so the outer loop's getChildValue(j) and
        // getChildName(j) read root children again.
        json.setXPath("..");
      } else {
        // Every other top-level field, such as kind or etag, is copied under its JSON name.
        context.setOutput(name, value);
      }
    }

    // log
    context.pushItem("Insert Calendar List " + id, (String) null);
  }

  /**
   * The # suffix on the reminder names marks values given once per reminder. These names match the
   * ones execute reads and writes.
   */
  public String describe() {
    StringBuffer sb = new StringBuffer();
    // &apos; escapes the apostrophe because the desc attribute is single-quoted.
    sb.append("<rsb:info desc='Adds a calendar to the user&apos;s calendar list.'>");
    sb.append(this.commonInfo);
    sb.append(this.authInfo);
    sb.append(this.accountInfo);
    sb.append(this.tokenInfo);
    sb.append(this.proxyInfo);
    sb.append(this.sslInfo);
    sb.append(this.logfileInfo);

    sb.append("<input name=id                 desc='The calendar identifier.' required=true />");

    sb.append("<input name=remindersmethod#   desc='The method used by this reminder. \"email\" - Reminders are sent via email. \"sms\" - Reminders are sent via SMS. \"popup\" - Reminders are sent via a UI popup.' ");
    sb.append("values='Email,SMS,Popup' required=true />");
    sb.append("<input name=remindersminutes#  desc='The number of minutes before the start of the event when the reminder should trigger.' required=true />");
    sb.append("<input name=colorid            desc='The color of the calendar. This is an ID referring to an entry in the \"calendar\" section of the colors definition (see the \"colors\" endpoint).'/>");
    sb.append("<input name=hidden             desc='Whether the calendar has been hidden from the list. The default is False.' default='false'/>");
    sb.append("<input name=selected           desc='Whether the calendar content shows up in the calendar UI. The default is False.' default='false'/>");
    sb.append("<input name=summaryoverride    desc='The summary that the authenticated user has set for this calendar.'/>");

    sb.append("<output name=kind              desc='The type of the resource.'/>");
    sb.append("<output name=id                desc='The identifier of the calendar.'/>");
    sb.append("<output name=etag              desc='The ETag of the resource.'/>");
    sb.append("<output name=summary           desc='Title of the calendar. Read-only.'/>");
    sb.append("<output name=description       desc='Description of the calendar. Optional. Read-only.'/>");
    sb.append("<output name=location          desc='Geographic location of the calendar as free-form text. Optional. Read-only.'/>");
    sb.append("<output name=timezone          desc='The time zone of the calendar. Optional. Read-only.'/>");
    sb.append("<output name=summaryoverride   desc='The summary that the authenticated user has set for this calendar.'/>");
    sb.append("<output name=colorid           desc='The color of the calendar. This is an ID referring to an entry in the \"calendar\" section of the colors definition (see the \"colors\" endpoint).'/>");
    sb.append("<output name=hidden            desc='Whether the calendar has been hidden from the list.'/>");
    sb.append("<output name=selected          desc='Whether the calendar content shows up in the calendar UI.'/>");
    sb.append("<output name=accessrole        desc='The effective access role that the authenticated user has on the calendar.'/>");

    sb.append("<output name=remindersmethod#  desc='The method used by this reminder.'/>");
    sb.append("<output name=remindersminutes# desc='Number of minutes before the start of the event when the reminder should trigger.'/>");
    sb.append("</rsb:info>");

    return sb.toString();
  }

}
