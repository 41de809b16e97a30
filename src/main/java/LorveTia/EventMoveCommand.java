/*
 * Moves a calendar event to another calendar with a POST to the event's move endpoint, then
 * flattens the returned event JSON into named outputs. execute checks the three required inputs
 * and builds the URL and query string. It sends the request with the authorization obtained for
 * the calendar scope, then walks the response with one JsonReader whose XPath position is stepped
 * into nested values and back out with "..". describe returns markup that lists the inputs execute
 * reads and the output names it can set.
 */
package LorveTia;

import java.util.Enumeration;
import java.util.Hashtable;

public class EventMoveCommand extends BaseOperation implements Operation
{
	public void execute(ExecutionContext executionContext) throws OperationException
	{
		// Stored in the inherited field before anything else, so the base-class calls below
		// (getAuthorization, sendRequest, handleError) run with this invocation's context.
		context = executionContext;

		String calId = null;
		String id = null;
		String destination = null;
		String sendUpdates = null;

		if(StringUtils.isLogEnabled())
		{
			// Input logging runs before validation, so inputs are logged even when the call then
			// fails for a missing value.
			StringUtils.logInputs(executionContext, (String[]) null);
		}

		//Get Calendar Id
		calId = context.getInput("calendarid");

		//Get Event Id
		id = context.getInput("id");

		//Get New Calendar Id
		destination = context.getInput("destination");

		// All three values are needed to build the path and query, so an empty one stops the
		// operation here, before authorization or any network call.
		if(StringUtils.isEmpty(calId) || StringUtils.isEmpty(id) || StringUtils.isEmpty(destination))
		{
			throw ErrorMessages.createException("EventMoreException", "The Id, Destination, and CalendarId must be specified.");
		}

		// Authorization is resolved for the calendar scope once and reused as the header value for
		// the single request below.
		String auth = getAuthorization(context, calendarScope);

		//Create Request
		String surl = calendarsUrl+"/"+StringUtils.urlEncode(calId)+"/events/"+StringUtils.urlEncode(id)+"/move";

		//Add the query parameters
		Hashtable rparams = new Hashtable();
		// The calendar and event ids are sent both URL-encoded in the path and again as query
		// parameters next to destination.
		rparams.put("calendarId",calId);
		rparams.put("eventId",id);
		rparams.put("destination",destination);

		//Optionally send notifications about the move
		sendUpdates = context.getInput("sendnotifications");
		// sendNotifications is added only when the input is non-empty; otherwise the parameter is
		// omitted and the service's default applies.
		if(!StringUtils.isEmpty(sendUpdates))
		{
			rparams.put("sendNotifications",sendUpdates);
		}

		//Make the URL params
		StringBuffer query = new StringBuffer();
		// Hashtable enumeration order is not insertion order, so parameter order in the URL can
		// vary between runs. Values are URL-encoded, so a destination id holding '&', '=' or '#'
		// stays one value.
		Enumeration e = rparams.keys();
		// The first pair gets "?" and each later one "&", so with the three required parameters
		// the suffix looks like "?destination=d&eventId=e&calendarId=c" in whatever order the keys
		// come out.
		while(e.hasMoreElements())
		{
			String key = (String)e.nextElement();
			String val = (String)rparams.get(key);
			
			if(query.length()==0)
			{
				query.append("?");
			}
			else {
				query.append("&");
			}
			query.append(key).append("=").append(StringUtils.urlEncode(val));
		}

		surl += query.toString();

		//Do Request
		String response = "";
		try {
			// POST with no body; every value travels in the path or the query string built above.
			response = sendRequest(httpPost,null,auth,surl);
		} catch (OperationException ce) {
			if(!StringUtils.isEmpty(response))
			{
				throw new ConnectorRuntimeException(response);
			}
			this.handleError(ce);
		} 

		//parse
		reader = new JsonReader();
		reader.setBuildDom(true);
		reader.config("CacheContent=true");
		reader.config("ReturnRawString=false");
		reader.setInputData(response);

		// The outer loop re-reads getChildCount at /json on each pass, so every nested branch
		// below must leave the reader back at /json before the next iteration.
		reader.setXPath("/json");
		for(int i=0;i<reader.getChildCount();i++)
		{
			String evKey = reader.getChildName(i);
			String evValue = reader.getChildValue(i);
			// nested objects are flattened into outputs named after the parent and child keys
			if(evKey.equals("creator") || evKey.equals("organizer") || evKey.equals("start") ||
					evKey.equals("end") || evKey.equals("originalStartTime")
	 		)
			{
				// XPath child indexes are 1-based while i is 0-based, so the first child (i = 0)
				// is selected as "/json/[1]".
				reader.setXPath("/json/["+(i+1)+"]");
				for(int j=0;j<reader.getChildCount();j++)
				{
					String key = reader.getChildName(j);
					String val = reader.getChildValue(j);
					// Names are parent and child keys joined with no separator, e.g. "creator" and
					// "email" give "creatoremail".
					context.setOutput(evKey+key,val);
				}
				// Steps back up to /json so the outer loop's child count and indexes refer to the
				// root object again.
				reader.setXPath("..");
			}
			else if(evKey.equals("recurrence"))
			{
				reader.setXPath("/json/["+(i+1)+"]");
				for(int k=0;k<reader.getChildCount();k++)
				{
					// Each entry of the recurrence array is set under the same "recurrence#" name,
					// one call per entry.
					context.setOutput(evKey+"#",reader.getChildValue(k));
				}
				reader.setXPath("..");
			}
			else if(evKey.equals("attendees"))
			{
				reader.setXPath("/json/["+(i+1)+"]");
				// p counts from 1 because it is used directly as the XPath index of the p-th
				// attendee object inside the array.
				for(int p=1;p<=reader.getChildCount();p++)
				{
					// Relative step from the array into one attendee object, so getChildCount in
					// the inner loop counts that attendee's fields.
					reader.setXPath("./["+p+"]");
					for(int k=0;k<reader.getChildCount();k++)
					{
						String key = reader.getChildName(k);
						String val = reader.getChildValue(k);
						// Every attendee field is set under a "#"-suffixed name, e.g.
						// "attendeesemail#", once per attendee that has that field.
						context.setOutput(evKey+key+"#",val);
					}
					// Returns to the array level so the next "./[p+1]" and the loop test resolve
					// against the array, not the attendee.
					reader.setXPath("..");
				}
				reader.setXPath("..");
			}
			else if(evKey.equals("extendedProperties"))
			{
				reader.setXPath("/json/["+(i+1)+"]");
				// Each child of extendedProperties is itself an object; its name (ep) becomes part
				// of the output names.
				for(int p=1;p<=reader.getChildCount();p++)
				{
					// getChildName is 0-based while p starts at 1, so the name of the child that
					// "./[p]" opens is at p - 1.
					String ep = reader.getChildName(p - 1);
					reader.setXPath("./["+p+"]");
					for(int k=0;k<reader.getChildCount();k++)
					{
						String key = reader.getChildName(k);
						String val = reader.getChildValue(k);
						// Each property yields a key and a value output, e.g. "extendedProperties"
						// + "shared" + "key#" for its name and the matching "value#" for its
						// value.
						context.setOutput(evKey+ep+"key#",key);
						context.setOutput(evKey+ep+"value#",val);
					}				
					reader.setXPath("..");
				}
				reader.setXPath("..");
			}
			else if(evKey.equals("gadget"))
			{
				reader.setXPath("/json/["+(i+1)+"]");
				// Plain gadget fields are set as "gadget" plus the field name; only preferences is
				// descended into.
				for(int p=0;p<reader.getChildCount();p++)
				{
					String childName = reader.getChildName(p);
					String val = reader.getChildValue(p);

					if(childName.equals("preferences"))
					{
						// Selected by name relative to the gadget object, so it works wherever
						// preferences sits among the gadget's children.
						reader.setXPath("./preferences");
						for(int k=0;k<reader.getChildCount();k++)
						{
							String key = reader.getChildName(k);
							String value = reader.getChildValue(k);
							context.setOutput(evKey+childName+"key#",key);
							context.setOutput(evKey+childName+"value#",value);
						}
						// Back to the gadget object so the p loop keeps counting gadget fields.
						reader.setXPath("..");
					}
					else {
						context.setOutput(evKey+childName,val);
					}
				}
				reader.setXPath("..");

			}
			else if(evKey.equals("reminders"))
			{
				// reminders mixes plain fields, such as useDefault, with an overrides array of
				// objects that is expanded below.
				reader.setXPath("/json/["+(i+1)+"]");
				for(int p=0;p<reader.getChildCount();p++)
				{
					String childName=reader.getChildName(p);
					String val=reader.getChildValue(p);
					if(childName.equals("overrides"))
					{
						reader.setXPath("./overrides");
						// k is 1-based because it is used as the XPath index of each override
						// object.
						for(int k=1;k<=reader.getChildCount();k++)
						{
							reader.setXPath("./["+k+"]");
							for(int i2=0;i2<reader.getChildCount();i2++)
							{
								String key = reader.getChildName(i2);
								String val2 = reader.getChildValue(i2);
								// Each override field is set as "remindersoverrides" plus the
								// field name plus "#", e.g. "remindersoverridesminutes#".
								context.setOutput(evKey+childName+key+"#",val2);
							}
							// Returns from the override object to the overrides array before
							// selecting the next index.
							reader.setXPath("..");
						}
						reader.setXPath("..");
					}
					else {
						context.setOutput(evKey+childName,val);
					}
				}
				// Back to /json so the outer loop resumes at the root's next child.
				reader.setXPath("..");
			}
			else {
				// Any top-level field not handled above is set under its own key with the value
				// the reader returns for it.
				context.setOutput(evKey,evValue);
			}
		}

		// One result item is pushed per call, labelled with the event id given as input.
		context.pushItem( "Move event "+id, null);
	}

