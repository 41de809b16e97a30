/*
 * Fetches one calendar event by calendar id and event id, then spreads its JSON fields over flat
 * outputs on the execution context. execute checks both ids and obtains an access token. It then
 * builds the event URL with a query string from the optional inputs, sends the request through
 * sendRequest and walks the parsed response one top-level field at a time. Nested objects and
 * arrays become outputs named by joining the parent and child field names, with a trailing '#' on
 * names written once per entry of a list or property group. describe returns markup that lists
 * these inputs and outputs in lowercase.
 */
package LorveTia;

import java.util.Enumeration;
import java.util.Hashtable;

public class CalendarEventGet extends BaseOperation implements Operation {

    /**
     * Nothing is returned. Every result reaches the caller through context.setOutput, in the order
     * the response's top-level fields are read.
     */
    public void execute(ExecutionContext context) throws OperationException {
        this.context = context;

        if (StringUtils.isLogEnabled()) {
            // The cast gives the null a String[] type, which selects the array-taking form of
            // logInputs.
            StringUtils.logInputs(context, (String[]) null);
        }

        String calendarId = context.getInput("calendarid");
        String id = context.getInput("id");

        // Both ids go into the request path, so the method stops before any token or network work
        // when either one is empty.
        if (StringUtils.isEmpty(calendarId) || StringUtils.isEmpty(id)) {
            throw ErrorMessages.createException("EventGetException", "The Id and CalendarId must be specified.");
        }

        String accessToken = this.getAuthorization(context, calendarScope);
        // Each id is encoded on its own, so a '/' inside an id does not split the path into extra
        // segments.
        String url = calendarsUrl + "/" + StringUtils.urlEncode(calendarId) + "/events/" + StringUtils.urlEncode(id);

        // Hashtable enumerates its keys in no fixed order, so the parameters can reach the URL in
        // any order. Both ids always go in, so the query string is never empty.
        Hashtable queryParams = new Hashtable();

        queryParams.put("calendarId", calendarId);
        queryParams.put("eventId", id);

        String maxattendees = context.getInput("maxattendees");

        // Optional inputs are added only when non-empty. Hashtable rejects null values, so an
        // absent input must never reach put.
        if (StringUtils.isEmpty(maxattendees) == false) {
            queryParams.put("maxAttendees", maxattendees);
        }

        String timezone = context.getInput("timezone");

        if (StringUtils.isEmpty(timezone) == false) {
            queryParams.put("timeZone", timezone);
        }


        // The first pair is prefixed with '?' and each later one with '&'. With timezone "UTC"
        // given and maxattendees left empty, the three pairs give something like
        // "?eventId=e1&timeZone=UTC&calendarId=c1", in whatever order the keys come out.
        StringBuffer queryBuffer = new StringBuffer();
        Enumeration queryEnum = queryParams.keys();
        while (queryEnum.hasMoreElements()) {
            String name = (String) queryEnum.nextElement();
            String value = (String) queryParams.get(name);
            if (queryBuffer.length() == 0) {
                queryBuffer.append("?");
            } else {
                queryBuffer.append("&");
            }
            // Values are URL-encoded, so a '#' in a calendar id or a '+' in a timezone such as
            // "Etc/GMT+5" reaches the service as given.
            queryBuffer.append(name).append("=").append(StringUtils.urlEncode(value));
        }

        url += queryBuffer.toString();
        // Starts as an empty string so that it is definitely assigned when it is read after the
        // try block.
        String responseString = "";

        try {
            // On success the whole response body is held as one string for the parser below.
            responseString = sendRequest(httpGet, null, accessToken, url);

        } catch (OperationException e1) {
            if (!StringUtils.isEmpty(responseString)) {
                throw new ConnectorRuntimeException(responseString);
            }
            this.handleError(e1);
        }

        // A new reader is built on every call, so no parse state from an earlier execution carries
        // over through this field.
        jsonReader = new JsonReader();

        jsonReader.setBuildDom(true);
        jsonReader.config("CacheContent=true");
        jsonReader.config("ReturnRawString=false");

        jsonReader.setInputData(responseString);
        // Every path below is relative to this root. The loop relies on the reader standing at
        // "/json" at the top of each pass.
        jsonReader.setXPath("/json");

        // getChildCount, getChildName and getChildValue are read from wherever the reader
        // currently points. Each branch therefore moves into a child and must climb back to
        // "/json" before continue; otherwise the next index would be read from the wrong node.
        for (int i = 0; i < jsonReader.getChildCount(); i++) {
            String rootName = jsonReader.getChildName(i);
            String rootValue = jsonReader.getChildValue(i);

            // These five fields are single objects, and each member becomes its own output. A
            // start of {"dateTime": "...", "timeZone": "Europe/Zurich"} yields startdateTime and
            // starttimeZone.
            if (rootName.equals("creator") || rootName.equals("organizer") || rootName.equals("start") || rootName.equals("end") || rootName.equals("originalStartTime")) {
                // Path positions are written as i + 1 for the zero-based loop counter, so the
                // first top-level field is "/json/[1]".
                jsonReader.setXPath("/json/[" + (i + 1) + "]");
                for (int j = 0; j < jsonReader.getChildCount(); j++) {
                    String childName = jsonReader.getChildName(j);
                    String childValue = jsonReader.getChildValue(j);
                    context.setOutput(rootName + childName, childValue);
                }
                // Climbs from the child object back to "/json" so that the outer loop keeps
                // counting root fields.
                jsonReader.setXPath("..");
                continue;
            } else if (rootName.equals("recurrence")) {
                jsonReader.setXPath("/json/[" + (i + 1) + "]");
                for (int j = 0; j < jsonReader.getChildCount(); j++) {
                    context.setOutput(rootName + '#', jsonReader.getChildValue(j));
                }
                jsonReader.setXPath("..");
                continue;
            } else if (rootName.equals("attendees")) {
                // attendees is an array of objects, so the walk goes two levels down: first into
                // the array, then into each attendee.
                jsonReader.setXPath("/json/[" + (i + 1) + "]");
                for (int j = 0; j < jsonReader.getChildCount(); j++) {
                    // The path is relative to the array. The ".." below returns to the array
                    // before the next attendee is entered.
                    jsonReader.setXPath("./[" + (j + 1) + "]");
                    // Only the fields present in an attendee are written. An attendee without
                    // displayName adds nothing to attendeesdisplayName#, so entries under
                    // different repeated names need not line up by position.
                    for (int k = 0; k < jsonReader.getChildCount(); k++) {
                        String childName = jsonReader.getChildName(k);
                        String childValue = jsonReader.getChildValue(k);
                        context.setOutput(rootName + childName + '#', childValue);
                    }
                    jsonReader.setXPath("..");
                }
                jsonReader.setXPath("..");
                continue;
            } else if (rootName.equals("extendedProperties")) {
                // Each group under extendedProperties, such as private or shared, is an object of
                // free-form keys. For {"private": {"room": "4"}}, extendedPropertiesprivatekey#
                // gets "room" and extendedPropertiesprivatevalue# gets "4".
                jsonReader.setXPath("/json/[" + (i + 1) + "]");
                for (int j = 0; j < jsonReader.getChildCount(); j++) {
                    String childName = jsonReader.getChildName(j);
                    // childName was read before this move, while the reader still stood on the
                    // extendedProperties object, so it names the group being entered.
                    jsonReader.setXPath("./[" + (j + 1) + "]");
                    for (int k = 0; k < jsonReader.getChildCount(); k++) {
                        String grandchildName = jsonReader.getChildName(k);
                        String grandchildValue = jsonReader.getChildValue(k);
                        // Key and value are written as a pair of repeated outputs, one value per
                        // property of the group.
                        context.setOutput(rootName + childName + "key#", grandchildName);
                        context.setOutput(rootName + childName + "value#", grandchildValue);
                    }
                    jsonReader.setXPath("..");
                }
                jsonReader.setXPath("..");
                continue;
            } else if (rootName.equals("gadget")) {
                // Plain gadget fields become "gadget" plus the field name. Only preferences, an
                // object of free-form keys, is split into key and value outputs as in
                // extendedProperties.
                jsonReader.setXPath("/json/[" + (i + 1) + "]");
                for (int j = 0; j < jsonReader.getChildCount(); j++) {
                    String childName = jsonReader.getChildName(j);
                    String childValue = jsonReader.getChildValue(j);
                    if (childName.equals("preferences")) {                
                        // Entered by name rather than by position. The ".." below returns to the
                        // gadget object, so the remaining fields after index j are still read from
                        // it.
                        jsonReader.setXPath("./preferences");
                        for (int k = 0; k < jsonReader.getChildCount(); k++) {
                            String grandchildName = jsonReader.getChildName(k);
                            String grandchildValue = jsonReader.getChildValue(k);
                            context.setOutput(rootName + childName + "key#", grandchildName);
                            context.setOutput(rootName + childName + "value#", grandchildValue);
                        }
                        jsonReader.setXPath("..");
                    } else {
                        context.setOutput(rootName + childName, childValue);
                    }
                }
                jsonReader.setXPath("..");
                continue;
            } else if (rootName.equals("reminders")) {
                // reminders mixes a flag with an array of override objects. For {"useDefault":
                // false, "overrides": [{"method": "popup", "minutes": 10}]} the outputs are
                // remindersuseDefault, remindersoverridesmethod# and remindersoverridesminutes#.
                jsonReader.setXPath("/json/[" + (i + 1) + "]");
                for (int j = 0; j < jsonReader.getChildCount(); j++) {
                    String childName = jsonReader.getChildName(j);
                    String childValue = jsonReader.getChildValue(j);
                    if (childName.equals("overrides")) {                
                        jsonReader.setXPath("./overrides");
                        for (int k = 0; k < jsonReader.getChildCount(); k++) {
                            // Each override is entered by position relative to the overrides
                            // array, then left with ".." before the next one.
                            jsonReader.setXPath("./[" + (k + 1) + "]");
                            for (int m = 0; m < jsonReader.getChildCount(); m++) {
                                String grandchildName = jsonReader.getChildName(m);
                                String grandchildValue = jsonReader.getChildValue(m);
                                context.setOutput(rootName + childName + grandchildName + '#', grandchildValue);
                            }
                            jsonReader.setXPath("..");
                        }
                        // Returns from overrides to the reminders object. The later ".." after the
                        // loop then returns to the root.
                        jsonReader.setXPath("..");
                    } else {
                        context.setOutput(rootName + childName, childValue);
                    }
                }
                jsonReader.setXPath("..");
                continue;
            }

            // Any other top-level field, including names not handled above, is written once under
            // its own name, with the value as the reader returns it.
            context.setOutput(rootName, rootValue);
        }

        // Called once, after every output for the event has been set. The label carries the
        // requested event id.
        context.pushItem("Get event " + id, null);
    }

