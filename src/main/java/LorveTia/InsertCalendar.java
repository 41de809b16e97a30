/*
 * Creates a calendar from a required summary and optional description, location and time zone. The
 * values are sent as a JSON body in a POST to calendarsUrl with an authorization value. Every
 * top-level field of the JSON reply is copied to an output named after its key, and one item
 * labelled with the summary is pushed. describe returns the matching metadata.
 */
package LorveTia;

public class InsertCalendar extends BaseOperation implements Operation {
  public void execute(ExecutionContext context) throws OperationException {
    this.context = context;
    if (StringUtils.isLogEnabled())
    	StringUtils.logInputs(context, (String[])null);
	String summary = context.getInput("summary");
	// The summary is checked before getAuthorization is called, so a missing summary fails without
	// fetching authorization.
	if (StringUtils.isEmpty(summary)) throw ErrorMessages.createException("InsertException", "The summary must be specified.");
    String auth = getAuthorization(context, calendarScope);
	String description = context.getInput("description");
	String location = context.getInput("location");
	String timezone = context.getInput("timezone");
	java.util.Hashtable jsonData = new java.util.Hashtable();
	jsonData.put("summary", summary);
	// Optional fields are put into the body only when they are non-empty, so blank inputs leave
	// their keys out of the request.
	if (!StringUtils.isEmpty(description)) jsonData.put("description", description);
	if (!StringUtils.isEmpty(location)) jsonData.put("location", location);
	// The input is named timezone but the JSON key is timeZone; the output list in describe keeps
	// the lower-case name.
	if (!StringUtils.isEmpty(timezone)) jsonData.put("timeZone", timezone);
    String requestData = toJson(jsonData);
    String responseData = "";
    try {
    	responseData=sendRequest(httpPost, requestData, auth, calendarsUrl, "application/json");
    } catch (OperationException ex) {
    	// a received response is rethrown as a runtime error
    	if (!StringUtils.isEmpty(responseData)) {
    		throw new ConnectorRuntimeException(responseData);
    	}
    	handleError(ex);
    }
    // A fresh reader is built for every call, with a DOM and cached content, before the reply is
    // parsed.
    reader = new JsonReader();
    reader.setBuildDom(true);
    reader.config("CacheContent=true");
    reader.config("ReturnRawString=false");
    reader.setInputData(responseData);
	reader.setXPath("/json");
	// The output names are the reply's own keys, taken as they are. Which outputs appear depends
	// on the reply rather than on the list in describe.
	int size = reader.getChildCount();
	for (int i=0; i<size; i++) {
		String val = reader.getChildValue(i);
		context.setOutput(reader.getChildName(i),val);
	}
	// One item is pushed per call. It carries every output set by the loop above.
	context.pushItem("Insert Calendar " + summary, (String)null);
  }
  public String describe() {
    StringBuffer sb = new StringBuffer();
    sb.append("<rsb:info desc='Insert calendar.'>");
    sb.append(commonInfo);
    sb.append(authInfo);
    sb.append(accountInfo);
    sb.append(tokenInfo);
    sb.append(proxyInfo);
    sb.append(sslInfo);
    sb.append(logfileInfo);
    sb.append("<input name=summary        desc='Title of the calendar.' required=true />");
    sb.append("<input name=description    desc='Description of the calendar.' />");
    sb.append("<input name=location       desc='Geographic location of the calendar as free-form text.' />");
    sb.append("<input name=timezone       desc='The time zone of the calendar.' />");
    sb.append("<output name=kind          desc='The type of the resource.'/>");
    sb.append("<output name=id            desc='The calendar identifier.'/>");
    sb.append("<output name=etag          desc='The ETag of the resource.'/>");
    sb.append("<output name=summary       desc='Title of the calendar.'/>");
    sb.append("<output name=description   desc='Description of the calendar.'/>");
    sb.append("<output name=location      desc='Geographic location of the calendar as free-form text.'/>");
    sb.append("<output name=timezone      desc='The time zone of the calendar.'/>");
    sb.append("</rsb:info>");
    return sb.toString();
  }
}
