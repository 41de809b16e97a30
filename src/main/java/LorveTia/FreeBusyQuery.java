/*
 * Queries free/busy data and turns the JSON reply into per-group and per-calendar outputs. execute
 * builds a request body from the inputs, posts it with an authorization value to freeBusyUrl, then
 * loads the reply into the inherited reader and walks it with relative setXPath moves. Each step
 * down into a node is paired with a step up, because every loop re-reads getChildCount at the
 * reader's current position. One item is pushed per group and per calendar, each carrying the
 * outputs set since the previous push. describe returns the matching metadata.
 */
package LorveTia;

public class FreeBusyQuery extends BaseOperation implements Operation {
  public void execute(ExecutionContext context) throws OperationException {
    this.context = context;
    if (StringUtils.isLogEnabled())
    	StringUtils.logInputs(context, (String[])null);
	// The authorization is obtained before the body is built, using the inherited calendarScope.
	String auth = getAuthorization(context,calendarScope);
	java.util.Hashtable body = new java.util.Hashtable();
	// Both ends of the interval pass through formatTimestamp, while the optional values below are
	// only added when they are non-empty and are sent as the raw input strings.
	body.put("timeMin", StringUtils.formatTimestamp(context.getInput("timemin")));
	body.put("timeMax", StringUtils.formatTimestamp(context.getInput("timemax")));
	String timezone = context.getInput("timezone");
	if (!StringUtils.isEmpty(timezone)) body.put("timeZone", timezone);
	String groupExpansionMax = context.getInput("groupexpansionmax");
	if (!StringUtils.isEmpty(groupExpansionMax)) body.put("groupExpansionMax", groupExpansionMax);
	String calendarExpansionMax = context.getInput("calendarexpansionmax");
	if (!StringUtils.isEmpty(calendarExpansionMax)) body.put("calendarExpansionMax", calendarExpansionMax);
	// Each itemid input becomes its own table holding a single id key, so two itemid values give a
	// list of two tables. When there is no itemid input, the items key is left out entirely.
	int items = context.getInputCount("itemid");
	java.util.Vector ids = new java.util.Vector();
	for (int i=0; i<items; i++) {
		String val = context.getInputAt("itemid", i);
		java.util.Hashtable item = new java.util.Hashtable();
		item.put("id", val);
		ids.add(item);
	}
	if (ids.size() > 0) body.put("items", ids);
    String requestData = toJson(body);
    String responseData = "";
    try {
    	responseData=sendRequest(httpPost, requestData, auth, freeBusyUrl, "application/json");
    } catch (OperationException ex) {
    	// a received response is rethrown as a runtime error
    	if (!StringUtils.isEmpty(responseData)) {
    		throw new ConnectorRuntimeException(responseData);
    	}
    	handleError(ex);
    }
    // A fresh reader is built for every call, with a DOM and cached content, so the walk below can
    // move down and back up with setXPath.
    reader = new JsonReader();
    reader.setBuildDom(true);
    reader.config("CacheContent=true");
    reader.config("ReturnRawString=false");
    reader.setInputData(responseData);
	// Only the groups and calendars keys of the root object are handled, and any other key is
	// skipped. Each branch ends with a step up, so the cursor is back at /json before the loop
	// condition is checked again.
	reader.setXPath("/json");
    String subpath = "";
	for (int i=0; i<reader.getChildCount(); i++) {
		String key = reader.getChildName(i);
		if (key.equals("groups")) {
			reader.setXPath("./groups");
			for (int j2=0; j2<reader.getChildCount(); j2++) {
				String id = reader.getChildName(j2);
				// getChildName returns the group id, and the group's object is reached by a 1-based
				// position path, hence j2+1.
				context.setOutput("groupid",id);
				int iteration = j2+1;
				subpath = "./[" + iteration + "]";
				reader.setXPath(subpath);
				// A group's errors field holds objects. Each of their keys becomes an output such
				// as grouperrordomain# or grouperrorreason#. Its calendars field is a list of
				// plain values, each emitted as groupcalendar#.
				for (int g=0; g<reader.getChildCount(); g++) {
					String field = reader.getChildName(g);
					if (field.equals("errors")) {
						reader.setXPath("./errors");
						// Array elements are reached by 1-based position paths, so q runs from 1
						// to the child count inclusive.
						for (int q=1; q<=reader.getChildCount(); q++) {
							subpath = "./[" + q + "]";
							reader.setXPath(subpath);
							for (int t=0; t<reader.getChildCount(); t++) {
								String k = reader.getChildName(t);
								String v = reader.getChildValue(t);
								context.setOutput("grouperror" + k + "#",v);
							}
							// Every setXPath down is matched by a setXPath up, so the reader goes
							// back to the parent and the outer loops stay in step.
							reader.setXPath("..");
						}
						reader.setXPath("..");
					} else if (field.equals("calendars")) {
						reader.setXPath("./calendars");
						// The values here are read by 0-based child index with getChildValue,
						// without stepping into each element, so no matching step up is needed
						// inside this loop.
						for (int q=0; q<reader.getChildCount(); q++) {
							String v = reader.getChildValue(q);
							context.setOutput("groupcalendar#",v);
						}
						reader.setXPath("..");
					}
				}
				reader.setXPath("..");
				// The push happens after the cursor is back at the groups level. The group's id
				// and any error or calendar outputs set above go out together as one item.
				context.pushItem("Group " + id, (String)null);
			}
			reader.setXPath("..");
		} else if (key.equals("calendars")) {
			reader.setXPath("./calendars");
			for (int j2=0; j2<reader.getChildCount(); j2++) {
				String id = reader.getChildName(j2);
				context.setOutput("calendarid",id);
				int iteration = j2+1;
				subpath = "./[" + iteration + "]";
				reader.setXPath(subpath);
				for (int g=0; g<reader.getChildCount(); g++) {
					String field = reader.getChildName(g);
					if (field.equals("errors")) {
						reader.setXPath("./errors");
						for (int q=1; q<=reader.getChildCount(); q++) {
							subpath = "./[" + q + "]";
							reader.setXPath(subpath);
							for (int t=0; t<reader.getChildCount(); t++) {
								String k = reader.getChildName(t);
								String v = reader.getChildValue(t);
								context.setOutput("calendarerror" + k + "#",v);
							}
							reader.setXPath("..");
						}
						reader.setXPath("..");
					} else if (field.equals("busy")) {
						reader.setXPath("./busy");
						for (int q=1; q<=reader.getChildCount(); q++) {
							subpath = "./[" + q + "]";
							reader.setXPath(subpath);
							for (int t=0; t<reader.getChildCount(); t++) {
								String k = reader.getChildName(t);
								String v = reader.getChildValue(t);
								context.setOutput("calendarbusy" + k + "#",v);
							}
							reader.setXPath("..");
						}
						reader.setXPath("..");
					}
				}
				context.pushItem("Calendar " + id, (String)null);
                reader.setXPath("..");
			}
			reader.setXPath("..");
		}
	}
  }
  /**
   * Builds the metadata XML from the shared info blocks followed by this operation's inputs and
   * outputs. Output names ending in # are the ones execute may set several times per item.
   */
  public String describe() {
    StringBuffer sb = new StringBuffer();
    sb.append("<rsb:info desc='Query free/busy information for a set of calendars.'>");
    sb.append(commonInfo);
    sb.append(authInfo);
    sb.append(accountInfo);
    sb.append(tokenInfo);
    sb.append(proxyInfo);
    sb.append(sslInfo);
    sb.append(logfileInfo);
    sb.append("<input name=itemid#                      desc='The identifier of a calendar or a group to query.' />");
    sb.append("<input name=timemin                      desc='The start of the interval for the query. 2012-03-10T17:30:00+08:00' required='true'/>");
    sb.append("<input name=timemax                      desc='The end of the interval for the query. 2012-03-10T17:30:00+08:00' required='true'/>");
    sb.append("<input name=timezone                     desc='Time zone used in the response.'/>");
    sb.append("<input name=groupexpansionmax            desc='Maximal number of calendar identifiers to be provided for a single group. An error will be returned for a group with more members than this value.'/>");
    sb.append("<input name=calendarexpansionmax         desc='Maximal number of calendars for which FreeBusy information is to be provided.'/>");
    sb.append("<output name=groupid                     desc='The identifier of a group.'/>");
    sb.append("<output name=grouperrordomain#           desc='Domain, or broad category, of the error.'/>");
    sb.append("<output name=grouperrorreason#           desc='Specific reason for the error.'/>");
    sb.append("<output name=groupcalendar#              desc='Free/busy expansions for a single calendar.'/>");
    sb.append("<output name=calendarid                  desc='The identifier of a calendar.'/>");
    sb.append("<output name=calendarerrordomain#        desc='Domain, or broad category, of the error.'/>");
    sb.append("<output name=calendarerrorreason#        desc='Specific reason for the error.'/>");
    sb.append("<output name=calendarbusystart#          desc='The (inclusive) start of the time period.'/>");
    sb.append("<output name=calendarbusyend#            desc='The (exclusive) end of the time period.'/>");
    sb.append("</rsb:info>");
    return sb.toString();
  }
}