    /**
     * Returns the operation's metadata markup; the output names listed here are the lowercase
     * forms of the names built in execute.
     */
    public String describe() {
        StringBuffer sb = new StringBuffer();
        sb.append("<rsb:info desc='Get an event on the specified calendar.'>");
        // Fragments held in inherited fields are appended before this operation's own inputs and
        // outputs.
        sb.append(commonInfo);
        sb.append(authInfo);
        sb.append(accountInfo);
        sb.append(tokenInfo);
        sb.append(proxyInfo);
        sb.append(sslInfo);
        sb.append(logfileInfo);
        // calendarid and id are marked required, matching the check in execute that rejects either
        // one being empty.
        sb.append("<input name=calendarid                      desc='The calendar identifier.' required=true />");
        sb.append("<input name=id                              desc='The event  identifier.' required=true />");
        // maxattendees and timezone are optional and become the maxAttendees and timeZone query
        // parameters only when non-empty.
        sb.append("<input name=maxattendees                    desc='The maximum number of attendees to include in the response. If there are more than the specified number of attendees, only the participant is returned.'/>");
        sb.append("<input name=timezone                        desc='Time zone used in the response.'/>");
        // Names without '#' are set once when the field is present. Names ending in '#' are set
        // once per list entry or property.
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
        // Matches the name built in execute as rootName + '#'.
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
        // No '#' here: attendeesOmitted is its own top-level field, so it misses the attendees
        // branch and reaches the generic output at the end of the loop.
        sb.append("<output name=attendeesomitted               desc='Whether attendees have been omitted from the event&apos;s representation. When retrieving an event, this is due to a restriction specified by the &apos;maxAttendee&apos; query parameter. When updating an event, this can be used to only update the participant&apos;s response. '/>");
        // Key and value names come in pairs, one pair for each group name, private and shared.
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
        // Written by the preferences case inside the gadget branch, one key and one value per
        // preference.
        sb.append("<output name=gadgetpreferenceskey#          desc='Preferences.'/>");
        sb.append("<output name=gadgetpreferencesvalue#        desc='Preferences.'/>");
        // These top-level fields match no branch in execute and take the generic output path.
        sb.append("<output name=anyonecanaddself               desc='Whether anyone can invite themselves to the event.'/>");
        sb.append("<output name=guestscaninviteothers          desc='Whether attendees other than the organizer can invite others to the event.'/>");
        sb.append("<output name=guestscanseeotherguests        desc='Whether attendees other than the organizer can see who the event&apos;s attendees are.'/>");
        sb.append("<output name=privatecopy                    desc='Whether this is a private event copy where changes are not shared with other copies on other calendars.'/>");
        // remindersusedefault comes from a plain reminders field, while the two overrides names
        // repeat once per override.
        sb.append("<output name=remindersusedefault            desc='Whether the default reminders of the calendar apply to the event.'/>");
        sb.append("<output name=remindersoverridesmethod#      desc='The method used by this reminder.'/>");
        sb.append("<output name=remindersoverridesminutes#     desc='Number of minutes before the start of the event when the reminder should trigger.'/>");
        sb.append("</rsb:info>");

        return sb.toString();
    }
}
