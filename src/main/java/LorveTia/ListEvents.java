/*
 * Lists the events of one calendar. execute reads the connector inputs, checks that a calendar id
 * is present, and builds a GET URL from that id and whichever optional filters are non-empty. It
 * sends the request with the value from getAuthorization, then walks the JSON reply with a
 * JsonReader kept in the reader field. Each element of the items array becomes one pushed row:
 * scalar fields become columns, and nested objects and arrays are flattened into concatenated
 * output names, some ending in '#' for values that repeat within a row. describe returns the
 * rsb:info markup that declares these inputs and outputs.
 */
package LorveTia;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Returns events on the specified calendar.
 */
public class ListEvents extends BaseOperation implements Operation {
	
	/**
	 * Only calendarid is required. Every other input reaches the query string only when it is
	 * non-empty. A failed request is passed to handleError. A successful reply is turned into rows
	 * by calling context.setOutput for each column and then context.pushItem once per event.
	 */
	public void execute(ExecutionContext context) throws OperationException {
		this.context = context;
		
		// Inputs are logged before any validation, so a call that lacks a calendar id still shows
		// its inputs in the log.
		if(StringUtils.isLogEnabled()){
			StringUtils.logInputs(context, null);
		}		
	    
	    String calendarid = context.getInput("calendarid");
	    // An absent or empty calendar id stops the operation here, before any authorization or
	    // request work is done.
	    if(StringUtils.isEmpty(calendarid)) throw ErrorMessages.createException("EventListException", "The CalendarId must be specified.");
	    
	    // The value obtained for calendarScope is handed unchanged to sendRequest below as the
	    // request's authorization.
	    String authorization = getAuthorization(context, calendarScope);
	    
	    // The id is encoded because it becomes a path segment, and also among the query parameters
	    // below.
	    String requestURL = calendarsUrl + "/" + StringUtils.urlEncode(calendarid) + "/events";
	    // Maps query parameter names, spelled in the service's camelCase, to values that are
	    // already prepared. Each optional put is guarded by an isEmpty check, and calendarId was
	    // checked above, so only inputs with content are stored.
	    Hashtable parameters = new Hashtable();
	    parameters.put("calendarId", StringUtils.urlEncode(calendarid));
	    
	    String icaluid = context.getInput("icaluid");
		// Free-text values such as the iCalendar UID are URL-encoded when they are stored, because
		// the query string is later assembled from the stored values without further escaping.
		if(!StringUtils.isEmpty(icaluid)) parameters.put("iCalUID", StringUtils.urlEncode(icaluid));
		
		String maxattendees = context.getInput("maxattendees");
		// The numeric limits are stored exactly as given, with no parsing or encoding, so the
		// service receives the caller's text as it is.
		if(!StringUtils.isEmpty(maxattendees)) parameters.put("maxAttendees", maxattendees);
		
		String maxresults = context.getInput("maxresults");
		if(!StringUtils.isEmpty(maxresults)) parameters.put("maxResults", maxresults);

		String orderby = context.getInput("orderby");
		if(!StringUtils.isEmpty(orderby)) parameters.put("orderBy", StringUtils.urlEncode(orderby));

		String pagetoken = context.getInput("pagetoken");
		if(!StringUtils.isEmpty(pagetoken)) parameters.put("pageToken", StringUtils.urlEncode(pagetoken));

		String query = context.getInput("query");
		if(!StringUtils.isEmpty(query)) parameters.put("q", query);

		String showdeleted = context.getInput("showdeleted");
		// Boolean inputs are normalized. toBoolean parses the text with false as the fallback,
		// booleanToString turns the result back into text, and lowercasing gives the true or false
		// form the query uses. For example, an input of TRUE is sent as true.
		if(!StringUtils.isEmpty(showdeleted)) parameters.put("showDeleted", StringUtils.booleanToString(StringUtils.toBoolean(showdeleted, false)).toLowerCase());
		
		String showhiddeninvitations = context.getInput("showhiddeninvitations");
		if(!StringUtils.isEmpty(showhiddeninvitations)) parameters.put("showHiddenInvitations", StringUtils.booleanToString(StringUtils.toBoolean(showhiddeninvitations, false)).toLowerCase());
		
		String singleevents = context.getInput("singleevents");
		if(!StringUtils.isEmpty(singleevents)) parameters.put("singleEvents", StringUtils.booleanToString(StringUtils.toBoolean(singleevents, false)).toLowerCase());
		
		String timemax = context.getInput("timemax");
		// The date is parsed by DateFormatter from whatever form the caller supplied. It is then
		// reformatted with the pattern yyyy-MM-dd'T'HH:mm:ss plus a zzz zone suffix, and
		// URL-encoded because the formatted text contains colons.
		if(!StringUtils.isEmpty(timemax)) parameters.put("timeMax", StringUtils.urlEncode(DateFormatter.parse(timemax).format("yyyy-MM-dd'T'HH:mm:sszzz")));
		
		String timemin = context.getInput("timemin");
		// Converted exactly like timemax, so any error raised by DateFormatter.parse surfaces
		// here, before a request is sent.
		if(!StringUtils.isEmpty(timemin)) parameters.put("timeMin", StringUtils.urlEncode(DateFormatter.parse(timemin).format("yyyy-MM-dd'T'HH:mm:sszzz")));
		
		String timezone = context.getInput("timezone");
		// The time zone is encoded because zone names such as Europe/Zurich contain a slash that
		// would otherwise appear raw in the query.
		if(!StringUtils.isEmpty(timezone)) parameters.put("timeZone", StringUtils.urlEncode(timezone));
		
		String updatedmin = context.getInput("updatedmin");
		// Same parse, format and encode steps as timemax and timemin.
		if(!StringUtils.isEmpty(updatedmin)) parameters.put("updatedMin", StringUtils.urlEncode(DateFormatter.parse(updatedmin).format("yyyy-MM-dd'T'HH:mm:sszzz")));
	    
	    // Values are appended exactly as stored: the text values were encoded above, and the query
	    // arrives encoded by the CalendarEvents table. Hashtable order is unspecified, so the
	    // parameter order in the URL can vary.
	    StringBuffer params = new StringBuffer();
		Enumeration paramEnum = parameters.keys();
		while(paramEnum.hasMoreElements()){
			String key = (String)paramEnum.nextElement();
			String value = (String)parameters.get(key);
			// The first pair gets a question mark and every later pair an ampersand. For example,
			// with only calendarId and maxResults=10 stored, the suffix is
			// ?calendarId=...&maxResults=10, or the same two pairs in the reverse order.
			if(params.length() == 0) params.append("?");
			else params.append("&");
			
			params.append(key).append("=").append(value);
		}
		
		// calendarId is always stored, so the suffix is never empty and the final URL always
		// carries a query string.
		requestURL = requestURL + params.toString();
	    
	    String response = "";
	    try {
	      // An empty response stays empty if the request throws. The guard below can only see what
	      // was assigned before the exception, so it normally falls through to handleError.
	      response = sendRequest(httpGet, null, authorization, requestURL);
	    } catch (OperationException e) {
	    	if(!StringUtils.isEmpty(response)){
	    		throw new ConnectorRuntimeException(response);
	    	}
	    	// If handleError returns instead of throwing, execution continues below with response
	    	// still empty, and the parsing steps run on that empty text.
	    	handleError(e);
	    }

	    // A DOM is built so that the code below can move the reader freely with setXPath,
	    // including back up with '..', over the same parsed reply.
	    reader = new JsonReader();
	    reader.setBuildDom(true);
		reader.config("CacheContent=true");
		reader.config("ReturnRawString=false");
	    reader.setInputData(response);
	    // The child calls below read the children of whatever path was set last. This is why every
	    // descent into a nested value is paired with a '..' that climbs back.
	    reader.setXPath("/json");
	    
	    // Stays empty until a top-level nextPageToken member is reached. Rows pushed before that
	    // member in the loop therefore carry the empty value, because the token is copied into
	    // each row at the moment it is pushed.
	    String nextpagetoken = "";
	    
	    // Walks the members of the root object by index. Only nextPageToken and items are used,
	    // and any other top-level member is skipped.
	    for(int i = 0; i < reader.getChildCount(); i++){
	      String name = reader.getChildName(i);	      
	      
	      if (name.equals("nextPageToken")) {
	    	  nextpagetoken = reader.getChildValue(i);
	      }
	      
	      /**
	       * @note items
	       */
	      else if(name.equals("items")){
	    	// dig into items level
	    	reader.setXPath("/json/items");
	    	
	    	// list children  	
	    	for(int childid = 1; childid <= reader.getChildCount(); childid++){
	    		
	    		// advance child level
		    	reader.setXPath("/json/items/[" + childid + "]");
		    	
		    	// The child arrays are 1-based in the XPath and 0-based in getChildName, so
		    	// attribute j lives at path index j+1.
		    	for(int j = 0; j < reader.getChildCount(); j++){
		    		// cd_name chooses the branch below. cd_value is used only by the final else
		    		// for plain scalar fields; the nested branches read their values again after
		    		// descending.
		    		String cd_name = reader.getChildName(j);
		    		String cd_value = reader.getChildValue(j);
		    		
		    		// check for nested object fields
		    		if(cd_name.equals("creator") || 
		    			cd_name.equals("organizer") || 
		    			cd_name.equals("start") || 
		    			cd_name.equals("end") || 
		    			cd_name.equals("originalStartTime")){	
		    				
		    				// dig one more level
		    				reader.setXPath("/json/items/[" + childid + "]/[" + (j+1) + "]");
		    				// Each member of the nested object becomes one column named by plain
		    				// concatenation with no separator. For example, start with dateTime
		    				// gives startdateTime, and creator with email gives creatoremail.
		    				for(int co = 0; co < reader.getChildCount(); co++){
					    		String co_name = reader.getChildName(co);
					    		String co_value = reader.getChildValue(co);
					    		
					    		// add as column
						    	context.setOutput(cd_name+co_name, co_value);
		    				}
		    				// Climbs back to the event, so that getChildName(j) in the enclosing
		    				// loop again indexes the event's own fields. Without this climb, the
		    				// later fields would be read from inside the nested object.
		    				reader.setXPath("..");
		    		}else if (cd_name.equals("recurrence")) {
		    			reader.setXPath("/json/items/[" + childid + "]/[" + (j+1) + "]");
		    			
		    			// The recurrence array holds bare strings, so only values are read, and
		    			// each one is written to the same repeated recurrence# output.
		    			for (int rec = 0; rec < reader.getChildCount(); rec++) {
		    				String rec_value = reader.getChildValue(rec);
		    				context.setOutput("recurrence#", rec_value);
		    			}
		    			reader.setXPath("..");
		    		}else if (cd_name.equals("attendees")) {
		    			reader.setXPath("/json/items/[" + childid + "]/[" + (j+1) + "]");
		    			
		    			// attendees is an array of objects, stepped through by 1-based XPath
		    			// position. Every field is emitted as attendees plus the field name plus
		    			// '#', so email gives attendeesemail#, with one value per attendee.
		    			for (int att = 1; att<= reader.getChildCount(); att++){
		    				// This path is relative to the attendees array. The '..' after the
		    				// inner loop returns to the array before the next position is
		    				// selected.
		    				reader.setXPath("./[" + att + "]");
		    				
		    				for (int i2 = 0; i2 < reader.getChildCount(); i2++){
		    					String att_name = reader.getChildName(i2);
		    					String att_value = reader.getChildValue(i2);
		    					
		    					context.setOutput(cd_name + att_name + "#", att_value);
		    				}
		    				reader.setXPath("..");
		    			}
		    			// This second climb leaves the attendees array and returns to the event
		    			// level.
		    			reader.setXPath("..");
		    		}else if (cd_name.equals("extendedProperties")){
		    			reader.setXPath("/json/items/[" + childid + "]/[" + (j+1) + "]");
		    			
		    			for (int ext = 1; ext <= reader.getChildCount(); ext++){
		    				// The group name, such as private or shared, is read from the 0-based
		    				// child list before descending. After setXPath, the same index would
		    				// name one of the group's members instead.
		    				String ext_node = reader.getChildName(ext-1);
		    				reader.setXPath("./[" + ext + "]");
		    				
		    				for (int ext2 = 0; ext2 < reader.getChildCount(); ext2++){
		    					String ext_name = reader.getChildName(ext2);
		    					String ext_value = reader.getChildValue(ext2);
		    					
		    					// Each property adds a key and a value to repeated outputs. For
		    					// example, private {a:1} gives extendedPropertiesprivatekey a
		    					// and extendedPropertiesprivatevalue 1.
		    					context.setOutput(cd_name + ext_node + "key#", ext_name);
		    					context.setOutput(cd_name + ext_node + "value#", ext_value);
		    				}
		    				reader.setXPath("..");
		    			}    			
		    			// Returns from the extendedProperties object to the event.
		    			reader.setXPath("..");
		    		}else if (cd_name.equals("gadget")){
		    			reader.setXPath("/json/items/[" + childid + "]/[" + (j+1) + "]");
		    			
		    			// Scalar gadget fields become gadget plus the field name, for example
		    			// gadgettitle or gadgetheight. Only preferences is descended into.
		    			for (int gadg2 = 0; gadg2 < reader.getChildCount(); gadg2++){
		    				String gadg_name = reader.getChildName(gadg2);
		    				String gadg_value = reader.getChildValue(gadg2);
		    				
		    				if (gadg_name.equals("preferences")){
		    					// Descends by member name rather than by index. The preferences
		    					// object is then flattened into paired key# and value# outputs,
		    					// the same way extendedProperties is.
		    					reader.setXPath("./preferences");
		    					for (int gadg3 = 0; gadg3 < reader.getChildCount(); gadg3++){
		    						String pref_name = reader.getChildName(gadg3);
		    						String pref_value = reader.getChildValue(gadg3);
		    						context.setOutput(cd_name + gadg_name + "key#", pref_name);
		    						context.setOutput(cd_name + gadg_name + "value#", pref_value);
		    					}
		    					// Returns from preferences to the gadget object, so the remaining
		    					// gadget members are still indexed correctly.
		    					reader.setXPath("..");	
		    				}else{
		    					context.setOutput(cd_name+gadg_name, gadg_value);
		    				}	
		    			}	    			
		    			reader.setXPath("..");
		    		}else if (cd_name.equals("reminders")){
		    			reader.setXPath("/json/items/[" + childid + "]/[" + (j+1) + "]");
		    			
		    			// Scalar members such as useDefault become remindersuseDefault. overrides
		    			// is an array of objects and is flattened like attendees, giving one
		    			// remindersoverridesminutes# and one remindersoverridesmethod# value per
		    			// override.
		    			for (int rem2 = 0; rem2 < reader.getChildCount(); rem2++){
		    				String rem_name = reader.getChildName(rem2);
		    				String rem_value = reader.getChildValue(rem2);
		    				
		    				if (rem_name.equals("overrides")){
		    					reader.setXPath("./overrides");
		    					for (int rem3 = 1; rem3 <= reader.getChildCount(); rem3++){
		    						// Relative to the overrides array. The '..' after the inner
		    						// loop returns to the array, and the climb after this loop
		    						// returns to the reminders object.
		    						reader.setXPath("./[" + rem3 + "]");
		    						for (int rem4 = 0; rem4 < reader.getChildCount(); rem4++){
		    							String om_name = reader.getChildName(rem4);
		    							String om_value = reader.getChildValue(rem4);
		    							
		    							context.setOutput(cd_name + rem_name + om_name + "#", om_value);
		    						}
		    						reader.setXPath("..");
		    					}
		    					reader.setXPath("..");	
		    				}else{
		    					context.setOutput(cd_name+rem_name, rem_value);
		    				}	
		    			}	    			
		    			// Returns from reminders to the event level, which every branch must
		    			// restore before the next field index is read.
		    			reader.setXPath("..");
		    		}else {
			    		// else add as column
				    	context.setOutput(cd_name, cd_value);
		    		}
		    	}
		    	// Returns from the event to the items array, so that getChildCount in the loop
		    	// condition counts events again before the next childid is tried.
		    	reader.setXPath("..");
		    	
		    	
		    	// The token is set just before the row is pushed, so every event row repeats the
		    	// page token value known at that point.
		    	context.setOutput("nextpagetoken", nextpagetoken);
		    	
		    	// add row to results
		    	context.pushItem("Event " + childid, null);
		    }
	     
	      }
	    }
	    
	}
	
