/*
 * Updates one calendar event through a PATCH request and turns the event returned by the server
 * into operation outputs. execute checks the calendar and event identifiers and builds the URL
 * from encoded path segments and a query string. It then folds the flat and '#'-repeated inputs
 * into a tree of Hashtables and Vectors, which toJson serializes as the body. After the send, a
 * JsonReader walks the response. Each branch moves the reader's shared XPath cursor down into a
 * child and back up with '..', so every outer iteration starts at /json again. describe returns an
 * XML descriptor of the same inputs and outputs.
 */
package LorveTia;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Declares no fields of its own. context, reader, calendarsUrl, calendarScope, httpPatch and the
 * *Info descriptor fragments are used here without being declared in this class, so they come from
 * BaseOperation or Operation.
 */
public class UpdateEventCommand extends BaseOperation implements Operation {

	/**
	 * Updates an event.
	 */
	public void execute(ExecutionContext context) throws OperationException {
		
		// Declare variables
		String headerOAuth 		= "";	
		String url				= "";	
        String response         = "";
		String calendar			= "";
		String event			= "";
		String bodyRequest 		= "";
		// bodyTemp is the root object of the request body. bodyArray is the array builder reused
		// for attendees, reminder overrides and recurrence. It is replaced with a new Vector
		// before each use rather than cleared, because the previous Vector is already stored
		// inside bodyTemp, and clearing it would also empty that array in the body.
		Hashtable bodyTemp		= new Hashtable();
		Vector bodyArray		= new Vector();


		// Keep context
		this.context = context;

		// Logs
		if (StringUtils.isLogEnabled()) {
			StringUtils.logInputs(context,(String[])null);
		}
		
		// Get identifiers
		calendar = context.getInput("calendarid");
		// Both identifiers are read once and used in several places: as encoded path segments, as
		// query parameters, and, for the event, as the body's id and in the success message.
		event    = context.getInput("id");
		
		// Both identifiers are part of the path, so neither may be empty.
		if (StringUtils.isEmpty(calendar) || StringUtils.isEmpty(event))
		{
			// Validation runs before getAuthorization, so a missing identifier fails before any
			// authorization is requested or any URL is built.
			throw ErrorMessages.createException("EventUpdateException","The Id and CalendarId must be specified.");
		}

		// Get Auth 
		headerOAuth = getAuthorization(context, calendarScope);
		
		// Build url
		url	= calendarsUrl + "/" + StringUtils.urlEncode(calendar) + "/events/" + StringUtils.urlEncode(event);
		
		
		// Reset
		bodyRequest = "";
		

		// Initialize parameters
		Hashtable queryParams = new Hashtable();
			
			
		// Fixed
		queryParams.put("calendarId",calendar);
        // The query string always carries calendarId and eventId, which repeat the identifiers
        // already placed in the path.
        queryParams.put("eventId",event);
		
		
		// Get conditional parameter
		String sendnotifications = context.getInput("sendnotifications");
							
		if (!StringUtils.isEmpty(sendnotifications))
		{ 
			// sendNotifications is added only when the input is non-empty. The input goes through
			// toBoolean with false as the second argument, and the text from booleanToString is
			// lowercased, so the raw input is never copied into the URL.
			queryParams.put("sendNotifications",StringUtils.booleanToString(StringUtils.toBoolean(sendnotifications, false)).toLowerCase());
		}
		

			
		// Add all parameters to the URL
		StringBuffer sb = new StringBuffer();
		// Hashtable key order is unspecified, so the order of the query parameters may vary from
		// one run to the next. Values are URL-encoded at this step.
		Enumeration enumKeys = queryParams.keys();
			
		while(enumKeys.hasMoreElements())
		{
			String key = (String)enumKeys.nextElement();
			String val = (String)queryParams.get(key);
				
			// The first pair opens the query with '?' and each later pair joins with '&'. With
			// three parameters, for example, the suffix has one '?' and two '&', in whatever order
			// the enumeration yields.
			if (sb.length() == 0)
			{
				sb.append("?");
			}
			else
			{
				sb.append("&");
			}
				
			// Keys are appended without encoding. All keys put above are fixed ASCII names.
			sb.append(key).append("=").append(StringUtils.urlEncode(val));
		}

		// concat the parameters
		url = url + sb.toString();
		
		
		// Create individual event JSON
		// Reset
		bodyTemp	= new Hashtable();
		
		// Event Id
		bodyTemp.put("id",event);

				
		// attendees
		String attendeesemail					    = "";
		String attendeesadditionalguests			= "";
		String attendeescomment						= "";
		String attendeesdisplayname				    = "";
		String attendeesoptional					= "";
		String attendeesresponsestatus				= "";
		
		
		// Reset
		bodyArray	= new Vector();
		
		// Add attendees rows
		int attendeesRows = context.getInputCount("attendeesemail");
		
		// The number of attendee rows comes from the attendeesemail count alone. The other
		// attendee inputs are read at the same index i, so index 0 of every attendee list
		// describes the first attendee.
		for (int i=0; i<attendeesRows; i++)
		{
			attendeesemail					    = context.getInputAt("attendeesemail",i);
			attendeesadditionalguests			= context.getInputAt("attendeesadditionalguests",i);
			attendeescomment					= context.getInputAt("attendeescomment",i);
			attendeesdisplayname				= context.getInputAt("attendeesdisplayname",i);
			attendeesoptional					= context.getInputAt("attendeesoptional",i);
			attendeesresponsestatus				= context.getInputAt("attendeesresponsestatus",i);

		
			// A new Hashtable per row keeps each attendee a separate JSON object. Fields are put
			// only when non-empty, but the row is added unconditionally, so a row whose inputs are
			// all empty still adds an empty object to the array.
			Hashtable attendee = new Hashtable();

			if (!StringUtils.isEmpty(attendeesemail))
				attendee.put("email",attendeesemail);
		
			// Optional parameters
		
			// additional guests
			if (!StringUtils.isEmpty(attendeesadditionalguests))
				attendee.put("additionalGuests",attendeesadditionalguests);
		
			// comment
			if (!StringUtils.isEmpty(attendeescomment))
				attendee.put("comment",attendeescomment);
		
			// display name
			if (!StringUtils.isEmpty(attendeesdisplayname))
				attendee.put("displayName",attendeesdisplayname);
		
			// Boolean
			if (!StringUtils.isEmpty(attendeesoptional))
			{ 
				// optional passes true as toBoolean's second argument, unlike the false used for
				// sendNotifications, anyoneCanAddSelf and the two guests flags.
				attendee.put("optional",StringUtils.booleanToString(StringUtils.toBoolean(attendeesoptional, true)).toLowerCase());
			}
		
			// Response enum
			if (!StringUtils.isEmpty(attendeesresponsestatus))
				attendee.put("responseStatus",attendeesresponsestatus);
		
			// Add rows
			bodyArray.add(attendee);
		}
		
		// The attendees key is written only when at least one row exists. With no attendeesemail
		// inputs, the body leaves attendees out instead of sending an empty list.
		if(bodyArray.size() > 0)
			bodyTemp.put("attendees",bodyArray);

				
		// end
		String enddate						= "";
		String enddatetime					= "";
		String endtimezone					= "";
			
		enddate					= context.getInput("enddate");
		enddatetime				= context.getInput("enddatetime");
		endtimezone				= context.getInput("endtimezone");
		
		// start, end and originalStartTime share one shape. Each of date, dateTime and timeZone is
		// copied only when given, and the object joins the body only if it received at least one
		// key. For example, setting only enddatetime gives end = {dateTime: ...}, and leaving all
		// three empty omits end.
		Hashtable end = new Hashtable();
			
		if (!StringUtils.isEmpty(enddate))
			end.put("date",enddate);
		if (!StringUtils.isEmpty(enddatetime))
			end.put("dateTime",enddatetime);
		if (!StringUtils.isEmpty(endtimezone))
			end.put("timeZone",endtimezone);
			
		if(end.size() > 0)
			bodyTemp.put("end",end);
	
			
		// start
		String startdate						= "";
		String startdatetime					= "";
		String starttimezone					= "";
				
		startdate					= context.getInput("startdate");
		startdatetime				= context.getInput("startdatetime");
		starttimezone				= context.getInput("starttimezone");
			
		Hashtable start = new Hashtable();
		
		if (!StringUtils.isEmpty(startdate))
			start.put("date",startdate);
		if (!StringUtils.isEmpty(startdatetime))
			start.put("dateTime",startdatetime);
		if (!StringUtils.isEmpty(starttimezone))
			start.put("timeZone",starttimezone);
				
		// The same presence rule as end: an empty start object is never sent.
		if(start.size() > 0)
			bodyTemp.put("start",start);
			
		
		// reminders
		String remindersusedefault				= "";
		String remindersoverridesmethod			= "";
		String remindersoverridesminutes		= "";
			
		
		// Reset
		bodyArray	= new Vector();
		// reminders collects the useDefault flag and the overrides array. It reaches the body only
		// if at least one of them was set.
		Hashtable reminders = new Hashtable();
		
		remindersusedefault = context.getInput("remindersusedefault");
		
		if (!StringUtils.isEmpty(remindersusedefault))
		{ 
			// useDefault passes true as toBoolean's second argument, like attendee optional, and
			// stores the lowercased text.
			reminders.put("useDefault",StringUtils.booleanToString(StringUtils.toBoolean(remindersusedefault, true)).toLowerCase());
		}
		
		
		// Add remindersoverrides rows
		int overridesRows = context.getInputCount("remindersoverridesmethod");
		
		// Override rows are counted from remindersoverridesmethod, and minutes is read at the same
		// index. Each row becomes an object holding only its non-empty fields, or {} when both are
		// empty.
		for (int i=0; i<overridesRows; i++)
		{
			// method
			remindersoverridesmethod = context.getInputAt("remindersoverridesmethod",i);

			// minutes
			remindersoverridesminutes = context.getInputAt("remindersoverridesminutes",i);
		
			Hashtable overrides = new Hashtable();
			
			if (!StringUtils.isEmpty(remindersoverridesmethod))
				overrides.put("method",remindersoverridesmethod);
			if (!StringUtils.isEmpty(remindersoverridesminutes))
				overrides.put("minutes",remindersoverridesminutes);
			
			// Add overrides to JSON
			bodyArray.add(overrides);
		}
			
		if(bodyArray.size() > 0)
			reminders.put("overrides",bodyArray);
	
		// For example, an empty remindersusedefault with one override row gives reminders =
		// {overrides: [{method, minutes}]}. With neither input set, the body has no reminders key.
		if(reminders.size() > 0)
			bodyTemp.put("reminders",reminders);
			
		// Parent parameters
		String anyonecanaddself						= "";
		String colorid								= "";
		String description							= "";
			
		anyonecanaddself				= context.getInput("anyonecanaddself");
		colorid							= context.getInput("colorid");
		description						= context.getInput("description");
			
		// These event-level flags and texts go directly onto the root object, each only when
		// non-empty. The boolean uses false as toBoolean's second argument and is stored as
		// lowercased text.
		if (!StringUtils.isEmpty(anyonecanaddself))
			bodyTemp.put("anyoneCanAddSelf",StringUtils.booleanToString(StringUtils.toBoolean(anyonecanaddself, false)).toLowerCase());
		if (!StringUtils.isEmpty(colorid))
			bodyTemp.put("colorId",colorid);
		if (!StringUtils.isEmpty(description))
			bodyTemp.put("description",description);
			
		
		// extended properties
		Hashtable extendedproperties = new Hashtable();
			
		String extendedpropertiesprivatekey			= "";
		String extendedpropertiesprivatevalue		= "";
		String extendedpropertiessharedkey			= "";
		String extendedpropertiessharedvalue		= "";
			
		// Temps
		Hashtable temp;
			
		// At most one private and one shared property can be sent per call, because each section
		// takes a single key input and a single value input.
		extendedpropertiesprivatekey				= context.getInput("extendedpropertiesprivatekey");
		extendedpropertiesprivatevalue				= context.getInput("extendedpropertiesprivatevalue");
		extendedpropertiessharedkey					= context.getInput("extendedpropertiessharedkey");
		extendedpropertiessharedvalue				= context.getInput("extendedpropertiessharedvalue");
			
		if (!StringUtils.isEmpty(extendedpropertiesprivatekey))
		{
			temp = new Hashtable();
			// A section is built only when its key is non-empty. Its value goes through
			// valueOrDefault with "" as the second argument, since a Hashtable rejects null values
			// with a NullPointerException.
			temp.put(extendedpropertiesprivatekey,StringUtils.valueOrDefault(extendedpropertiesprivatevalue,""));
			extendedproperties.put("private",temp);
		}
			
		if (!StringUtils.isEmpty(extendedpropertiessharedkey))
		{
			temp = new Hashtable();
			temp.put(extendedpropertiessharedkey,StringUtils.valueOrDefault(extendedpropertiessharedvalue,""));
			extendedproperties.put("shared",temp);
		}

		// extendedProperties appears only if at least one section was built. For example, setting
		// only the private key gives {private: {key: value}}.
		if(extendedproperties.size() > 0)
			bodyTemp.put("extendedProperties",extendedproperties);
		
			
		// gadget
		String gadgettype								= "";
		String gadgettitle								= "";
		String gadgetlink								= "";
		String gadgeticonlink							= "";
		String gadgetwidth								= "";
		String gadgetheight								= "";
		String gadgetdisplay							= "";
			
			
		// gadget collects seven scalar fields plus a one-entry preferences map. width and height
		// are stored as the input strings, without conversion to numbers.
		Hashtable gadget = new Hashtable();
		
		String preferenceskey							= "";
		String preferencesvalue							= "";
		
		gadgettype					= context.getInput("gadgettype");
		gadgettitle					= context.getInput("gadgettitle");
		gadgetlink					= context.getInput("gadgetlink");
		gadgeticonlink				= context.getInput("gadgeticonlink");
		gadgetwidth					= context.getInput("gadgetwidth");
		gadgetheight				= context.getInput("gadgetheight");
		gadgetdisplay				= context.getInput("gadgetdisplay");
		
		
		preferenceskey				= context.getInput("gadgetpreferenceskey");
		preferencesvalue			= context.getInput("gadgetpreferencesvalue");
			
		// gadget keys
		if (!StringUtils.isEmpty(gadgettype))
			gadget.put("type",gadgettype);
		if (!StringUtils.isEmpty(gadgettitle))
			gadget.put("title",gadgettitle);
		if (!StringUtils.isEmpty(gadgetlink))
			gadget.put("link",gadgetlink);
		if (!StringUtils.isEmpty(gadgeticonlink))
			gadget.put("iconLink",gadgeticonlink);
		if (!StringUtils.isEmpty(gadgetwidth))
			gadget.put("width",gadgetwidth);
		if (!StringUtils.isEmpty(gadgetheight))
			gadget.put("height",gadgetheight);
		if (!StringUtils.isEmpty(gadgetdisplay))
			gadget.put("display",gadgetdisplay);
		
		// preferences holds a single key/value pair and is sent only when the key is non-empty. A
		// value given without a key is dropped.
		if (!StringUtils.isEmpty(preferenceskey))
		{
			temp = new Hashtable();
			temp.put(preferenceskey,StringUtils.valueOrDefault(preferencesvalue,""));
			gadget.put("preferences",temp);
		}

		// Like the other nested objects, gadget is left out of the body when none of its inputs
		// were set.
		if(gadget.size() > 0)
			bodyTemp.put("gadget",gadget);
			
			
		// Parent parameters
		String guestscaninviteothers				= "";
		String guestscanseeotherguests				= "";
		String location								= "";
			
		guestscaninviteothers			= context.getInput("guestscaninviteothers");
		guestscanseeotherguests			= context.getInput("guestscanseeotherguests");
		location						= context.getInput("location");
			
		// Both guests flags follow the same boolean handling as anyoneCanAddSelf, with false as
		// toBoolean's second argument.
		if (!StringUtils.isEmpty(guestscaninviteothers))
			bodyTemp.put("guestsCanInviteOthers",StringUtils.booleanToString(StringUtils.toBoolean(guestscaninviteothers, false)).toLowerCase());
		if (!StringUtils.isEmpty(guestscanseeotherguests))
			bodyTemp.put("guestsCanSeeOtherGuests",StringUtils.booleanToString(StringUtils.toBoolean(guestscanseeotherguests, false)).toLowerCase());
		if (!StringUtils.isEmpty(location))
			bodyTemp.put("location",location);

	
		// originalstarttime
		String originalstarttimedate					= "";
		String originalstarttimedatetime				= "";
		String originalstarttimetimezone				= "";

			
		originalstarttimedate					= context.getInput("originalstarttimedate");
		originalstarttimedatetime				= context.getInput("originalstarttimedatetime");
		originalstarttimetimezone				= context.getInput("originalstarttimetimezone");
			
		Hashtable originalstarttime = new Hashtable();
		
		if (!StringUtils.isEmpty(originalstarttimedate))
			originalstarttime.put("date",originalstarttimedate);
		if (!StringUtils.isEmpty(originalstarttimedatetime))
			originalstarttime.put("dateTime",originalstarttimedatetime);
		if (!StringUtils.isEmpty(originalstarttimetimezone))
			originalstarttime.put("timeZone",originalstarttimetimezone);
				
			
		// originalStartTime follows the start/end rule: it is added only with at least one of its
		// three keys.
		if(originalstarttime.size() > 0)
			bodyTemp.put("originalStartTime",originalstarttime);
		
		
		// recurrence
		// Reset
		bodyArray	= new Vector();
		
		// Add recurrence rows
		int recurrenceRows = context.getInputCount("recurrence");
		
		// Each recurrence row is added exactly as read, with no emptiness check, so every counted
		// row becomes one array entry. For example, two recurrence inputs give a two-element
		// recurrence array.
		for (int i=0; i<recurrenceRows; i++)
		{
			bodyArray.add(context.getInputAt("recurrence",i));
		}
		
		if(bodyArray.size() > 0)
			bodyTemp.put("recurrence",bodyArray);
		
		
		// Parent parameters
		String sequence								= "";
		String status								= "";
		String summary								= "";
		String transparency							= "";
		String visibility							= "";

		
		
		sequence						= context.getInput("sequence");
		status							= context.getInput("status");
		summary							= context.getInput("summary");
		transparency					= context.getInput("transparency");
		visibility						= context.getInput("visibility");

		// These values are copied as given. sequence stays a string, and status, transparency and
		// visibility are not checked against the value lists in describe.
		if (!StringUtils.isEmpty(sequence))
			bodyTemp.put("sequence",sequence);
		if (!StringUtils.isEmpty(status))
			bodyTemp.put("status",status);
		if (!StringUtils.isEmpty(summary))
			bodyTemp.put("summary",summary);
		if (!StringUtils.isEmpty(transparency))
			bodyTemp.put("transparency",transparency);
		if (!StringUtils.isEmpty(visibility))
			bodyTemp.put("visibility",visibility);
			
			
		// Create JSON body
		bodyRequest = toJson(bodyTemp);
		
		
		// The serialized body goes out with the PATCH method and a JSON content type. An
		// OperationException from the send becomes a ConnectorRuntimeException carrying response
		// when response is non-empty, and otherwise goes to handleError.
		try
		{
			// Send request
			response = sendRequest(httpPatch, bodyRequest, headerOAuth, url, "application/json");
		}
		catch(OperationException e)
		{
			// Check error
			if (!StringUtils.isEmpty(response))
			{
				throw new ConnectorRuntimeException(response);
			}
			else
			{
				// something else wrong
				handleError(e);
			}
		}


     	// Load JSON
		reader = new JsonReader();
    	// A new reader is created on every call, so no cursor position left by an earlier execute
    	// carries over into this parse.
    	reader.setBuildDom(true);
		
		// Reader options
		reader.config("CacheContent=true");
		reader.config("ReturnRawString=false");

		// Process message
		reader.setInputData(response);
		// All navigation below starts from /json, the response root. Children are addressed by
		// position, and XPath indexes start at 1, which is why child i of a 0-based loop is
		// written as [i+1].
		reader.setXPath("/json");

		
		// All lines
		for (int i=0; i < reader.getChildCount(); i++)
		{
			// Get element
			String target = reader.getChildName(i);
			// For scalar members, this is the text passed to setOutput(target, value). The object
			// and array branches either ignore it or reassign value before use.
			String value = reader.getChildValue(i);
			
			// creator, organizer, start, end and originalStartTime are single-level objects, so
			// they share the generic branch at the end. That branch flattens each member into
			// target plus member name, such as organizeremail or startdateTime.
			if(!target.equals("creator") && !target.equals("organizer") && !target.equals("start") && !target.equals("end") && !target.equals("originalStartTime"))
			{
				if (target.equals("recurrence"))
				{
					// Descends into the recurrence array. Each element becomes another recurrence#
					// row.
					reader.setXPath("/json" + "/[" + (i+1) + "]");
				
					// All lines
					for (int j=0; j < reader.getChildCount(); j++)
					{
						context.setOutput("recurrence#",reader.getChildValue(j));
					}

					// Returning to /json is required because the outer loop re-reads getChildCount
					// and getChildName on every iteration. Without this step they would read the
					// array's children instead of the root's.
					reader.setXPath("..");				
				}
				else
				{
					if (target.equals("attendees"))
					{		
						// Attendees are walked two levels deep: [i+1] selects the attendees array,
						// then ./[j+1] selects each attendee object.
						reader.setXPath("/json" + "/[" + (i+1) + "]");
					
						// All lines
						for (int j=0; j < reader.getChildCount(); j++)
						{
							// The relative path starts from the array, and the '..' after the
							// inner loop returns there, so j keeps indexing attendees rather than
							// members of the last attendee.
							reader.setXPath("." + "/[" + (j+1) + "]");
							
							for (int l=0; l < reader.getChildCount(); l++)
							{
								String name = reader.getChildName(l);
								value = reader.getChildValue(l);
								
								// Every member becomes a repeated output named attendees plus the
								// member name plus '#'. For example, an attendee with email and
								// responseStatus adds one attendeesemail# row and one
								// attendeesresponseStatus# row.
								context.setOutput(target + name+"#",value);
							}
							reader.setXPath("..");
						}
						
						// Climbs from the attendees array back to /json before the next outer
						// iteration.
						reader.setXPath("..");	
					}
					else
					{
						if (target.equals("extendedProperties"))
						{
							reader.setXPath("/json" + "/[" + (i+1) + "]");
												
							// All lines
							for (int j=0; j < reader.getChildCount(); j++)
							{
								String section = reader.getChildName(j);
								
								// Each section, such as private or shared, is an object entered by
								// position. Its members are emitted as key/value pairs, and the
								// '..' below returns the cursor to extendedProperties.
								reader.setXPath("." + "/[" + (j+1) + "]");
								
								for (int l=0; l < reader.getChildCount(); l++)
								{
									String name = reader.getChildName(l);
									value = reader.getChildValue(l);
									
									// Each property of a section adds a key and a value to the
									// repeated outputs of that section. For example,
									// extendedProperties.private maps to
									// "extendedPropertiesprivatekey#".
									context.setOutput(target+section+"key#",name);
									context.setOutput(target+section+"value#",value);
								}
								reader.setXPath("..");
							}
							
							reader.setXPath("..");	
						}
						else
						{
							if (target.equals("gadget"))
							{
								// Scalar gadget members are emitted as gadget plus member name,
								// for example gadgettitle. preferences is an object, so it is
								// entered instead and flattened into key/value pairs.
								reader.setXPath("/json" + "/[" + (i+1) + "]");
													
								// All lines
								for (int j=0; j < reader.getChildCount(); j++)
								{
								   	String section = reader.getChildName(j);
									value = reader.getChildValue(j);
									
									if(section.equals("preferences"))
									{	
										// preferences is selected by name rather than by position.
										// The cursor must therefore currently sit on the gadget
										// object.
										reader.setXPath("." + "/preferences");
										
										for (int l=0; l < reader.getChildCount(); l++)
										{
											String name = reader.getChildName(l);
											value = reader.getChildValue(l);
											
											context.setOutput(target+section+"key#",name);
											// For example, preferences {a: 1, b: 2} adds two rows
											// to gadgetpreferenceskey# and two matching rows to
											// gadgetpreferencesvalue#.
											context.setOutput(target+section+"value#",value);
										}
										// Returns from preferences to gadget, so j keeps indexing
										// gadget's own members.
										reader.setXPath("..");
									}
									else
										context.setOutput(target+section,value);
								}
								
								reader.setXPath("..");	
							}
							else
							{
								if (target.equals("reminders"))
								{
									// useDefault is emitted as remindersuseDefault, while
									// overrides is an array of objects walked two levels deep.
									reader.setXPath("/json" + "/[" + (i+1) + "]");
														
									// All lines
									for (int j=0; j < reader.getChildCount(); j++)
									{
										String section = reader.getChildName(j);
										value = reader.getChildValue(j);
										
										if(section.equals("overrides"))
										{	
											reader.setXPath("." + "/overrides");
											
											// This loop counts from 1 to getChildCount inclusive
											// because l is used directly as the 1-based XPath
											// index, unlike the 0-based loops elsewhere that add
											// 1. The count is re-read on every iteration, which
											// works only because the '..' below first brings the
											// cursor back to overrides.
											for (int l=1; l <= reader.getChildCount(); l++)
											{
												reader.setXPath("." + "/[" + (l) + "]");
												
												for (int m=0; m < reader.getChildCount(); m++)
												{
													String name = reader.getChildName(m);
													value = reader.getChildValue(m);
													
													// For example, an override {method: popup, minutes:
													// 10} adds popup to remindersoverridesmethod# and 10
													// to remindersoverridesminutes#.
													context.setOutput(target+section+name+"#",value);
												}
												
												reader.setXPath("..");	
											}
											
											// Leaves the overrides array for reminders, and the
											// '..' after the loop then leaves reminders for /json.
											reader.setXPath("..");	
										}
										else
											context.setOutput(target+section,value);
									}
									
									reader.setXPath("..");	
								}
								else
								{
									// set output
									context.setOutput(target,value);
			
								}
							}
						}
					}
				}
			}
			else
			{
				// Single-level objects are handled here. Each member is emitted once, without '#',
				// as target plus member name. For example, start {dateTime, timeZone} yields
				// startdateTime and starttimeZone.
				reader.setXPath("/json" + "/[" + (i+1) + "]");
												
				// All lines
				for (int j=0; j < reader.getChildCount(); j++)
				{
					String name = reader.getChildName(j);
					value = reader.getChildValue(j);
					
					context.setOutput(target + name,value);
				}
					
				// Returns to /json so the outer loop continues over the root's children.
				reader.setXPath("..");	
			}
		}


		// Set success message
		context.pushItem("Update event " + event,(String)null);
				

	} // execute
	