	/**
	 * Builds the info markup from the shared blocks held by the base class plus this operation's
	 * inputs and outputs; names ending in "#" are those execute sets once per array or map entry.
	 */
	public String describe()
	{
		StringBuffer buf = new StringBuffer();

		// Attribute values are single-quoted, so apostrophes inside them are written as &apos;.
		buf.append("<rsb:info desc='Moves an event to another calendar, i.e. changes an event&apos;s organizer.'>");
		buf.append(authInfo);
		buf.append(tokenInfo);
		buf.append(accountInfo);
		buf.append(commonInfo);
		buf.append(proxyInfo);
		buf.append(sslInfo);
		buf.append(logfileInfo);
		buf.append("<input name=calendarid                      desc='Calendar identifier of the source calendar where the event currently is on.' required=true />");
		buf.append("<input name=destination                     desc='Calendar identifier of the target calendar where the event is to be moved to.' required=true />");
		buf.append("<input name=id                              desc='The event identifier.' required=true />");
		// The values attribute limits the input to true or false, and default records false for
		// when it is left out.
		buf.append("<input name=sendnotifications               desc='Whether to send notifications about the change of the event&apos;s organizer. The default is False.' values='true,false' default='false'/>");

		// Output names match the joined parent-and-child names execute builds, written in lower
		// case.
		buf.append("<output name=kind                           desc='Type of the resource (\"calendar#event\").'/>");
		buf.append("<output name=etag                           desc='ETag of the resource.'/>");
		buf.append("<output name=id                             desc='Identifier of the event.'/>");
		buf.append("<output name=status                         desc='Status of the event.'/>");
		buf.append("<output name=htmllink                       desc='An absolute link to this event in the Google Calendar Web UI.'/>");
		buf.append("<output name=created                        desc='Creation time of the event (as a RFC 3339 timestamp).'/>");
		buf.append("<output name=updated                        desc='Last modification time of the event (as a RFC 3339 timestamp).'/>");
		buf.append("<output name=summary                        desc='Title of the event.'/>");
		buf.append("<output name=description                    desc='Description of the event.'/>");
		buf.append("<output name=location                       desc='Geographic location of the event as free-form text.'/>");
		buf.append("<output name=colorid                        desc='The color of the event. This is an ID referring to an entry in the \"event\" section of the colors definition (see the \"colors\" endpoint).'/>");
		buf.append("<output name=creatoremail                   desc='The creator&apos;s email address, if available.'/>");
		buf.append("<output name=creatordisplayname             desc='The creator&apos;s name, if available.'/>");
		buf.append("<output name=organizeremail                 desc='The organizer&apos;s email address, if available.'/>");
		buf.append("<output name=organizerdisplayname           desc='The organizer&apos;s name, if available.'/>");
		buf.append("<output name=startdate                      desc='The date, in the format \"yyyy-mm-dd\", if this is an all-day event.'/>");
		buf.append("<output name=startdatetime                  desc='The time, as a combined date-time value (formatted according to RFC 3339). A time zone offset is required unless a time zone is explicitly specified in &apos;timeZone&apos;.'/>");
		buf.append("<output name=starttimezone                  desc='The name of the time zone in which the time is specified (e.g. \"Europe/Zurich\"). Optional. The default is the time zone of the calendar.'/>");
		buf.append("<output name=enddate                        desc='The date, in the format \"yyyy-mm-dd\", if this is an all-day event.'/>");
		buf.append("<output name=enddatetime                    desc='The time, as a combined date-time value (formatted according to RFC 3339). A time zone offset is required unless a time zone is explicitly specified in &apos;timeZone&apos;.'/>");
		buf.append("<output name=endtimezone                    desc='The name of the time zone in which the time is specified (e.g. \"Europe/Zurich\"). Optional. The default is the time zone of the calendar.'/>");
		buf.append("<output name=recurrence#                    desc='List of RRULE, EXRULE, RDATE and EXDATE lines for a recurring event. This field is omitted for single events or instances of recurring events.'/>");
		buf.append("<output name=recurringeventid               desc='For an instance of a recurring event, this is the event ID of the recurring event itself. Immutable.'/>");
		buf.append("<output name=originalstarttimedate          desc='The date, in the format \"yyyy-mm-dd\", if this is an all-day event.'/>");
		buf.append("<output name=originalstarttimedatetime      desc='The time, as a combined date-time value (formatted according to RFC 3339). A time zone offset is required unless a time zone is explicitly specified in &apos;timeZone&apos;.'/>");
		buf.append("<output name=originalstarttimetimezone      desc='The name of the time zone in which the time is specified (e.g. \"Europe/Zurich\"). Optional. The default is the time zone of the calendar.'/>");
		buf.append("<output name=transparency                   desc='Whether the event blocks time on the calendar.'/>");
		buf.append("<output name=visibility                     desc='Visibility of the event.'/>");
		buf.append("<output name=icaluid                        desc='Event ID in the iCalendar format.'/>");
		buf.append("<output name=sequence                       desc='Sequence number as per iCalendar.'/>");
		buf.append("<output name=attendeesemail#                desc='The attendee&apos;s email address, if available. This field must be present when adding an attendee.'/>");
		buf.append("<output name=attendeesdisplayname#          desc='The attendee&apos;s name, if available.'/>");
		buf.append("<output name=attendeesorganizer#            desc='Whether the attendee is the organizer of the event.'/>");
		buf.append("<output name=attendeesself#                 desc='Whether this entry represents the calendar on which this copy of the event appears.'/>");
		buf.append("<output name=attendeesresource#             desc='Whether the attendee is a resource.'/>");
		buf.append("<output name=attendeesoptional#             desc='Whether this is an optional attendee.'/>");
		buf.append("<output name=attendeesresponsestatus#       desc='The attendee&apos;s response status.'/>");
		buf.append("<output name=attendeescomment#              desc='The attendee&apos;s response comment.'/>");
		buf.append("<output name=attendeesadditionalguests#     desc='Number of additional guests.'/>");
		// attendeesomitted carries no "#" because it is a single top-level field set through the
		// general branch of execute.
		buf.append("<output name=attendeesomitted               desc='Whether attendees have been omitted from the event&apos;s representation. When retrieving an event, this is due to a restriction specified by the &apos;maxAttendee&apos; query parameter. When updating an event, this can be used to only update the participant&apos;s response. '/>");
		buf.append("<output name=extendedpropertiesprivatekey#  desc='Properties that are private to the copy of the event that appears on this calendar.'/>");
		buf.append("<output name=extendedpropertiesprivatevalue# desc='Properties that are private to the copy of the event that appears on this calendar.'/>");
		buf.append("<output name=extendedpropertiessharedkey#   desc='Properties that are shared between copies of the event on other attendees&apos; calendars.'/>");
		buf.append("<output name=extendedpropertiessharedvalue# desc='Properties that are shared between copies of the event on other attendees&apos; calendars.'/>");
		buf.append("<output name=gadgettype                     desc='The gadget&apos;s type.'/>");
		buf.append("<output name=gadgettitle                    desc='The gadget&apos;s title.'/>");
		buf.append("<output name=gadgetlink                     desc='The gadget&apos;s URL.'/>");
		buf.append("<output name=gadgeticonlink                 desc='The gadget&apos;s icon URL.'/>");
		buf.append("<output name=gadgetwidth                    desc='The gadget&apos;s width in pixels.'/>");
		buf.append("<output name=gadgetheight                   desc='The gadget&apos;s height in pixels.'/>");
		buf.append("<output name=gadgetdisplay                  desc='The gadget&apos;s display mode.'/>");
		buf.append("<output name=gadgetpreferenceskey#          desc='Preferences.'/>");
		buf.append("<output name=gadgetpreferencesvalue#        desc='Preferences.'/>");
		buf.append("<output name=anyonecanaddself               desc='Whether anyone can invite themselves to the event.'/>");
		buf.append("<output name=guestscaninviteothers          desc='Whether attendees other than the organizer can invite others to the event.'/>");
		buf.append("<output name=guestscanseeotherguests        desc='Whether attendees other than the organizer can see who the event&apos;s attendees are.'/>");
		buf.append("<output name=privatecopy                    desc='Whether this is a private event copy where changes are not shared with other copies on other calendars.'/>");
		buf.append("<output name=remindersusedefault            desc='Whether the default reminders of the calendar apply to the event.'/>");
		buf.append("<output name=remindersoverridesmethod#      desc='The method used by this reminder.'/>");
		buf.append("<output name=remindersoverridesminutes#     desc='Number of minutes before the start of the event when the reminder should trigger.'/>");

		buf.append("</rsb:info>");

		return buf.toString();
	}
}
