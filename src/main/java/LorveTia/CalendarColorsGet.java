/*
 * Fetches the calendar and event color palettes with one authorized GET and turns the JSON reply
 * into outputs. Top-level scalar fields are copied as they are, while the calendar and event maps
 * are walked key by key, emitting one numbered set of outputs per color definition. The JSON
 * reader is a single cursor shared by both walks, so each descent with setXPath is undone with
 * ".." before the outer loop reads its next child. describe returns the info block that lists
 * these outputs.
 */
package LorveTia;

public class CalendarColorsGet extends BaseOperation implements Operation
{
  public void execute(ExecutionContext context)
    throws OperationException
  {
    this.context = context;

    if (StringUtils.isLogEnabled()) {
      StringUtils.logInputs(context, (String[]) null);
    }
    String auth = getAuthorization(context, calendarScope);
    String response = "";
    try {
      response = sendRequest(httpGet, null, auth, colorsUrl);
    } catch (OperationException ce) {
      if (!StringUtils.isEmpty(response)) {
        throw new ConnectorRuntimeException(response);
      }
      handleError(ce);
    }

    this.jsonReader = new JsonReader();
    this.jsonReader.setBuildDom(true);
    this.jsonReader.config("CacheContent=true");
    this.jsonReader.config("ReturnRawString=false");
    this.jsonReader.setInputData(response);
    // The cursor now sits on the root object and count is taken from it once, so the cursor must
    // be back here at the end of every iteration.
    this.jsonReader.setXPath("/json");

    int count = this.jsonReader.getChildCount();
    for (int i = 0; i < count; i++) {
      String name = this.jsonReader.getChildName(i);
      String value = this.jsonReader.getChildValue(i);
      // Each child of calendar is keyed by a color id whose value holds the color fields; for
      // {"calendar":{"1":{"background":"a","foreground":"b"}}} this emits calendarcolid#=1,
      // calendarcolbackground#=a and calendarcolforeground#=b.
      if (name.equals("calendar")) {
        this.jsonReader.setXPath("/json/calendar");
        // The child count is re-read on every pass, which is why each inner walk returns to
        // /json/calendar with ".." before the next check.
        for (int j = 0; j < this.jsonReader.getChildCount(); j++) {
          context.setOutput("calendarcolid#", this.jsonReader.getChildName(j));
          // Positional paths are one-based, so entry j is addressed as [j + 1].
          this.jsonReader.setXPath("/json/calendar/[" + (j + 1) + "]");
          for (int k = 0; k < this.jsonReader.getChildCount(); k++) {
            String fieldName = this.jsonReader.getChildName(k);
            String fieldValue = this.jsonReader.getChildValue(k);
            context.setOutput("calendarcol" + fieldName + "#", fieldValue);
          }
          this.jsonReader.setXPath("..");
        }
        // Returns the cursor to /json so that the outer loop's getChildName(i) reads root children
        // again.
        this.jsonReader.setXPath("..");
      } else if (name.equals("event")) {
        this.jsonReader.setXPath("/json/event");
        for (int j = 0; j < this.jsonReader.getChildCount(); j++) {
          context.setOutput("eventcolid#", this.jsonReader.getChildName(j));
          this.jsonReader.setXPath("/json/event/[" + (j + 1) + "]");
          for (int k = 0; k < this.jsonReader.getChildCount(); k++) {
            String fieldName = this.jsonReader.getChildName(k);
            String fieldValue = this.jsonReader.getChildValue(k);
            context.setOutput("eventcol" + fieldName + "#", fieldValue);
          }
          this.jsonReader.setXPath("..");
        }
        this.jsonReader.setXPath("..");
      } else {
        // Any other root field, such as kind or updated, is copied under its own name.
        context.setOutput(name, value);
      }
    }

    context.pushItem("Get the color definitions", (String) null);
  }

  public String describe() {
    StringBuffer operation = new StringBuffer();
    // Names ending in # are the ones execute emits once per color definition.
    operation.append("<rsb:info desc='Get the color definitions for calendars and events.'>");
    operation.append(commonInfo);
    operation.append(authInfo);

    operation.append(accountInfo);
    operation.append(tokenInfo);
    operation.append(proxyInfo);

    operation.append(sslInfo);
    operation.append(logfileInfo);

    operation.append("<output name=kind                      desc='Type of the resource (\"calendar#colors\").'/>");
    operation.append("<output name=updated                   desc='Last modification time of the color palette (as a RFC 3339 timestamp).'/>");
    operation.append("<output name=calendarcolid#            desc='A calendar color definition.'/>");
    operation.append("<output name=calendarcolbackground#    desc='The background color associated with this color definition.'/>");
    operation.append("<output name=calendarcolforeground#    desc='The foreground color that can be used to write on top of a background with 'background' color.'/>");
    operation.append("<output name=eventcolid#               desc='An event color definition.'/>");
    operation.append("<output name=eventcolbackground#       desc='The background color associated with this color definition.'/>");
    operation.append("<output name=eventcolforeground#       desc='The foreground color that can be used to write on top of a background with 'background' color.'/>");
    operation.append("</rsb:info>");
    return operation.toString();
  }
}
