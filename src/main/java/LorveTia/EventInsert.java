/*
 * Turns flat, partly repeatable inputs into a request that creates a calendar event, and turns the
 * JSON reply back into flat outputs. execute checks the calendar id, gets an access token and
 * builds the events URL with its query string. It then assembles nested Hashtable and Vector
 * structures for the body, serializes them with toJson and posts them through sendRequest. The
 * reply is walked with a JsonReader whose XPath is moved into nested objects and arrays and put
 * back at /json after each one, so that output names join parent and child keys. describe returns
 * the matching rsb:info markup that lists the inputs and outputs.
 */
package LorveTia;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
* Creates an event.
**/
public class EventInsert extends BaseOperation implements Operation {

	/**
	 * Builds a calendar event from the context inputs, POSTs or sends it with the base request
	 * method, and flattens the returned event JSON into outputs. Throws OperationException when
	 * the calendar id is empty, or when neither a date nor a date-time is given for the start or
	 * the end.
	 */
	public void execute(ExecutionContext ctx) throws OperationException {

		// The context is kept on the instance first, ahead of the logging, authorization and
		// request calls that follow in this method.
		this.context = ctx;
	
		// Inputs are logged only when logging is enabled, and before any validation, so a request
		// that fails the checks below still has its inputs recorded.
		if (StringUtils.isLogEnabled()) {
			StringUtils.logInputs(ctx, null);
		} // if
			
		String calendarid = ctx.getInput("calendarid");
		
		// An empty calendar id fails here, before getAuthorization is called, so no token is
		// requested for a request that cannot be built.
		if (StringUtils.isEmpty(calendarid)) {
			throw ErrorMessages.createException("EventInsertException", "The CalendarId must be specified.");
		} // if
		
		// The token obtained for calendarScope is passed to sendRequest further down. The end and
		// start checks below run after this call, so a request missing its dates still goes
		// through authorization first.
		String accessToken = getAuthorization(ctx, calendarScope);
		// The calendar id is URL-encoded here, in the path, and again as a query parameter below.
		String url = calendarsUrl + "/" + StringUtils.urlEncode(calendarid) + "/events";


		// Query parameters
		Hashtable queryParams = new Hashtable();
		
		// Stored unencoded, because the query loop below applies urlEncode to every value it
		// appends.
		queryParams.put("calendarId", calendarid);
		
		
		String sendnotifications = ctx.getInput("sendnotifications");
		
		if (!StringUtils.isEmpty(sendnotifications)) {
			// The text is parsed with false as the second argument of toBoolean and written back
			// as a lowercase boolean word, so only the lowercase form reaches the query string.
			queryParams.put("sendNotifications", StringUtils.booleanToString(StringUtils.toBoolean(sendnotifications, false)).toLowerCase());
		} // if

		
		// Add query parameters to URL
		StringBuffer queryStr = new StringBuffer();
		// Hashtable yields keys in no fixed order, so with both parameters set the string may read
		// ?calendarId=...&sendNotifications=true or the reverse.
		Enumeration enumParams = queryParams.keys();
		
		while (enumParams.hasMoreElements()) {
			String key = (String)enumParams.nextElement();
			String value = (String)queryParams.get(key);
			
			// The first pair gets a question mark and each later pair an ampersand. Only the
			// values are encoded, because the keys are fixed literals set above.
			if (queryStr.length() == 0) {
				queryStr.append("?");
			} else {
				queryStr.append("&");
			} // if
			
			queryStr.append(key).append("=").append(StringUtils.urlEncode(value));		 
		} // while
		
		url += queryStr.toString();

		// Construct request body
		Hashtable body = new Hashtable();

		
		// Attendees are built as rows. The count comes from attendeesemail alone, and every other
		// attendee field is read at the same index i. The other attendee lists are therefore
		// aligned to the email list by position, and entries past the email count are never read.
		Vector arrayAttendees = new Vector();
		
		int attendeesCount = ctx.getInputCount("attendeesemail");
		
		for (int i = 0; i < attendeesCount; i++) {
			String email = ctx.getInputAt("attendeesemail", i);
			String additionalGuests = ctx.getInputAt("attendeesadditionalguests", i);
			String comment = ctx.getInputAt("attendeescomment", i);
			String displayName = ctx.getInputAt("attendeesdisplayname", i);
			String optional = ctx.getInputAt("attendeesoptional", i);
			String responseStatus = ctx.getInputAt("attendeesresponsestatus", i);
			
			// Only non-empty fields go into the map, but the map is added to the list even when
			// every field is empty, so each index below the email count yields one attendee entry.
			Hashtable attendees = new Hashtable();
			
			if (!StringUtils.isEmpty(email)) {
				attendees.put("email", email);
			} // if
			
			if (!StringUtils.isEmpty(additionalGuests)) {
				attendees.put("additionalGuests", additionalGuests);
			} // if
			
			if (!StringUtils.isEmpty(comment)) {
				attendees.put("comment", comment);
			} // if
			
			if (!StringUtils.isEmpty(displayName)) {
				attendees.put("displayName", displayName);
			} // if
			
			if (!StringUtils.isEmpty(optional)) {
				// optional is parsed with true as the second argument of toBoolean, whereas
				// sendnotifications, anyonecanaddself and the two guest flags pass false.
				attendees.put("optional", StringUtils.booleanToString(StringUtils.toBoolean(optional, true)).toLowerCase());
			} // if
			
			if (!StringUtils.isEmpty(responseStatus)) {
				attendees.put("responseStatus", responseStatus);
			} // if
			
			arrayAttendees.add(attendees);
		} // for
		
		// The attendees list goes into the body unconditionally, even when no attendeesemail
		// values were given. The other nested sections below are added only when they hold
		// something.
		body.put("attendees", arrayAttendees);


		String endDate = ctx.getInput("enddate");
		String endDateTime = ctx.getInput("enddatetime");
		String endTimeZone = ctx.getInput("endtimezone");
		
		// One of the two end inputs is required. Because this check runs before the start check, a
		// request missing both start and end reports the end error.
		if (StringUtils.isEmpty(endDate) && StringUtils.isEmpty(endDateTime)) {
			throw ErrorMessages.createException("EventInsertException", "The EndDate or EndDateTime must be specified.");
		} // if
		
		Hashtable hashEnd = new Hashtable();
		
		// Both date and dateTime are copied when both are supplied. The dateTime text passes
		// through formatDateTime first, while the date text is sent as given.
		if (!StringUtils.isEmpty(endDate)) {
			hashEnd.put("date", endDate);
		} // if
		
		if (!StringUtils.isEmpty(endDateTime)) {
			hashEnd.put("dateTime", formatDateTime(endDateTime));
		} // if
		
		// The time zone is optional and is copied as given alongside whichever of date and
		// dateTime is present.
		if (!StringUtils.isEmpty(endTimeZone)) {
			hashEnd.put("timeZone", endTimeZone);
		} // if
		
		if (hashEnd.size() > 0) {
			body.put("end", hashEnd);
		} // if
		
		
		// Start follows the same rules as end: one of date or date-time is required, date-time
		// goes through formatDateTime, and time zone is optional.
		String startDate = ctx.getInput("startdate");
		String startDateTime = ctx.getInput("startdatetime");
		String startTimeZone = ctx.getInput("starttimezone");
		
		if (StringUtils.isEmpty(startDate) && StringUtils.isEmpty(startDateTime)) {
			throw ErrorMessages.createException("EventInsertException", "The StartDate or StartDateTime must be specified.");
		} // if
		
		Hashtable hashStart = new Hashtable();
		
		if (!StringUtils.isEmpty(startDate)) {
			hashStart.put("date", startDate);
		} // if
		
		if (!StringUtils.isEmpty(startDateTime)) {
			hashStart.put("dateTime", formatDateTime(startDateTime));
		} // if
		
		if (!StringUtils.isEmpty(startTimeZone)) {
			hashStart.put("timeZone", startTimeZone);
		} // if
		
		if (hashStart.size() > 0) {
			body.put("start", hashStart);
		} // if
		
		
		// reminders collects useDefault and overrides, and it reaches the body only when at least
		// one of the two was set.
		Hashtable  reminders = new Hashtable();
		Vector     arrayOverrides = new Vector();
		
		String remindersUsedefault = ctx.getInput("remindersusedefault");
		
		if (!StringUtils.isEmpty(remindersUsedefault)) {
			
			// useDefault is parsed with true as the second argument of toBoolean and stored as a
			// lowercase boolean word.
			reminders.put("useDefault", StringUtils.booleanToString(StringUtils.toBoolean(remindersUsedefault, true)).toLowerCase());
		} // if
		
		// Overrides are paired by index, with the count taken from the method list. A minutes
		// value is read only for indexes below that count, and a row with neither value still adds
		// an empty map.
		int countOverrides = ctx.getInputCount("remindersoverridesmethod");
		
		for (int i = 0; i < countOverrides; i++) {
			String method = ctx.getInputAt("remindersoverridesmethod", i);
			String minutes = ctx.getInputAt("remindersoverridesminutes", i);
			
			Hashtable overrides = new Hashtable();
			
			if (!StringUtils.isEmpty(method)) {
				overrides.put("method", method);
			} // if
			
			if (!StringUtils.isEmpty(minutes)) {
				overrides.put("minutes", minutes);
			} // if
			
			arrayOverrides.add(overrides);
		} // for
		
		// The overrides list is attached only when the method list had at least one entry.
		if (arrayOverrides.size() > 0) {
			reminders.put("overrides", arrayOverrides);
		} // if
		
		if (reminders.size() > 0) {
			body.put("reminders", reminders);
		} // if
		
		
		
		String anyoneCanAddSelf = ctx.getInput("anyonecanaddself");
		
		if (!StringUtils.isEmpty(anyoneCanAddSelf)) {
			body.put("anyoneCanAddSelf", StringUtils.booleanToString(StringUtils.toBoolean(anyoneCanAddSelf, false)).toLowerCase());
		} // if
		

		String colorid = ctx.getInput("colorid");
		
		if (!StringUtils.isEmpty(colorid)) {
			body.put("colorId", colorid);
		} // if

		
		String description = ctx.getInput("description");
		
		if (!StringUtils.isEmpty(description)) {
			body.put("description", description);
		} // if
		

		// The private and shared sections each carry a single key and value pair taken from the
		// inputs. A section is created only when its key is non-empty. A key given without a value
		// is sent with the empty-string fallback passed to valueOrDefault.
		Hashtable hashExtendedProperties = new Hashtable();
		
		String epPrivateKey = ctx.getInput("extendedpropertiesprivatekey");
		String epPrivateValue = ctx.getInput("extendedpropertiesprivatevalue");
		String epSharedKey = ctx.getInput("extendedpropertiessharedkey");
		String epSharedValue = ctx.getInput("extendedpropertiessharedvalue");
		
		Hashtable hashPrivate = new Hashtable();
		
		if (!StringUtils.isEmpty(epPrivateKey)) {
			hashPrivate.put(epPrivateKey, StringUtils.valueOrDefault(epPrivateValue, ""));
			hashExtendedProperties.put("private", hashPrivate);
		} // if
		
		Hashtable hashShared = new Hashtable();
		
		if (!StringUtils.isEmpty(epSharedKey)) {
			hashShared.put(epSharedKey, StringUtils.valueOrDefault(epSharedValue, ""));
			hashExtendedProperties.put("shared", hashShared);
		} // if
		
		// extendedProperties is added only when at least one of private or shared was created.
		if (hashExtendedProperties.size() > 0) {
			body.put("extendedProperties", hashExtendedProperties);
		} // if


		// Each gadget field is copied only when non-empty. Width and height stay as the input
		// text.
		Hashtable hashGadget = new Hashtable();
		
		String gadgetType = ctx.getInput("gadgettype");
		String gadgetTitle = ctx.getInput("gadgettitle");
		String gadgetLink = ctx.getInput("gadgetlink");
		String gadgetIconLink = ctx.getInput("gadgeticonlink");
		String gadgetWidth = ctx.getInput("gadgetwidth");
		String gadgetHeight = ctx.getInput("gadgetheight");
		String gadgetDisplay = ctx.getInput("gadgetdisplay");
		String gadgetPreferencesKey = ctx.getInput("gadgetpreferenceskey");
		String gadgetPreferencesValue = ctx.getInput("gadgetpreferencesvalue");
		
		if (!StringUtils.isEmpty(gadgetType)) {
			hashGadget.put("type", gadgetType);
		} // if
		
		if (!StringUtils.isEmpty(gadgetTitle)) {
			hashGadget.put("title", gadgetTitle);
		} // if
		
		if (!StringUtils.isEmpty(gadgetLink)) {
			hashGadget.put("link", gadgetLink);
		} // if
		
		if (!StringUtils.isEmpty(gadgetIconLink)) {
			hashGadget.put("iconLink", gadgetIconLink);
		} // if
		
		if (!StringUtils.isEmpty(gadgetWidth)) {
			hashGadget.put("width", gadgetWidth);
		} // if
		
		if (!StringUtils.isEmpty(gadgetHeight)) {
			hashGadget.put("height", gadgetHeight);
		} // if
		
		if (!StringUtils.isEmpty(gadgetDisplay)) {
			hashGadget.put("display", gadgetDisplay);
		} // if
		
		Hashtable hashPreferences = new Hashtable();
		
		// Preferences follow the extended-properties pattern: one key and value pair, created only
		// when the key is non-empty.
		if (!StringUtils.isEmpty(gadgetPreferencesKey)) {
			hashPreferences.put(gadgetPreferencesKey, StringUtils.valueOrDefault(gadgetPreferencesValue, ""));
			hashGadget.put("preferences", hashPreferences);
		} // if
		
		if (hashGadget.size() > 0) {
			body.put("gadget", hashGadget);
		} // if
		
		
		// Both guest flags are parsed with false as the second argument of toBoolean and stored as
		// lowercase boolean words.
		String guestscaninviteothers = ctx.getInput("guestscaninviteothers");
		
		if (!StringUtils.isEmpty(guestscaninviteothers)) {
			body.put("guestsCanInviteOthers", StringUtils.booleanToString(StringUtils.toBoolean(guestscaninviteothers, false)).toLowerCase());
		} // if
		
		
		String guestscanseeotherguests = ctx.getInput("guestscanseeotherguests");
		
		if (!StringUtils.isEmpty(guestscanseeotherguests)) {
			body.put("guestsCanSeeOtherGuests", StringUtils.booleanToString(StringUtils.toBoolean(guestscanseeotherguests, false)).toLowerCase());
		} // if
		
		
		String location = ctx.getInput("location");
		
		if (!StringUtils.isEmpty(location)) {
			body.put("location", location);
		} // if
		
		
		// Unlike start and end, originalStartTime has no required part. It is added only if at
		// least one of its three inputs is non-empty, and its date-time also goes through
		// formatDateTime.
		String originalStartTimeDate = ctx.getInput("originalstarttimedate");
		String originalStartTimeDatetime = ctx.getInput("originalstarttimedatetime");
		String originalStartTimeTimezone = ctx.getInput("originalstarttimetimezone");
		
		Hashtable hashOriginalStarttime = new Hashtable();
		
		if (!StringUtils.isEmpty(originalStartTimeDate)) {
			hashOriginalStarttime.put("date", originalStartTimeDate);
		} // if
		
		if (!StringUtils.isEmpty(originalStartTimeDatetime)) {
			hashOriginalStarttime.put("dateTime", formatDateTime(originalStartTimeDatetime));
		} // if
		
		if (!StringUtils.isEmpty(originalStartTimeTimezone)) {
			hashOriginalStarttime.put("timeZone", originalStartTimeTimezone);
		} // if
		
		if (hashOriginalStarttime.size() > 0) {
			body.put("originalStartTime", hashOriginalStarttime);
		} // if
		
		
		// Recurrence lines are taken in input order, and the list is added only when there is at
		// least one.
		int countRecurrence = ctx.getInputCount("recurrence");
		
		Vector arrayRecurrence = new Vector();
		
		for (int i = 0; i < countRecurrence; i++) {
			String item = ctx.getInputAt("recurrence", i);
			arrayRecurrence.add(item);
		} // i
		
		if (arrayRecurrence.size() > 0) {
			body.put("recurrence", arrayRecurrence);
		} // if
		
		
		// sequence is passed on as the input text, without conversion to a number.
		String sequence = ctx.getInput("sequence");
		
		if (!StringUtils.isEmpty(sequence)) {
			body.put("sequence", sequence);
		} // if
		
		
		String status = ctx.getInput("status");
		
		if (!StringUtils.isEmpty(status)) {
			body.put("status", status);
		} // if
		

		String summary = ctx.getInput("summary");
		
		if (!StringUtils.isEmpty(summary)) {
			body.put("summary", summary);
		} // if


		String transparency = ctx.getInput("transparency");
		
		if (!StringUtils.isEmpty(transparency)) {
			body.put("transparency", transparency);
		} // if

		
		String visibility = ctx.getInput("visibility");
		
		if (!StringUtils.isEmpty(visibility)) {
			body.put("visibility", visibility);
		} // if

		
		// The nested Hashtable and Vector structure is serialized by toJson into the request body.
		String requestbody = toJson(body);

		// HTTP callout
		String response = "";
		

		try {
			// The body is posted as application/json with the token and the full URL, including
			// the query string built above.
			response = sendRequest(httpPost, requestbody, accessToken, url, "application/json");
			
		} catch (OperationException e) {
			
			if (!StringUtils.isEmpty(response)) {
				throw new ConnectorRuntimeException(response);
			} // if
			
			// Failures from sendRequest are handed to the base class's handleError.
			handleError(e);
		} // try
		  
		
		// Parse JSON response
		json = new JsonReader(); 

		// json is an instance field. Building the DOM lets the code below move the XPath in and
		// out of nested nodes, and the cursor starts at the root object /json.
		json.setBuildDom(true);
		json.config("CacheContent=true");
		json.config("ReturnRawString=false");
		json.setInputData(response);   
		json.setXPath("/json");

		// getChildCount is evaluated again on each pass against the current XPath. Every branch
		// below must therefore return the cursor to /json before the next iteration, or the loop
		// would count the children of a nested node instead.
		for (int i = 0; i < json.getChildCount(); i++) {
			String name = json.getChildName(i);
			String value = json.getChildValue(i);

			if ( name.equals("creator") ||
					name.equals("organizer") ||
					name.equals("start") ||
					name.equals("end") ||
					name.equals("originalStartTime")) {
				// XPath positions start at 1 while child indexes start at 0, hence i+1. Each child
				// of the object becomes an output named by joining the parent and child keys, so
				// start with dateTime gives startdateTime.
				json.setXPath("/json/[" + (i+1) +"]");

				for (int j = 0; j < json.getChildCount(); j++) {
					String childName = json.getChildName(j);
					String childValue = json.getChildValue(j);

					ctx.setOutput(name + childName, childValue);
				} // j

				json.setXPath("..");
			} else if ( name.equals("recurrence")) {
				json.setXPath("/json/[" + (i+1) +"]");

				for (int j = 0; j < json.getChildCount(); j++) {
					String childValue = json.getChildValue(j);

					// Every array element is written under the same name recurrence#, whose
					// trailing # marks a repeatable output in describe.
					ctx.setOutput("recurrence#", childValue);
				} // j

				json.setXPath("..");				
			} else if ( name.equals("attendees")) {
				json.setXPath("/json/[" + (i+1) +"]");

				// j runs from 1 to the count because it is used as an XPath position. ./[j] steps
				// into the j-th attendee object relative to the array, and the inner .. returns to
				// the array so the next position resolves against it.
				for (int j = 1; j <= json.getChildCount(); j++) {
					json.setXPath("./[" + j +"]");

					for (int k = 0; k < json.getChildCount(); k++) {
						String childName = json.getChildName(k);
						String childValue = json.getChildValue(k);

						// Each attendee field becomes a repeatable output, such as attendeesemail#
						// or attendeesresponseStatus#, with one value written per attendee.
						ctx.setOutput(name + childName + "#", childValue);
					} // k				
					json.setXPath("..");
				} // j

				json.setXPath("..");				
			} else if ( name.equals("extendedProperties")) {
				json.setXPath("/json/[" + (i+1) +"]");

				// Each child here is a section such as private or shared. Its entries are written
				// as key and value outputs, so a private entry k with value v gives
				// extendedPropertiesprivatekey = k and extendedPropertiesprivatevalue = v.
				for (int j = 1; j <= json.getChildCount(); j++) {
					// child names are indexed from 0, XPath positions from 1
					String childName = json.getChildName(j - 1);
					json.setXPath("./[" + j +"]");

					for (int k = 0; k < json.getChildCount(); k++) {
						String grandchildName = json.getChildName(k);
						String grandchildValue = json.getChildValue(k);

						ctx.setOutput(name + childName + "key", grandchildName);
						ctx.setOutput(name + childName + "value", grandchildValue);
					} // k				
					json.setXPath("..");
				} // j

				json.setXPath("..");				
			} else if ( name.equals("gadget")) {
				json.setXPath("/json/[" + (i+1) +"]");

				for (int j = 0; j < json.getChildCount(); j++) {
					String childName = json.getChildName(j);
					String childValue = json.getChildValue(j);

					// preferences is an object, so its entries are written as key and value
					// outputs like the extended properties. Every other gadget field is a scalar
					// written as gadget plus its key, for example gadgettitle.
					if (childName.equals("preferences")) {
						// The preferences child is selected by name rather than by position, and
						// the .. below returns to the gadget object.
						json.setXPath("./preferences");

						for (int k = 0; k < json.getChildCount(); k++) {
							String grandchildName = json.getChildName(k);
							String grandchildValue = json.getChildValue(k);

							ctx.setOutput(name + childName + "key", grandchildName);
							ctx.setOutput(name + childName + "value", grandchildValue);
						} // k				
						json.setXPath("..");
					} else {
						ctx.setOutput(name + childName, childValue);
					} // if
				} // j

				json.setXPath("..");				
			} else if ( name.equals("reminders")) {
				json.setXPath("/json/[" + (i+1) +"]");

				for (int j = 0; j < json.getChildCount(); j++) {
					String childName = json.getChildName(j);
					String childValue = json.getChildValue(j);

					// overrides is an array of objects, so it takes two levels of descent: into
					// the array by name, then into each element by its 1-based position. Each
					// field yields a repeatable output such as remindersoverridesminutes#.
					if (childName.equals("overrides")) {
						json.setXPath("./overrides");

						for (int k = 1; k <= json.getChildCount(); k++) {
							json.setXPath("./[" + k +"]");

							for (int l = 0; l < json.getChildCount(); l++) {
								String grandchildName = json.getChildName(l);
								String grandchildValue = json.getChildValue(l);

								ctx.setOutput(name + childName + grandchildName + "#", grandchildValue);
							} // l				
							json.setXPath("..");
						} // k

						// Climbing back from the overrides array to the reminders object keeps the
						// j loop counting reminder fields.
						json.setXPath("..");
					} else {
						// Scalar reminder fields are written as reminders plus the key, so
						// useDefault gives remindersuseDefault.
						ctx.setOutput(name + childName, childValue);
					} // if
				} // j

				// Climbing from the reminders object returns the cursor to /json for the outer
				// loop.
				json.setXPath("..");				
			} else {
				// Any other top-level key is written directly under its own name with its value,
				// for example id, etag or summary.
				ctx.setOutput(name, value);
			} // if
		} // for

		
		// Set result message
		
		ctx.pushItem( "Insert event " + ctx.getOutputs().get("id"), null);
	} // insert