	/**
	 * Builds the XML descriptor for this operation. It is an rsb:info element holding the shared
	 * settings fragments, then one input element per request parameter and one output element per
	 * response field. Names ending in '#' mark repeated values, matching the
	 * getInputCount/getInputAt reads and the '#' outputs in execute.
	 */
	public String describe() {
	
		StringBuffer adapterXml = new StringBuffer();	
		
		
		// Descriptions sit in single-quoted attributes, so apostrophes inside them are written as
		// &apos;, while embedded double quotes need only Java escaping.
		adapterXml.append("<rsb:info desc='Update an event.'>");
				
		adapterXml.append(commonInfo);
		adapterXml.append(authInfo);
		adapterXml.append(accountInfo);     
		adapterXml.append(tokenInfo);    
		adapterXml.append(proxyInfo);
		adapterXml.append(sslInfo);
		adapterXml.append(logfileInfo);
		
		// all parameters
		adapterXml.append("<input name=calendarid                      desc='Calendar identifier of the source calendar where the event currently is on.' required=true />");
		adapterXml.append("<input name=id                              desc='The event identifier.' required=true />");
		adapterXml.append("<input name=sendnotifications               desc='Whether to send notifications about the change of the event&apos;s organizer. The default is False.' />");
		adapterXml.append("<input name=attendeesemail#                 desc='The attendee&apos;s email address, if available. This field must be present when adding an attendee.'/>");
		adapterXml.append("<input name=attendeesadditionalguests#      desc='Number of additional guests.'/>");
		adapterXml.append("<input name=attendeescomment#               desc='The attendee&apos;s response comment.'/>");
		adapterXml.append("<input name=attendeesdisplayname#           desc='The attendee&apos;s name, if available.'/>");
		adapterXml.append("<input name=attendeesoptional#              desc='Whether this is an optional attendee.' />");
		adapterXml.append("<input name=attendeesresponsestatus#        desc='The attendee&apos;s response status.' values='needsAction,declined,tentative,accepted'/>");
		adapterXml.append("<input name=enddate                         desc='The date, in the format \"yyyy-mm-dd\", if this is an all-day event.'/>");
		adapterXml.append("<input name=enddatetime                     desc='The time, as a combined date-time value (formatted according to RFC 3339). A time zone offset is required unless a time zone is explicitly specified in &apos;timeZone&apos;.'/>");
		adapterXml.append("<input name=endtimezone                     desc='The name of the time zone in which the time is specified (e.g. \"Europe/Zurich\"). Optional. The default is the time zone of the calendar.'/>");
		adapterXml.append("<input name=startdate                       desc='The date, in the format \"yyyy-mm-dd\", if this is an all-day event.'/>");
		adapterXml.append("<input name=startdatetime                   desc='The time, as a combined date-time value (formatted according to RFC 3339). A time zone offset is required unless a time zone is explicitly specified in &apos;timeZone&apos;.'/>");
		adapterXml.append("<input name=starttimezone                   desc='The name of the time zone in which the time is specified (e.g. \"Europe/Zurich\"). Optional. The default is the time zone of the calendar.'/>");
		adapterXml.append("<input name=remindersusedefault             desc='Whether the default reminders of the calendar apply to the event.' />");
		adapterXml.append("<input name=remindersoverridesmethod#       desc='The method used by this reminder.' values='email,sms,popup'/>");
		adapterXml.append("<input name=remindersoverridesminutes#      desc='Number of minutes before the start of the event when the reminder should trigger.'/>");
		adapterXml.append("<input name=anyonecanaddself                desc='Whether anyone can invite themselves to the event. The default is False.' />");
		adapterXml.append("<input name=colorid                         desc='The color of the event. This is an ID referring to an entry in the \"event\" section of the colors definition (see the \"colors\" endpoint).'/>");
		adapterXml.append("<input name=description                     desc='Description of the event.'/>");
		adapterXml.append("<input name=extendedpropertiesprivatekey    desc='Properties that are private to the copy of the event that appears on this calendar.'/>");
		adapterXml.append("<input name=extendedpropertiesprivatevalue  desc='Properties that are private to the copy of the event that appears on this calendar.'/>");
		adapterXml.append("<input name=extendedpropertiessharedkey     desc='Properties that are shared between copies of the event on other attendees&apos; calendars.'/>");
		adapterXml.append("<input name=extendedpropertiessharedvalue   desc='Properties that are shared between copies of the event on other attendees&apos; calendars.'/>");
		adapterXml.append("<input name=gadgettype                      desc='The gadget&apos;s type.'/>");
		adapterXml.append("<input name=gadgettitle                     desc='The gadget&apos;s title.'/>");
		adapterXml.append("<input name=gadgetlink                      desc='The gadget&apos;s URL.'/>");
		adapterXml.append("<input name=gadgeticonlink                  desc='The gadget&apos;s icon URL.'/>");
		adapterXml.append("<input name=gadgetwidth                     desc='The gadget&apos;s width in pixels.'/>");
		adapterXml.append("<input name=gadgetheight                    desc='The gadget&apos;s height in pixels.'/>");
		adapterXml.append("<input name=gadgetdisplay                   desc='The gadget&apos;s display mode.'/>");
		adapterXml.append("<input name=gadgetpreferenceskey            desc='Preferences key.'/>");
		adapterXml.append("<input name=gadgetpreferencesvalue          desc='Preferences value.'/>");
		adapterXml.append("<input name=guestscaninviteothers           desc='Whether attendees other than the organizer can invite others to the event. The default is False.'/>");
		adapterXml.append("<input name=guestscanseeotherguests         desc='Whether attendees other than the organizer can see who the event&apos;s attendees are. The default is False.'/>");
		adapterXml.append("<input name=location                        desc='Geographic location of the event as free-form text.'/>");
		adapterXml.append("<input name=originalstarttimedate           desc='The date, in the format \"yyyy-mm-dd\", if this is an all-day event.'/>");
		adapterXml.append("<input name=originalstarttimedatetime       desc='The time, as a combined date-time value (formatted according to RFC 3339). A time zone offset is required unless a time zone is explicitly specified in &apos;timeZone&apos;.'/>");
		adapterXml.append("<input name=originalstarttimetimezone       desc='The name of the time zone in which the time is specified (e.g. \"Europe/Zurich\"). Optional. The default is the time zone of the calendar.'/>");
		adapterXml.append("<input name=recurrence#                     desc='List of RRULE, EXRULE, RDATE and EXDATE lines for a recurring event. This field is omitted for single events or instances of recurring events.'/>");
		adapterXml.append("<input name=sequence                        desc='Sequence number as per iCalendar.'/>");
		adapterXml.append("<input name=status                          desc='Status of the event.' values='confirmed,tentative,cancelled'/>");
		adapterXml.append("<input name=summary                         desc='Title of the event.'/>");
		adapterXml.append("<input name=transparency                    desc='Whether the event blocks time on the calendar.' values='opaque,transparent'/>");
		adapterXml.append("<input name=visibility                      desc='Visibility of the event.' values='default,public,private,confidential'/>");

		// all outputs
		adapterXml.append("<output name=kind                           desc='Type of the resource (\"calendar#event\").'/>");
		adapterXml.append("<output name=etag                           desc='ETag of the resource.'/>");	
		adapterXml.append("<output name=id                             desc='Identifier of the event.'/>");
		adapterXml.append("<output name=status                         desc='Status of the event.'/>");	
		adapterXml.append("<output name=htmllink                       desc='An absolute link to this event in the Google Calendar Web UI.'/>");	
		adapterXml.append("<output name=created                        desc='Creation time of the event (as a RFC 3339 timestamp).'/>");
		adapterXml.append("<output name=updated                        desc='Last modification time of the event (as a RFC 3339 timestamp).'/>");
		adapterXml.append("<output name=summary                        desc='Title of the event.'/>");	
		adapterXml.append("<output name=description                    desc='Description of the event.'/>");	
		adapterXml.append("<output name=location                       desc='Geographic location of the event as free-form text.'/>");	
		adapterXml.append("<output name=colorid                        desc='The color of the event. This is an ID referring to an entry in the \"event\" section of the colors definition (see the \"colors\" endpoint).'/>");	
		adapterXml.append("<output name=creatoremail                   desc='The creator&apos;s email address, if available.'/>");	
		adapterXml.append("<output name=creatordisplayname             desc='The creator&apos;s name, if available.'/>");	
		adapterXml.append("<output name=organizeremail                 desc='The organizer&apos;s email address, if available.'/>");	
		adapterXml.append("<output name=organizerdisplayname           desc='The organizer&apos;s name, if available.'/>");	
		adapterXml.append("<output name=startdate                      desc='The date, in the format \"yyyy-mm-dd\", if this is an all-day event.'/>");
		adapterXml.append("<output name=startdatetime                  desc='The time, as a combined date-time value (formatted according to RFC 3339). A time zone offset is required unless a time zone is explicitly specified in &apos;timeZone&apos;.'/>");
		adapterXml.append("<output name=starttimezone                  desc='The name of the time zone in which the time is specified (e.g. \"Europe/Zurich\"). Optional. The default is the time zone of the calendar.'/>");	
		adapterXml.append("<output name=enddate                        desc='The date, in the format \"yyyy-mm-dd\", if this is an all-day event.'/>");
		adapterXml.append("<output name=enddatetime                    desc='The time, as a combined date-time value (formatted according to RFC 3339). A time zone offset is required unless a time zone is explicitly specified in &apos;timeZone&apos;.'/>");
		adapterXml.append("<output name=endtimezone                    desc='The name of the time zone in which the time is specified (e.g. \"Europe/Zurich\"). Optional. The default is the time zone of the calendar.'/>");	
		adapterXml.append("<output name=recurrence#                    desc='List of RRULE, EXRULE, RDATE and EXDATE lines for a recurring event. This field is omitted for single events or instances of recurring events.'/>");
		adapterXml.append("<output name=recurringeventid               desc='For an instance of a recurring event, this is the event ID of the recurring event itself. Immutable.'/>");
		adapterXml.append("<output name=originalstarttimedate          desc='The date, in the format \"yyyy-mm-dd\", if this is an all-day event.'/>");
		adapterXml.append("<output name=originalstarttimedatetime      desc='The time, as a combined date-time value (formatted according to RFC 3339). A time zone offset is required unless a time zone is explicitly specified in &apos;timeZone&apos;.'/>");
		adapterXml.append("<output name=originalstarttimetimezone      desc='The name of the time zone in which the time is specified (e.g. \"Europe/Zurich\"). Optional. The default is the time zone of the calendar.'/>");	
		adapterXml.append("<output name=transparency                   desc='Whether the event blocks time on the calendar.'/>");	
		adapterXml.append("<output name=visibility                     desc='Visibility of the event.'/>");	
		adapterXml.append("<output name=icaluid                        desc='Event ID in the iCalendar format.'/>");	
		adapterXml.append("<output name=sequence                       desc='Sequence number as per iCalendar.'/>");
		adapterXml.append("<output name=attendeesemail#                desc='The attendee&apos;s email address, if available. This field must be present when adding an attendee.'/>");
		adapterXml.append("<output name=attendeesdisplayname#          desc='The attendee&apos;s name, if available.'/>");	
		adapterXml.append("<output name=attendeesorganizer#            desc='Whether the attendee is the organizer of the event.'/>");	
		adapterXml.append("<output name=attendeesself#                 desc='Whether this entry represents the calendar on which this copy of the event appears.'/>");	
		adapterXml.append("<output name=attendeesresource#             desc='Whether the attendee is a resource.'/>");
		adapterXml.append("<output name=attendeesoptional#             desc='Whether this is an optional attendee.'/>");
		adapterXml.append("<output name=attendeesresponsestatus#       desc='The attendee&apos;s response status.'/>");	
		adapterXml.append("<output name=attendeescomment#              desc='The attendee&apos;s response comment.'/>");	
		adapterXml.append("<output name=attendeesadditionalguests#     desc='Number of additional guests.'/>");	
		adapterXml.append("<output name=attendeesomitted               desc='Whether attendees have been omitted from the event&apos;s representation. When retrieving an event, this is due to a restriction specified by the &apos;maxAttendee&apos; query parameter. When updating an event, this can be used to only update the participant&apos;s response. '/>");	
		adapterXml.append("<output name=extendedpropertiesprivatekey#  desc='Properties that are private to the copy of the event that appears on this calendar.'/>");
		adapterXml.append("<output name=extendedpropertiesprivatevalue# desc='Properties that are private to the copy of the event that appears on this calendar.'/>");
		adapterXml.append("<output name=extendedpropertiessharedkey#   desc='Properties that are shared between copies of the event on other attendees&apos; calendars.'/>");
		adapterXml.append("<output name=extendedpropertiessharedvalue# desc='Properties that are shared between copies of the event on other attendees&apos; calendars.'/>");
		adapterXml.append("<output name=gadgettype                     desc='The gadget&apos;s type.'/>");
		adapterXml.append("<output name=gadgettitle                    desc='The gadget&apos;s title.'/>");
		adapterXml.append("<output name=gadgetlink                     desc='The gadget&apos;s URL.'/>");	
		adapterXml.append("<output name=gadgeticonlink                 desc='The gadget&apos;s icon URL.'/>");	
		adapterXml.append("<output name=gadgetwidth                    desc='The gadget&apos;s width in pixels.'/>");
		adapterXml.append("<output name=gadgetheight                   desc='The gadget&apos;s height in pixels.'/>");
		adapterXml.append("<output name=gadgetdisplay                  desc='The gadget&apos;s display mode.'/>");	
		adapterXml.append("<output name=gadgetpreferenceskey#          desc='Preferences.'/>");	
		adapterXml.append("<output name=gadgetpreferencesvalue#        desc='Preferences.'/>");	
		adapterXml.append("<output name=anyonecanaddself               desc='Whether anyone can invite themselves to the event.'/>");	
		adapterXml.append("<output name=guestscaninviteothers          desc='Whether attendees other than the organizer can invite others to the event.'/>");	
		adapterXml.append("<output name=guestscanseeotherguests        desc='Whether attendees other than the organizer can see who the event&apos;s attendees are.'/>");	
		adapterXml.append("<output name=privatecopy                    desc='Whether this is a private event copy where changes are not shared with other copies on other calendars.'/>");	
		adapterXml.append("<output name=remindersusedefault            desc='Whether the default reminders of the calendar apply to the event.'/>");
		adapterXml.append("<output name=remindersoverridesmethod#      desc='The method used by this reminder.'/>");	
		adapterXml.append("<output name=remindersoverridesminutes#     desc='Number of minutes before the start of the event when the reminder should trigger.'/>");	


		adapterXml.append("</rsb:info>");
		
		// The descriptor is rebuilt on every call, and nothing is cached between calls.
		return adapterXml.toString();
	
	}
}