	/**
	 * Builds the rsb:info block in a fixed order: the shared markup fragments first, then this
	 * operation's input declarations, then its output declarations. Output names ending in '#' are
	 * the ones execute writes repeatedly within one event row.
	 */
	public String describe() {
		StringBuffer sb = new StringBuffer();
		
		// define description
		sb.append("<rsb:info desc='List all events on the specified calendar.'>");
		// These shared fragments are appended as they are, ahead of this operation's own inputs.
		sb.append(commonInfo);
		sb.append(authInfo);
		sb.append(accountInfo);		
		sb.append(tokenInfo);
		sb.append(proxyInfo);		
		sb.append(sslInfo);
		sb.append(logfileInfo);
		// Input names are lowercase, matching the names execute reads with context.getInput.
		// calendarid is marked required here, and execute also checks for it itself.
		sb.append("<input name=calendarid                      desc='The calendar identifier.' required=true />");
		sb.append("<input name=icaluid                         desc='Specifies iCalendar UID (iCalUID) of events to be included in the response.' />");
		sb.append("<input name=maxattendees                    desc='The maximum number of attendees to include in the response. If there are more than the specified number of attendees, only the participant is returned.' />");
		
		sb.append("<input name=maxresults                      desc='Maximum number of events returned on one result page.' />");
		// values lists the two accepted orderings. execute URL-encodes whatever it is given and
		// does not compare it against this list.
		sb.append("<input name=orderby                         desc='The order of the events returned in the result. Acceptable values are: startTime, updated' values='startTime,updated' />");
		sb.append("<input name=pagetoken                       desc='Token specifying which result page to return.' />");
		sb.append("<input name=query                           desc='Free text search terms to find events that match these terms in any field, except for extended properties. ' />");
		// The embedded single quotes around eventStatus and cancelled sit inside a single-quoted
		// attribute. Other entries escape them as &apos;.
		sb.append("<input name=showdeleted                     desc='Whether to include deleted events (with &apos;eventStatus&apos; equals &apos;cancelled&apos;) in the result. The default is False.'/>");
		sb.append("<input name=showhiddeninvitations           desc='Whether to include hidden invitations in the result. The default is False.' />");
		sb.append("<input name=singleevents                    desc='Whether to expand recurring events into instances and only return single one-off events and instances of recurring events, but not the underlying recurring events themselves. The default is False.' />");
		sb.append("<input name=timemax                         desc='Upper bound (exclusive) for an event&apos;s start time to filter by.' />");
		sb.append("<input name=timemin                         desc='Lower bound (inclusive) for an event&apos;s end time to filter by.' />");
		sb.append("<input name=timezone                        desc='Time zone used in the response. The default is the time zone of the calendar.' />");
		sb.append("<input name=updatedmin                      desc='Lower bound for an event&apos;s last modification time (as a RFC 3339 timestamp) to filter by.' />");		
		// Output names here are all lowercase, while execute writes JSON member names in their
		// original case, for example htmlLink for htmllink.
		sb.append("<output name=kind                           desc='Type of the resource (\"calendar#event\").'/>");
		sb.append("<output name=etag                           desc='ETag of the resource.'/>");
		sb.append("<output name=id                             desc='Identifier of the event.'/>");
		sb.append("<output name=status                         desc='Status of the event.'/>");
		sb.append("<output name=htmllink                       desc='An absolute link to this event in the Google Calendar Web UI.'/>");
		sb.append("<output name=created                        desc='Creation time of the event (as a RFC 3339 timestamp).'/>");
		sb.append("<output name=updated                        desc='Last modification time of the event (as a RFC 3339 timestamp).'/>");
		sb.append("<output name=summary                        desc='Title of the event.'/>");
		sb.append("<output name=description                    desc='Description of the event.'/>");
		sb.append("<output name=location                       desc='Geographic location of the event as free-form text.'/>");
		sb.append("<output name=colorid                        desc='The color of the event. This is an ID referring to an entry in the \"event\" section of the colors definition (see the \"colors\" endpoint).'/>");
		sb.append("<output name=creatoremail                   desc='The creator&apos;s email address, if available.'/>");
		sb.append("<output name=creatordisplayname             desc='The creator&apos;s name, if available.'/>");
		sb.append("<output name=organizeremail                 desc='The organizer&apos;s email address, if available.'/>");
		sb.append("<output name=organizerdisplayname           desc='The organizer&apos;s name, if available.'/>");		
		sb.append("<output name=startdate                      desc='The date, in the format \"yyyy-mm-dd\", if this is an all-day event.'/>");
		sb.append("<output name=startdatetime                  desc='The time, as a combined date-time value (formatted according to RFC 3339). A time zone offset is required unless a time zone is explicitly specified in &apos;timeZone&apos;.'/>");
		sb.append("<output name=starttimezone                  desc='The name of the time zone in which the time is specified (e.g. \"Europe/Zurich\"). Optional. The default is the time zone of the calendar.'/>");
		sb.append("<output name=enddate                        desc='The date, in the format \"yyyy-mm-dd\", if this is an all-day event.'/>");
		sb.append("<output name=enddatetime                    desc='The time, as a combined date-time value (formatted according to RFC 3339). A time zone offset is required unless a time zone is explicitly specified in &apos;timeZone&apos;.'/>");
		sb.append("<output name=endtimezone                    desc='The name of the time zone in which the time is specified (e.g. \"Europe/Zurich\"). Optional. The default is the time zone of the calendar.'/>");
		// Marked with '#' because execute writes recurrence# once for each rule line of the event.
		sb.append("<output name=recurrence#                    desc='List of RRULE, EXRULE, RDATE and EXDATE lines for a recurring event. This field is omitted for single events or instances of recurring events.'/>");
		sb.append("<output name=recurringeventid               desc='For an instance of a recurring event, this is the event ID of the recurring event itself. Immutable.'/>");
		sb.append("<output name=originalstarttimedate          desc='The date, in the format \"yyyy-mm-dd\", if this is an all-day event.'/>");
		sb.append("<output name=originalstarttimedatetime      desc='The time, as a combined date-time value (formatted according to RFC 3339). A time zone offset is required unless a time zone is explicitly specified in &apos;timeZone&apos;.'/>");
		sb.append("<output name=originalstarttimetimezone      desc='The name of the time zone in which the time is specified (e.g. \"Europe/Zurich\"). Optional. The default is the time zone of the calendar.'/>");
		sb.append("<output name=transparency                   desc='Whether the event blocks time on the calendar.'/>");
		sb.append("<output name=visibility                     desc='Visibility of the event.'/>");
		sb.append("<output name=icaluid                        desc='Event ID in the iCalendar format.'/>");
		sb.append("<output name=sequence                       desc='Sequence number as per iCalendar.'/>");
		sb.append("<output name=attendeesemail#                desc='The attendee&apos;s email address, if available. This field must be present when adding an attendee.'/>");
		sb.append("<output name=attendeesdisplayname#          desc='The attendee&apos;s name, if available.'/>");
		sb.append("<output name=attendeesorganizer#            desc='Whether the attendee is the organizer of the event.'/>");
		sb.append("<output name=attendeesself#                 desc='Whether this entry represents the calendar on which this copy of the event appears.'/>");
		sb.append("<output name=attendeesresource#             desc='Whether the attendee is a resource.'/>");
		sb.append("<output name=attendeesoptional#             desc='Whether this is an optional attendee.'/>");
		sb.append("<output name=attendeesresponsestatus#       desc='The attendee&apos;s response status.'/>");
		sb.append("<output name=attendeescomment#              desc='The attendee&apos;s response comment.'/>");
		sb.append("<output name=attendeesadditionalguests#     desc='Number of additional guests.'/>");
		// Declared without '#' because attendeesOmitted is a top-level event field. It does not
		// match attendees exactly, so execute's plain scalar branch writes it once.
		sb.append("<output name=attendeesomitted               desc='Whether attendees have been omitted from the event&apos;s representation. When retrieving an event, this is due to a restriction specified by the &apos;maxAttendee&apos; query parameter. When updating an event, this can be used to only update the participant&apos;s response. '/>");
		sb.append("<output name=extendedpropertiesprivatekey#  desc='Properties that are private to the copy of the event that appears on this calendar.'/>");
		sb.append("<output name=extendedpropertiesprivatevalue# desc='Properties that are private to the copy of the event that appears on this calendar.'/>");
		sb.append("<output name=extendedpropertiessharedkey#   desc='Properties that are shared between copies of the event on other attendees&apos; calendars.'/>");
		sb.append("<output name=extendedpropertiessharedvalue# desc='Properties that are shared between copies of the event on other attendees&apos; calendars.'/>");
		sb.append("<output name=gadgettype                     desc='The gadget&apos;s type.'/>");
		sb.append("<output name=gadgettitle                    desc='The gadget&apos;s title.'/>");
		sb.append("<output name=gadgetlink                     desc='The gadget&apos;s URL.'/>");
		sb.append("<output name=gadgeticonlink                 desc='The gadget&apos;s icon URL.'/>");
		sb.append("<output name=gadgetwidth                    desc='The gadget&apos;s width in pixels.'/>");
		sb.append("<output name=gadgetheight                   desc='The gadget&apos;s height in pixels.'/>");
		sb.append("<output name=gadgetdisplay                  desc='The gadget&apos;s display mode.'/>");
		sb.append("<output name=gadgetpreferenceskey#          desc='Preferences.'/>");
		sb.append("<output name=gadgetpreferencesvalue#        desc='Preferences.'/>");
		sb.append("<output name=anyonecanaddself               desc='Whether anyone can invite themselves to the event.'/>");
		sb.append("<output name=guestscaninviteothers          desc='Whether attendees other than the organizer can invite others to the event.'/>");
		sb.append("<output name=guestscanseeotherguests        desc='Whether attendees other than the organizer can see who the event&apos;s attendees are.'/>");
		sb.append("<output name=privatecopy                    desc='Whether this is a private event copy where changes are not shared with other copies on other calendars.'/>");
		// Written once per event by the scalar part of the reminders branch, while the two
		// overrides outputs repeat once per override.
		sb.append("<output name=remindersusedefault            desc='Whether the default reminders of the calendar apply to the event.'/>");
		sb.append("<output name=remindersoverridesmethod#      desc='The method used by this reminder.'/>");
		sb.append("<output name=remindersoverridesminutes#     desc='Number of minutes before the start of the event when the reminder should trigger.'/>");
		sb.append("</rsb:info>");
		
		return sb.toString();
	}
}