	/**
	 * Returns the operation's metadata: a description plus the shared base, connection, auth,
	 * token, account, cache and proxy sections, followed by every input and output. Names ending
	 * in "#" can repeat. Apostrophes are written as &apos; because the descriptions sit inside
	 * single-quoted attributes.
	 */
	public String describe() {

		// The metadata is built as one string of rsb:info markup, and the opening tag carries the
		// operation description.
		StringBuffer d = new StringBuffer();

		d.append("<rsb:info desc='Creates an event.'>");

		// The shared sections are placed after the opening tag and before this operation's own
		// input entries.
		d.append(commonInfo);
		d.append(authInfo);
		d.append(accountInfo);
		
		d.append(tokenInfo);
		
		d.append(proxyInfo);
		
		d.append(sslInfo);

		d.append(logfileInfo);
		
		// Inputs
		d.append("<input name=calendarid                      desc='Calendar identifier of the source calendar where the event currently is on.' required=true />");
		// Names ending in # match the lists that execute reads with getInputCount and getInputAt,
		// and the others are read once with getInput. Only calendarid is marked required, because
		// it is the one input execute rejects on its own when empty.
		d.append("<input name=sendnotifications               desc='Whether to send notifications about the change of the event&apos;s organizer. The default is False.' />");
		// attendeesemail# sets how many attendee entries execute builds, and the other attendee
		// lists are matched to it by position.
		d.append("<input name=attendeesemail#                 desc='The attendee&apos;s email address, if available. This field must be present when adding an attendee.'/>");
		d.append("<input name=attendeesadditionalguests#      desc='Number of additional guests.'/>");
		d.append("<input name=attendeescomment#               desc='The attendee&apos;s response comment.'/>");
		d.append("<input name=attendeesdisplayname#           desc='The attendee&apos;s name, if available.'/>");
		d.append("<input name=attendeesoptional#              desc='Whether this is an optional attendee.' />");
		d.append("<input name=attendeesresponsestatus#        desc='The attendee&apos;s response status.' values='needsAction,declined,tentative,accepted'/>");
		// Neither end input is marked required, because execute demands one of enddate and
		// enddatetime rather than a particular one. The start inputs follow the same rule.
		d.append("<input name=enddate                         desc='The date, in the format \"yyyy-mm-dd\", if this is an all-day event.'/>");
		d.append("<input name=enddatetime                     desc='The time, as a combined date-time value (formatted according to RFC 3339). A time zone offset is required unless a time zone is explicitly specified in &apos;timeZone&apos;.'/>");
		d.append("<input name=endtimezone                     desc='The name of the time zone in which the time is specified (e.g. \"Europe/Zurich\"). Optional. The default is the time zone of the calendar.'/>");
		d.append("<input name=startdate                       desc='The date, in the format \"yyyy-mm-dd\", if this is an all-day event.'/>");
		d.append("<input name=startdatetime                   desc='The time, as a combined date-time value (formatted according to RFC 3339). A time zone offset is required unless a time zone is explicitly specified in &apos;timeZone&apos;.'/>");
		d.append("<input name=starttimezone                   desc='The name of the time zone in which the time is specified (e.g. \"Europe/Zurich\"). Optional. The default is the time zone of the calendar.'/>");
		d.append("<input name=remindersusedefault             desc='Whether the default reminders of the calendar apply to the event.' />");
		// The values lists document the accepted values. execute copies these inputs into the body
		// without checking them against the list.
		d.append("<input name=remindersoverridesmethod#       desc='The method used by this reminder.' values='email,sms,popup'/>");
		d.append("<input name=remindersoverridesminutes#      desc='Number of minutes before the start of the event when the reminder should trigger.'/>");
		d.append("<input name=anyonecanaddself                desc='Whether anyone can invite themselves to the event. The default is False.' />");
		d.append("<input name=colorid                         desc='The color of the event. This is an ID referring to an entry in the \"event\" section of the colors definition (see the \"colors\" endpoint).'/>");
		d.append("<input name=description                     desc='Description of the event.'/>");
		// Each key and value input pair forms one entry, which execute nests under private or
		// shared.
		d.append("<input name=extendedpropertiesprivatekey    desc='Properties that are private to the copy of the event that appears on this calendar.'/>");
		d.append("<input name=extendedpropertiesprivatevalue  desc='Properties that are private to the copy of the event that appears on this calendar.'/>");
		d.append("<input name=extendedpropertiessharedkey     desc='Properties that are shared between copies of the event on other attendees&apos; calendars.'/>");
		d.append("<input name=extendedpropertiessharedvalue   desc='Properties that are shared between copies of the event on other attendees&apos; calendars.'/>");
		d.append("<input name=gadgettype                      desc='The gadget&apos;s type.'/>");
		d.append("<input name=gadgettitle                     desc='The gadget&apos;s title.'/>");
		d.append("<input name=gadgetlink                      desc='The gadget&apos;s URL.'/>");
		d.append("<input name=gadgeticonlink                  desc='The gadget&apos;s icon URL.'/>");
		d.append("<input name=gadgetwidth                     desc='The gadget&apos;s width in pixels.'/>");
		d.append("<input name=gadgetheight                    desc='The gadget&apos;s height in pixels.'/>");
		d.append("<input name=gadgetdisplay                   desc='The gadget&apos;s display mode.'/>");
		// The preferences key and value form a single pair, which execute nests under the gadget's
		// preferences object.
		d.append("<input name=gadgetpreferenceskey            desc='Preferences key.'/>");
		d.append("<input name=gadgetpreferencesvalue          desc='Preferences value.'/>");
		d.append("<input name=guestscaninviteothers           desc='Whether attendees other than the organizer can invite others to the event. The default is False.' />");
		d.append("<input name=guestscanseeotherguests         desc='Whether attendees other than the organizer can see who the event&apos;s attendees are. The default is False.' />");
		d.append("<input name=location                        desc='Geographic location of the event as free-form text.'/>");
		d.append("<input name=originalstarttimedate           desc='The date, in the format \"yyyy-mm-dd\", if this is an all-day event.'/>");
		d.append("<input name=originalstarttimedatetime       desc='The time, as a combined date-time value (formatted according to RFC 3339). A time zone offset is required unless a time zone is explicitly specified in &apos;timeZone&apos;.'/>");
		d.append("<input name=originalstarttimetimezone       desc='The name of the time zone in which the time is specified (e.g. \"Europe/Zurich\"). Optional. The default is the time zone of the calendar.'/>");
		// Each recurrence# value becomes one element of the recurrence list, in the order given.
		d.append("<input name=recurrence#                     desc='List of RRULE, EXRULE, RDATE and EXDATE lines for a recurring event. This field is omitted for single events or instances of recurring events.'/>");
		d.append("<input name=sequence                        desc='Sequence number as per iCalendar.'/>");
		d.append("<input name=status                          desc='Status of the event.' values='confirmed,tentative,cancelled'/>");
		d.append("<input name=summary                         desc='Title of the event.'/>");
		d.append("<input name=transparency                    desc='Whether the event blocks time on the calendar.' values='opaque,transparent'/>");
		d.append("<input name=visibility                      desc='Visibility of the event.' values='default,public,private,confidential'/>");


		// Outputs
		d.append("<output name=kind                           desc='Type of the resource (\"calendar#event\").'/>");
		// Outputs follow. Names ending in # correspond to values that execute writes once per
		// array element, such as attendees, reminder overrides and recurrence lines.
		d.append("<output name=etag                           desc='ETag of the resource.'/>");
		d.append("<output name=id                             desc='Identifier of the event.'/>");
		d.append("<output name=status                         desc='Status of the event.'/>");
		d.append("<output name=htmllink                       desc='An absolute link to this event in the Google Calendar Web UI.'/>");
		d.append("<output name=created                        desc='Creation time of the event (as a RFC 3339 timestamp).'/>");
		d.append("<output name=updated                        desc='Last modification time of the event (as a RFC 3339 timestamp).'/>");
		d.append("<output name=summary                        desc='Title of the event.'/>");
		d.append("<output name=description                    desc='Description of the event.'/>");
		d.append("<output name=location                       desc='Geographic location of the event as free-form text.'/>");
		d.append("<output name=colorid                        desc='The color of the event. This is an ID referring to an entry in the \"event\" section of the colors definition (see the \"colors\" endpoint).'/>");
		// Creator and organizer outputs come from nested objects that execute flattens by joining
		// the parent and child keys.
		d.append("<output name=creatoremail                   desc='The creator&apos;s email address, if available.'/>");
		d.append("<output name=creatordisplayname             desc='The creator&apos;s name, if available.'/>");
		d.append("<output name=organizeremail                 desc='The organizer&apos;s email address, if available.'/>");
		d.append("<output name=organizerdisplayname           desc='The organizer&apos;s name, if available.'/>");
		d.append("<output name=startdate                      desc='The date, in the format \"yyyy-mm-dd\", if this is an all-day event.'/>");
		d.append("<output name=startdatetime                  desc='The time, as a combined date-time value (formatted according to RFC 3339). A time zone offset is required unless a time zone is explicitly specified in &apos;timeZone&apos;.'/>");
		d.append("<output name=starttimezone                  desc='The name of the time zone in which the time is specified (e.g. \"Europe/Zurich\"). Optional. The default is the time zone of the calendar.'/>");
		d.append("<output name=enddate                        desc='The date, in the format \"yyyy-mm-dd\", if this is an all-day event.'/>");
		d.append("<output name=enddatetime                    desc='The time, as a combined date-time value (formatted according to RFC 3339). A time zone offset is required unless a time zone is explicitly specified in &apos;timeZone&apos;.'/>");
		d.append("<output name=endtimezone                    desc='The name of the time zone in which the time is specified (e.g. \"Europe/Zurich\"). Optional. The default is the time zone of the calendar.'/>");
		d.append("<output name=recurrence#                    desc='List of RRULE, EXRULE, RDATE and EXDATE lines for a recurring event. This field is omitted for single events or instances of recurring events.'/>");
		d.append("<output name=recurringeventid               desc='For an instance of a recurring event, this is the event ID of the recurring event itself. Immutable.'/>");
		d.append("<output name=originalstarttimedate          desc='The date, in the format \"yyyy-mm-dd\", if this is an all-day event.'/>");
		d.append("<output name=originalstarttimedatetime      desc='The time, as a combined date-time value (formatted according to RFC 3339). A time zone offset is required unless a time zone is explicitly specified in &apos;timeZone&apos;.'/>");
		d.append("<output name=originalstarttimetimezone      desc='The name of the time zone in which the time is specified (e.g. \"Europe/Zurich\"). Optional. The default is the time zone of the calendar.'/>");
		d.append("<output name=transparency                   desc='Whether the event blocks time on the calendar.'/>");
		d.append("<output name=visibility                     desc='Visibility of the event.'/>");
		d.append("<output name=icaluid                        desc='Event ID in the iCalendar format.'/>");
		d.append("<output name=sequence                       desc='Sequence number as per iCalendar.'/>");
		// Attendee outputs repeat once per attendee object in the reply.
		d.append("<output name=attendeesemail#                desc='The attendee&apos;s email address, if available. This field must be present when adding an attendee.'/>");
		d.append("<output name=attendeesdisplayname#          desc='The attendee&apos;s name, if available.'/>");
		d.append("<output name=attendeesorganizer#            desc='Whether the attendee is the organizer of the event.'/>");
		d.append("<output name=attendeesself#                 desc='Whether this entry represents the calendar on which this copy of the event appears.'/>");
		d.append("<output name=attendeesresource#             desc='Whether the attendee is a resource.'/>");
		d.append("<output name=attendeesoptional#             desc='Whether this is an optional attendee.'/>");
		d.append("<output name=attendeesresponsestatus#       desc='The attendee&apos;s response status.'/>");
		d.append("<output name=attendeescomment#              desc='The attendee&apos;s response comment.'/>");
		d.append("<output name=attendeesadditionalguests#     desc='Number of additional guests.'/>");
		d.append("<output name=attendeesomitted               desc='Whether attendees have been omitted from the event&apos;s representation. When retrieving an event, this is due to a restriction specified by the &apos;maxAttendee&apos; query parameter. When updating an event, this can be used to only update the participant&apos;s response. '/>");
		// Extended property outputs come from the key and value pairs that execute writes for each
		// entry in the private and shared sections.
		d.append("<output name=extendedpropertiesprivatekey   desc='Properties that are private to the copy of the event that appears on this calendar.'/>");
		d.append("<output name=extendedpropertiesprivatevalue desc='Properties that are private to the copy of the event that appears on this calendar.'/>");
		d.append("<output name=extendedpropertiessharedkey    desc='Properties that are shared between copies of the event on other attendees&apos; calendars.'/>");
		d.append("<output name=extendedpropertiessharedvalue  desc='Properties that are shared between copies of the event on other attendees&apos; calendars.'/>");
		d.append("<output name=gadgettype                     desc='The gadget&apos;s type.'/>");
		d.append("<output name=gadgettitle                    desc='The gadget&apos;s title.'/>");
		d.append("<output name=gadgetlink                     desc='The gadget&apos;s URL.'/>");
		d.append("<output name=gadgeticonlink                 desc='The gadget&apos;s icon URL.'/>");
		d.append("<output name=gadgetwidth                    desc='The gadget&apos;s width in pixels.'/>");
		d.append("<output name=gadgetheight                   desc='The gadget&apos;s height in pixels.'/>");
		d.append("<output name=gadgetdisplay                  desc='The gadget&apos;s display mode.'/>");
		// Gadget preferences outputs are written as key and value pairs from the reply's
		// preferences object.
		d.append("<output name=gadgetpreferenceskey           desc='Preferences.'/>");
		d.append("<output name=gadgetpreferencesvalue         desc='Preferences.'/>");
		d.append("<output name=anyonecanaddself               desc='Whether anyone can invite themselves to the event.'/>");
		d.append("<output name=guestscaninviteothers          desc='Whether attendees other than the organizer can invite others to the event.'/>");
		d.append("<output name=guestscanseeotherguests        desc='Whether attendees other than the organizer can see who the event&apos;s attendees are.'/>");
		d.append("<output name=privatecopy                    desc='Whether this is a private event copy where changes are not shared with other copies on other calendars.'/>");
		d.append("<output name=remindersusedefault            desc='Whether the default reminders of the calendar apply to the event.'/>");
		// Reminder override outputs repeat once per element of the reply's overrides array.
		d.append("<output name=remindersoverridesmethod#      desc='The method used by this reminder.'/>");
		d.append("<output name=remindersoverridesminutes#     desc='Number of minutes before the start of the event when the reminder should trigger.'/>");
		
		// The closing tag comes after every input and output entry, so that all of them sit inside
		// rsb:info.
		d.append("</rsb:info>");

		return d.toString();
	}      	
}
