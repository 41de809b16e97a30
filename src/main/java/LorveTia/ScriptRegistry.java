/*
 * Holds the text of XML scripts that describe tables (.RSD) and stored procedures (.RSB) for
 * Google services, and hands them out by file name. A static initializer builds one table per
 * product, keyed by upper-case file name, and stores it in a shared map. forProduct and
 * forGoogleApps return a registry that points straight at that shared table. forConnection instead
 * starts from a copy, lays the .rsd and .rsb files of the configured Location folder over it, and
 * trims the table scripts to those named by the Tables setting. Lookups go through getScript,
 * which upper-cases the requested name, so callers may use any case; only forConnection changes a
 * registry's table after it is built, and only on its own copy.
 */
package LorveTia;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Each instance wraps one name-to-script table, and the static factories are the only way to get
 * one. Keys are always upper-case file names with their extension, such as CALENDARS.RSD. Values
 * are the complete script text: an info block declaring columns or inputs and outputs, followed by
 * the statements that set attributes and call an operation.
 */
@SuppressWarnings("unchecked")
public class ScriptRegistry {

	/**
	 * Maps an upper-case product name to that product's script table. Only the static initializer
	 * fills it, and the shown code registers a single product, GOOGLEAPPS. forProduct hands out
	 * these inner tables by reference, not as copies, so the map and every registry from
	 * forProduct share the same Hashtable. That sharing is why forConnection copies before it adds
	 * or removes anything.
	 */
	private static Hashtable<String, Hashtable<String, String>> productScripts;
	/**
	 * The table this registry serves. It starts as an empty table of its own. A registry keeps
	 * that empty table when forProduct is given a product with no entry, so getScript then returns
	 * null for every name and getScriptNames returns an empty array. forProduct swaps in the
	 * shared product table, and forConnection swaps in a private copy.
	 */
	private Hashtable<String, String> scripts = new Hashtable<String, String>();

	// Embedded table (.RSD) and stored procedure (.RSB) scripts, keyed by upper-case product and file name.
	static {
		// Created inside the initializer, which runs once when the class is first initialized.
		// Every put below therefore finishes before any factory method can read the map.
		productScripts = new Hashtable<String, Hashtable<String, String>>();

		// Table of the Google scripts. Its keys are written in upper case because getScript
		// upper-cases the requested name and then compares it exactly, so a key containing
		// lower-case letters could never be found.
		Hashtable<String, String> gtable = new Hashtable<String, String>();
		// The table is registered before it is filled, which works because the map holds the
		// reference, not a snapshot. The product key is upper-cased the same way forProduct
		// upper-cases its argument, so forProduct("googleapps"), forProduct("GoogleApps") and
		// forGoogleApps all reach this table.
		productScripts.put("GoogleApps".toUpperCase(), gtable);
		// Calendar events table. The info block lists the columns as attr elements: Id is the
		// read-only key, and CalendarId, AllDayEvent, StartDateTime and EndDateTime are required.
		// The per-attendee and per-gadget columns sit inside XML comments because their values
		// travel in AttendeesAggregate and GadgetAggregate instead. A wildcard input passes every
		// other input through, and MaxAttendees and SingleEvents shape the query, with
		// SingleEvents defaulting to FALSE. Each GET, POST, MERGE and DELETE block sets action to
		// the matching word, calls googleadoCalendarEvents with the gcl prefix and pushes toout.
		gtable.put("CALENDAREVENTS.RSD", "<rsb:script xmlns:rsd=\"http://www.rssbus.com/ns/rsbscript/2\">" +
				"  <rsb:info title=\"CalendarEvents\" description=\"Create, update, delete, and query events in a Google calendar.\">" + 
				"      <attr name=\"Id\"                      xs:type=\"string\"   readonly=\"true\"  key=\"true\"       desc=\"The Id of the event.\" />" + 
				"    <attr name=\"CalendarId\"              xs:type=\"string\"   readonly=\"false\" required=\"true\"  desc=\"The Id of the calendar that stores the event.\" />" + 
				"    <attr name=\"Summary\"                 xs:type=\"string\"   readonly=\"false\" required=\"false\" desc=\"The title of the event.\" />" + 
				"    <attr name=\"Description\"             xs:type=\"string\"   readonly=\"false\" required=\"false\" desc=\"The description of the event.\" />" + 
				"    <attr name=\"Location\"                xs:type=\"string\"   readonly=\"false\" required=\"false\" desc=\"The geographic location of the event as free-form text.\" />" + 
				"    <attr name=\"AllDayEvent\"             xs:type=\"boolean\"  readonly=\"false\" required=\"true\"  desc=\"This value sets whether or not the event is an all-day event.\" />" + 
				"    <attr name=\"StartDateTime\"           xs:type=\"datetime\" readonly=\"false\" required=\"true\"  desc=\"The (inclusive) start time of the event. For a recurring event, this value is the start time of the first instance.\" />" + 
				"    <attr name=\"EndDateTime\"             xs:type=\"datetime\" readonly=\"false\" required=\"true\"  desc=\"The (exclusive) end time of the event. For a recurring event, this value is the end time of the first instance.\" />" + 
				"    <attr name=\"OriginalStartTimeDateTime\" xs:type=\"datetime\" readonly=\"false\" required=\"false\" desc=\"For an instance of a recurring event, this value is the time when the event would start according to the recurrence data in the recurring event identified by RecurringEventId.\" />" + 
				"    <attr name=\"SendNotification\"        xs:type=\"boolean\"  readonly=\"false\" required=\"false\" desc=\"This value sets whether to send a notification when performing an insert or update.\" />" +
				"    <attr name=\"Kind\"                    xs:type=\"string\"   readonly=\"true\"  required=\"false\" desc=\"The type of the resource, returned in the format calendar#event.\" />" + 
				"    <attr name=\"ETag\"                    xs:type=\"string\"   readonly=\"true\"  required=\"false\" desc=\"The ETag of the resource.\" />" + 
				"    <attr name=\"Status\"                  xs:type=\"string\"   readonly=\"false\" required=\"false\" desc=\"The status of the event.\" />" + 
				"    <attr name=\"HTMLLink\"                xs:type=\"string\"   readonly=\"true\"  required=\"false\" desc=\"The absolute link to the event in the Google Calendar Web UI.\" />" + 
				"    <attr name=\"Created\"                 xs:type=\"datetime\" readonly=\"true\"  required=\"false\" desc=\"The creation time of the event.\" />" + 
				"    <attr name=\"Updated\"                 xs:type=\"datetime\" readonly=\"true\"  required=\"false\" desc=\"The latest modification time of the event.\" />" + 
				"    <attr name=\"ColorId\"                 xs:type=\"integer\"  readonly=\"false\" required=\"false\" desc=\"The color of the event. This value is an Id referring to an entry in the event section of the colors definitions.\" />" + 
				"    <attr name=\"CreatorEmail\"            xs:type=\"string\"   readonly=\"true\"  required=\"false\" desc=\"The creator's email address, if available.\" />" + 
				"    <attr name=\"CreatorDisplayName\"      xs:type=\"string\"   readonly=\"true\"  required=\"false\" desc=\"The creator's name, if available.\" />" + 
				"    <attr name=\"OrganizerEmail\"          xs:type=\"string\"   readonly=\"false\" required=\"false\" desc=\"The organizer's email address, if available.\" />" + 
				"    <attr name=\"OrganizerDisplayName\"    xs:type=\"string\"   readonly=\"false\" required=\"false\" desc=\"The organizer's name, if available.\" />" + 
				"    <attr name=\"Recurrences\"             xs:type=\"string\"   readonly=\"false\" required=\"false\" desc=\"A pipe-separated list of RRULE, EXRULE, RDATE, and EXDATE lines for a recurring event. This field is omitted for single events or instances of recurring events. OriginalStartTimeDateTime must be set in order to modify this value.\" />" + 
				"    <attr name=\"RecurringEventId\"        xs:type=\"string\"   readonly=\"true\"  required=\"false\" desc=\"For an instance of a recurring event, this value is the event Id of the recurring event itself.\" />" + 
				"    <attr name=\"Transparency\"            xs:type=\"string\"   readonly=\"false\" required=\"false\" desc=\"This value sets whether the event blocks time on the calendar. If set to transparent, the event does not block time on the calendar.  If set to opaque, the event blocks time; this is the default value.\" />" + 
				"    <attr name=\"Visibility\"              xs:type=\"string\"   readonly=\"false\" required=\"false\" desc=\"The visibility of the event.\" />" + 
				"    <attr name=\"iCalUid\"                 xs:type=\"string\"   readonly=\"true\"  required=\"false\" desc=\"The event Id in the iCalendar format.\" />" + 
				"    <attr name=\"Sequence\"                xs:type=\"string\"   readonly=\"false\" required=\"false\" desc=\"The sequence number as per iCalendar.\" />" + 
				"    <attr name=\"AttendeesAggregate\"      xs:type=\"string\"   readonly=\"false\" required=\"false\" desc=\"An XML aggregate of the event's attendees. This includes the values Email, DisplayName, Organizer, Self, Resource, Optional, ResponseStatus, Comment, and AddtnlGuests.\" />" + 
				"    <attr name=\"AttendeesEmails\"         xs:type=\"string\"   readonly=\"false\" required=\"false\" desc=\"A semicolon-separated list of attendee's email addresses, if available.\" />" + 
				"    <attr name=\"AttendeesDisplayNames\"   xs:type=\"string\"   readonly=\"false\" required=\"false\" desc=\"A semicolon-separated list of attendee's names, if available.\" />" +
				"    <!-- Omitted, included in AttendeesAggregate" +
				"    <attr name=\"AttendeesOrganizer\"      xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"This value sets whether the attendee is the organizer of the event.\" />" +
				"    <attr name=\"AttendeesSelf\"           xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"This value sets whether this entry represents the calendar on which this copy of the event appears.\" />" +
				"    <attr name=\"AttendeesResource\"       xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"This value sets whether the attendee is a resource.\" />" +
				"    <attr name=\"AttendeesOptional\"       xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"This value sets whether this is an optional attendee.\" />" +
				"    <attr name=\"AttendeesResponseStatus\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The attendee's response status.\" />" +
				"    <attr name=\"AttendeesComment\"        xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The attendee's response comment.\" />" +
				"    <attr name=\"AttendeesAddtnlGuests\"   xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The number of additional guests.\" />" +
				"    -->" +
				"    <attr name=\"AttendeesOmitted\"        xs:type=\"boolean\" readonly=\"false\" required=\"false\" desc=\"This field sets whether attendees have been omitted from the event's representation. When updating an event, this field can be used to update only the participant's response. When retrieving an event, the attendees that are returned are restricted to only the participant by the MaxAttendees query parameter.\" />" + 
				"    <attr name=\"ExtendedPropertiesPrivateKey\"    xs:type=\"string\"  readonly=\"false\" required=\"false\" desc=\"This field contains properties that are private to the copy of the event that appears on the calendar.\" />" + 
				"    <attr name=\"ExtendedPropertiesPrivateValue\"  xs:type=\"string\"  readonly=\"false\" required=\"false\" desc=\"This field contains properties that are private to the copy of the event that appears on the calendar.\" />" + 
				"    <attr name=\"ExtendedPropertiesSharedKey\"     xs:type=\"string\"  readonly=\"false\" required=\"false\" desc=\"This field contains properties that are shared between copies of the event on other attendees' calendars.\" />" + 
				"    <attr name=\"ExtendedPropertiesSharedValue\"   xs:type=\"string\"  readonly=\"false\" required=\"false\" desc=\"This field contains properties that are shared between copies of the event on other attendees' calendars.\" />" + 
				"    <attr name=\"GadgetAggregate\"         xs:type=\"string\"  readonly=\"false\" required=\"false\" desc=\"This field contains a gadget XML aggregate. This includes the values Type, Title, Link, IconLink, Width, Height, Display, PreferencesKey, and PreferencesValue.\" />" + 
				"    <!-- Omitted, included in GadgetAggregate" +
				"    <attr name=\"GadgetType\"              xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The gadget's type.\" />" +
				"    <attr name=\"GadgetTitle\"             xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The gadget's title.\" />" +
				"    <attr name=\"GadgetLink\"              xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The gadget's URL.\" />" +
				"    <attr name=\"GadgetIconLink\"          xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The gadget's icon URL.\" />" +
				"    <attr name=\"GadgetWidth\"             xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The gadget's width in pixels.\" />" +
				"    <attr name=\"GadgetHeight\"            xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The gadget's height in pixels.\" />" +
				"    <attr name=\"GadgetDisplay\"           xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The gadget's display mode.\" />" +
				"    <attr name=\"GadgetPreferencesKey\"    xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The name of the gadget preference.\" />" +
				"    <attr name=\"GadgetPreferencesValue\"  xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The value of the gadget preference.\" />" +
				"    -->" +
				"    <attr name=\"AnyoneCanAddSelf\"        xs:type=\"boolean\" readonly=\"false\" required=\"false\" desc=\"This value sets whether anyone can invite themselves to the event.\" />" + 
				"    <attr name=\"GuestsCanInviteOthers\"   xs:type=\"boolean\" readonly=\"false\" required=\"false\" desc=\"This value sets whether attendees other than the organizer can invite others to the event.\" />" + 
				"    <attr name=\"GuestsCanSeeOtherGuests\" xs:type=\"boolean\" readonly=\"false\" required=\"false\" desc=\"This value sets whether attendees other than the organizer can see who the event's attendees are.\" />" + 
				"    <attr name=\"PrivateCopy\"             xs:type=\"boolean\" readonly=\"false\" required=\"false\" desc=\"This value sets whether this is a private event copy where changes are not shared with other copies on other calendars.\" />" + 
				"    <attr name=\"RemindersUseDefault\"     xs:type=\"boolean\" readonly=\"false\" required=\"false\" desc=\"This value sets whether the default reminders of the calendar apply to the event.\" />" + 
				"    <attr name=\"ReminderOverrideMethods\" xs:type=\"string\"  readonly=\"false\" required=\"false\" desc=\"A semicolon-separated list of the methods used by the reminder. The possible values are EMAIL, SMS, and POPUP.\" />" + 
				"    <attr name=\"ReminderOverrideMinutes\" xs:type=\"string\"  readonly=\"false\" required=\"false\" desc=\"A semicolon-separated list of the minutes before the start of the event when the corresponding ReminderOverrideMethod should trigger.\" />" +
				"        <input name=\"*\"            desc=\"This value passes through all inputs.\"/>" +
				"    <input name=\"MaxAttendees\" desc=\"The maximum number of attendees to include in the response. If there are more than the specified number of attendees, only the participant is returned.\" />" +
				"    <input name=\"SingleEvents\" desc=\"This field sets whether to expand recurring events into instances and return only single, one-off events and instances of recurring events, not the underlying recurring events themselves.\" default=\"FALSE\" />" +
				"      </rsb:info>\t  <!-- Operation definitions -->" + 
				"  <rsb:script method=\"GET\">" + 
				"    <rsb:set attr=\"action\" value=\"Get\" />" + 
				"    <rsb:call op=\"googleadoCalendarEvents\" out=\"toout\" ignoreprefix=\"gcl\">" + 
				"      <rsb:push item=\"toout\"/>" + 
				"    </rsb:call>" + 
				"  </rsb:script>" + 
				"  " + 
				"  <rsb:script method=\"POST\">" + 
				"    <rsb:set attr=\"action\" value=\"Post\" />" + 
				"    <rsb:call op=\"googleadoCalendarEvents\" out=\"toout\" ignoreprefix=\"gcl\">" + 
				"      <rsb:push item=\"toout\"/>" + 
				"    </rsb:call>" + 
				"  </rsb:script>" + 
				"  " + 
				"  <rsb:script method=\"MERGE\">" + 
				"    <rsb:set attr=\"action\" value=\"Merge\" />" + 
				"    <rsb:call op=\"googleadoCalendarEvents\" out=\"toout\" ignoreprefix=\"gcl\">" + 
				"      <rsb:push item=\"toout\"/>" + 
				"    </rsb:call>" + 
				"  </rsb:script>" + 
				"  " + 
				"  <rsb:script method=\"DELETE\">" + 
				"    <rsb:set attr=\"action\" value=\"Delete\" />" + 
				"    <rsb:call op=\"googleadoCalendarEvents\" out=\"toout\" ignoreprefix=\"gcl\">" + 
				"      <rsb:push item=\"toout\"/>" + 
				"    </rsb:call>" + 
				"  </rsb:script>" + 
				"  </rsb:script>"
				);		
		
		// Calendar list table, built like the events table. It has an Id key, a set of writable
		// text and flag columns, and read-only Kind, ETag and AccessRole. Reminder methods and
		// minutes are semicolon-separated strings that line up by position, so EMAIL;POPUP with
		// 10;30 pairs EMAIL with 10. The ShowHidden input defaults to False. All four method
		// blocks call googleadoCalendars with the gcl prefix and differ only in the action value
		// they set.
		gtable.put("CALENDARS.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
				"  <rsb:info title=\"Calendars\" description=\"Create, update, delete, and query calendars in Google.\">" + 
				"    <!-- Column definitions -->" + 
				"    <attr name=\"Id\"              xs:type=\"string\"  readonly=\"true\"  key=\"true\"       desc=\"The calendar identifier.\" />" + 
				"    <attr name=\"Summary\"         xs:type=\"string\"  readonly=\"false\" required=\"false\" desc=\"The title of the calendar.\"/>" + 
				"    <attr name=\"Description\"     xs:type=\"string\"  readonly=\"false\" required=\"false\" desc=\"The description of the calendar.\"/>" + 
				"     <attr name=\"Kind\"            xs:type=\"string\"  readonly=\"true\"  required=\"false\" desc=\"The type of the resource.\"/>" + 
				"     <attr name=\"ETag\"            xs:type=\"string\"  readonly=\"true\"  required=\"false\" desc=\"The ETag of the resource.\"/>" + 
				"     <attr name=\"Location\"        xs:type=\"string\"  readonly=\"false\" required=\"false\" desc=\"The geographic location of the calendar as free-form text.\"/>" + 
				"     <attr name=\"Timezone\"        xs:type=\"string\"  readonly=\"false\" required=\"false\" desc=\"The time zone of the calendar.\"/>" + 
				"     <attr name=\"SummaryOverride\" xs:type=\"string\"  readonly=\"false\" required=\"false\" desc=\"The summary that the authenticated user has set for the calendar.\"/>" + 
				"     <attr name=\"ColorId\"         xs:type=\"integer\" readonly=\"false\" required=\"false\" desc=\"The color of the calendar. This is an Id referring to an entry in the 'calendar' section of the colors definition.\"/>" + 
				"     <attr name=\"Hidden\"          xs:type=\"boolean\" readonly=\"false\" required=\"false\" desc=\"This field sets whether the calendar has been hidden from the list.\"/>" + 
				"     <attr name=\"Selected\"        xs:type=\"boolean\" readonly=\"false\" required=\"false\" desc=\"This field sets whether the calendar content shows up in the calendar UI.\"/>" + 
				"     <attr name=\"AccessRole\"      xs:type=\"string\"  readonly=\"true\"  required=\"false\" desc=\"The effective access role that the authenticated user has on the calendar.\"/>" + 
				"     <attr name=\"ReminderMethods\" xs:type=\"string\"  readonly=\"false\" required=\"false\" desc=\"A semicolon-separated list of the methods used by the reminder. Possible values are: EMAIL, SMS, and POPUP.\"/>" + 
				"     <attr name=\"ReminderMinutes\" xs:type=\"string\"  readonly=\"false\" required=\"false\" desc=\"A semicolon-separated list of minutes before the start of the event when the corresponding ReminderOverrideMethod should trigger.\"/>" + 
				"     <!-- Psuedo-Column definitions -->" +
				"    <input name=\"*\"            desc=\"This value passes through all inputs.\"/>" + 
				"    <input name=\"ShowHidden\" values=\"TRUE,FALSE\" default=\"False\" desc=\"This value sets whether to show hidden calendars.\" />" +
				"    </rsb:info>" + 
				"    <!-- Important table information -->" + 
				"      <!-- Operation definitions -->" + 
				"  <rsb:script method=\"GET\">" + 
				"    <rsb:set attr=\"action\" value=\"Get\" />" + 
				"    <rsb:call op=\"googleadoCalendars\" out=\"toout\" ignoreprefix=\"gcl\">" + 
				"      <rsb:push item=\"toout\"/>" + 
				"    </rsb:call>" + 
				"  </rsb:script>" + 
				"  " + 
				"  <rsb:script method=\"POST\">" + 
				"    <rsb:set attr=\"action\" value=\"Post\" />" + 
				"    <rsb:call op=\"googleadoCalendars\" out=\"toout\" ignoreprefix=\"gcl\">" + 
				"      <rsb:push item=\"toout\"/>" + 
				"    </rsb:call>" + 
				"  </rsb:script>" + 
				"  " + 
				"  <rsb:script method=\"MERGE\">" + 
				"    <rsb:set attr=\"action\" value=\"Merge\" />" + 
				"    <rsb:call op=\"googleadoCalendars\" out=\"toout\" ignoreprefix=\"gcl\">" + 
				"      <rsb:push item=\"toout\"/>" + 
				"    </rsb:call>" + 
				"  </rsb:script>" + 
				"  " + 
				"  <rsb:script method=\"DELETE\">" + 
				"    <rsb:set attr=\"action\" value=\"Delete\" />" + 
				"    <rsb:call op=\"googleadoCalendars\" out=\"toout\" ignoreprefix=\"gcl\">" + 
				"      <rsb:push item=\"toout\"/>" + 
				"    </rsb:call>" + 
				"  </rsb:script></rsb:script>"
				);
		
		// Colors table: read-only, GET only. Before the method block it sets Operation to
		// googlecalColorGet, and GET calls googleadoStoredProcedures rather than a table
		// operation. Inside the call, indexed results become rows, in one pass over
		// calendarcolid#1, #2… and one over eventcolid#1, #2…. Each row takes the background and
		// foreground at the same index plus the call's updated value, with an empty string when
		// one is missing. Each pass is guarded by a check on its #1 attribute, so a kind with no
		// colors yields no rows. Id joins kind and color id with a pipe, so calendar color 1 and
		// event color 1 become Calendar|1 and Event|1 and stay distinct.
		gtable.put("COLORS.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
				"  <rsb:info title=\"Colors\" description=\"Create, update, delete, and query colors for Google calendars and events.\">" + 
				"    <!-- Column definitions -->" + 
				"    <attr name=\"Id\"                       xs:type=\"string\"  readonly=\"true\"  key=\"true\"       desc=\"The unique color identifier composed of the color type and Id separated by the pipe character.\" />" + 
				"    <attr name=\"CalendarColorId\"          xs:type=\"string\"  readonly=\"true\"  desc=\"The calendar color identifier.\" />" + 
				"    <attr name=\"CalendarColorBackground\"  xs:type=\"string\"  readonly=\"true\"  desc=\"The background color for the calendar color.\" />" + 
				"    <attr name=\"CalendarColorForeground\"  xs:type=\"string\"  readonly=\"true\"  desc=\"The foreground color for the calendar color.\" />" + 
				"    <attr name=\"EventColorId\"             xs:type=\"string\"  readonly=\"true\"  desc=\"The event color identifier.\" />" + 
				"    <attr name=\"EventColorBackground\"     xs:type=\"string\"  readonly=\"true\"  desc=\"The background color for the event color.\" />" + 
				"    <attr name=\"EventColorForeground\"     xs:type=\"string\"  readonly=\"true\"  desc=\"The foreground color for the event color.\" />" + 
				"    <attr name=\"Updated\"                  xs:type=\"datetime\" readonly=\"true\" desc=\"The last time the list of colors was updated.\" />" + 
				"      </rsb:info>" + 
				"    <!-- Important table information -->" + 
				"    <rsb:set attr=\"Operation\" value=\"googlecalColorGet\" />" + 
				"    <!-- Operation definitions -->" + 
				"  <rsb:script method=\"GET\">" + 
				"    <rsb:set attr=\"action\" value=\"Get\" />" + 
				"    <rsb:call op=\"googleadoStoredProcedures\" out=\"toout\" ignoreprefix=\"gcl\">" + 
				"          <rsb:check attr=\"calendarcolid#1\">" +
				"        <rsb:enum attr=\"calendarcolid\" expand=\"true\" >" +
				"          <rsb:set attr=\"row.CalendarColorId\" value=\"[calendarcolid#[_index]]\" />" +
				"          <rsb:set attr=\"row.Id\" value=\"Calendar|[row.CalendarColorId]\" />" +
				"          <rsb:set attr=\"row.CalendarColorBackground\" value=\"[calendarcolbackground#[_index] | def('')]\" />" +
				"          <rsb:set attr=\"row.CalendarColorForeground\" value=\"[calendarcolforeground#[_index] | def('')]\" />" +
				"          <rsb:set attr=\"row.Updated\" value=\"[toout.updated | def('')]\" />" +
				"          <rsb:push item=\"row\"/>" + 
				"        </rsb:enum>" + 
				"      </rsb:check>" + 
				"      " + 
				"      <rsb:check attr=\"eventcolid#1\">" + 
				"        <rsb:enum attr=\"eventcolid\" expand=\"true\" >" + 
				"          <rsb:set attr=\"row.EventColorId\" value=\"[eventcolid#[_index]]\" />" +
				"          <rsb:set attr=\"row.Id\" value=\"Event|[row.EventColorId]\" />" +
				"                    <rsb:set attr=\"row.EventColorBackground\" value=\"[eventcolbackground#[_index] | def('')]\" />" +
				"          <rsb:set attr=\"row.EventColorForeground\" value=\"[eventcolforeground#[_index] | def('')]\" />" +
				"          <rsb:set attr=\"row.Updated\" value=\"[toout.updated | def('')]\" />" +
				"          <rsb:push item=\"row\"/>" + 
				"        </rsb:enum>" + 
				"      </rsb:check>" + 
				"          </rsb:call>" + 
				"  </rsb:script></rsb:script>"
				);
		
		// Contact groups table, calling googleadoContactGroups with the ggl prefix for each of
		// GET, POST, MERGE and DELETE. SystemGroup, ETag, Updated and SelfLink are read-only,
		// which leaves Group as the one writable column. ShowDeleted defaults to FALSE. StartIndex
		// and NextIndex appear only inside an XML comment stating that paging is handled by
		// Rows@Next with 100 rows by default, so they are not columns of the table.
		gtable.put("CONTACTGROUPS.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
		"    <rsb:info title=\"ContactGroups\" description=\"Create, update, delete, and query Google contact groups.\">" +
		"    <attr name=\"Id\"              xs:type=\"string\"   readonly=\"true\"  key=\"true\"       desc=\"The Id of the contact group.\" />" +
		"    <attr name=\"Group\"           xs:type=\"string\"   readonly=\"false\" required=\"false\" desc=\"The title of the contact group.\" />" +
		"    <attr name=\"SystemGroup\"     xs:type=\"string\"   readonly=\"true\"  required=\"false\" desc=\"This field shows whether the group is a system group.\" />" +
		"    <attr name=\"ETag\"            xs:type=\"string\"   readonly=\"true\"  required=\"false\" desc=\"The ETag of the resource. (Note that the quotation marks are part of the ETag.)\" />" +
		"    <attr name=\"Updated\"         xs:type=\"datetime\" readonly=\"true\"  required=\"false\" desc=\"The latest update time.\" />" +
		"    <attr name=\"SelfLink\"        xs:type=\"string\"   readonly=\"true\"  required=\"false\" desc=\"The self link of the contact.\" />" +
		"    <!-- Handled by Rows@Next - MaxRows default is 100" +
		"    <attr name=\"StartIndex\"      xs:type=\"string\" readonly=\"true\" required=\"true\" desc=\"The index of the first result.\" />" +
		"    <attr name=\"NextIndex\"       xs:type=\"string\" readonly=\"true\" required=\"true\" desc=\"The index to retrieve the next page.\" />" +
		"    -->" +
		"        <input name=\"ShowDeleted\" values=\"TRUE,FALSE\" desc=\"This value sets whether to include deleted contact groups in the returned contacts feed.\" default=\"FALSE\" />" +
		"    <input name=\"*\" desc=\"This value passes through all inputs.\"/>" +
		"      </rsb:info>" +
		"  \t<!-- Operation definitions -->" +
		"  <rsb:script method=\"GET\">" +
		"    <rsb:set attr=\"action\" value=\"Get\" />" +
		"    <rsb:call op=\"googleadoContactGroups\" out=\"toout\" ignoreprefix=\"ggl\">" +
		"      <rsb:push item=\"toout\"/>" +
		"    </rsb:call>" +
		"  </rsb:script>" +
		"  " +
		"  <rsb:script method=\"POST\">" +
		"    <rsb:set attr=\"action\" value=\"Post\" />" +
		"    <rsb:call op=\"googleadoContactGroups\" out=\"toout\" ignoreprefix=\"ggl\">" +
		"      <rsb:push item=\"toout\"/>" +
		"    </rsb:call>" +
		"  </rsb:script>" +
		"  " +
		"  <rsb:script method=\"MERGE\">" +
		"    <rsb:set attr=\"action\" value=\"Merge\" />" +
		"    <rsb:call op=\"googleadoContactGroups\" out=\"toout\" ignoreprefix=\"ggl\">" +
		"      <rsb:push item=\"toout\"/>" +
		"    </rsb:call>" +
		"  </rsb:script>" +
		"  " +
		"  <rsb:script method=\"DELETE\">" +
		"    <rsb:set attr=\"action\" value=\"Delete\" />" +
		"    <rsb:call op=\"googleadoContactGroups\" out=\"toout\" ignoreprefix=\"ggl\">" +
		"      <rsb:push item=\"toout\"/>" +
		"    </rsb:call>" +
		"  </rsb:script>" +
		"</rsb:script>"
		);

		// Contacts table. Multi-valued fields are semicolon-separated strings, and several come in
		// pairs that line up by position: RelationTypes with RelationValues, IMTypes with
		// IMValues, WebsiteTypes with WebsiteValues, and each Custom…Types column with its values
		// column. For example, RelationTypes MOTHER;FRIEND with RelationValues A;B pairs MOTHER
		// with A and FRIEND with B, so editing one list without the other shifts the pairing.
		// According to its description, the Domain input switches SELECT and INSERT to domain
		// contacts but not UPDATE or DELETE. All four methods call googleadoContacts with the ggl
		// prefix.
		gtable.put("CONTACTS.RSD",  "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
"  <rsb:info title=\"Contacts\" description=\"Create, update, delete, and query Google contacts.\">" +
"        <attr name=\"Id\"                 xs:type=\"string\"   readonly=\"true\"  key=\"true\"       desc=\"The Id of the contact.\" />" +
"    <attr name=\"Fullname\"           xs:type=\"string\"   readonly=\"false\" required=\"false\" desc=\"The full name of the contact.\" />" +
"    <attr name=\"NamePrefix\"         xs:type=\"string\"   readonly=\"false\" required=\"false\" desc=\"The prefix of the contact's name.\" />" +
"    <attr name=\"FirstName\"          xs:type=\"string\"   readonly=\"false\" required=\"false\" desc=\"The first name of the contact.\" />" +
"    <attr name=\"MiddleName\"         xs:type=\"string\"   readonly=\"false\" required=\"false\" desc=\"The middle name of the contact.\" />" +
"    <attr name=\"LastName\"           xs:type=\"string\"   readonly=\"false\" required=\"false\" desc=\"The last name of the contact.\" />" +
"    <attr name=\"NameSuffix\"         xs:type=\"string\"   readonly=\"false\" required=\"false\" desc=\"The suffix of the contact's name.\" />" +
"    <attr name=\"Nickname\"           xs:type=\"string\"   readonly=\"false\" required=\"false\" desc=\"The nickname of the contact.\" />" +
"    <attr name=\"Birthday\"           xs:type=\"string\"   readonly=\"false\" required=\"false\" desc=\"The birthday of the contact.\" />" +
"    <attr name=\"Anniversaries\"      xs:type=\"string\"   readonly=\"false\" required=\"false\" desc=\"A semicolon-separated list of the anniversaries of the contact.\" />" +
"    <attr name=\"CustomEventTypes\"   xs:type=\"string\"   readonly=\"false\" required=\"false\" desc=\"A semicolon-separated list of the custom event types of the contact.\" />" +
"    <attr name=\"CustomEvents\"       xs:type=\"string\"   readonly=\"false\" required=\"false\" desc=\"A semicolon-separated list of the custom event dates of the contact.\" />" +
"    <attr name=\"Gender\"             xs:type=\"string\"   readonly=\"false\" required=\"false\" desc=\"The gender of the person represented by the contact.\" />" +
"    <attr name=\"Groups\"             xs:type=\"string\"   readonly=\"false\" required=\"false\" desc=\"A semicolon-separated list of the groups that the contact belongs to.\" />" +
"    <attr name=\"OrganizationName\"   xs:type=\"string\"   readonly=\"false\" required=\"false\" desc=\"The name of the organization the contact belongs to.\" />" +
"    <attr name=\"OrganizationTitle\"  xs:type=\"string\"   readonly=\"false\" required=\"false\" desc=\"The title of the contact in the organization.\" />" +
"    <attr name=\"Photo\"              xs:type=\"string\"   readonly=\"false\" required=\"false\" desc=\"The photo link of the contact.\" />" +
"    <attr name=\"Notes\"              xs:type=\"string\"   readonly=\"false\" required=\"false\" desc=\"The notes added for the contact.\" />" +
"    <attr name=\"HomeEmailAddresses\" xs:type=\"string\"   readonly=\"false\" required=\"false\" desc=\"A semicolon-separated list of the home emails of the contact.\" />" +
"    <attr name=\"WorkEmailAddresses\" xs:type=\"string\"   readonly=\"false\" required=\"false\" desc=\"A semicolon-separated list of the work emails of the contact.\" />" +
"    <attr name=\"CustomEmailAddressTypes\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"A semicolon-separated list of the custom email address types of the contact.\" />" +
"    <attr name=\"CustomEmailAddresses\"    xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"A semicolon-separated list of the custom email addresses of the contact.\" />" +
"    <attr name=\"HomePhoneNumbers\"        xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"A semicolon-separated list of the home phone numbers of the contact.\" />" +
"    <attr name=\"WorkPhoneNumbers\"        xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"A semicolon-separated list of the work phone numbers of the contact.\" />" +
"    <attr name=\"MobilePhoneNumbers\"      xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"A semicolon-separated list of the mobile phone numbers of the contact.\" />" +
"    <attr name=\"GoogleVoicePhoneNumbers\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"A semicolon-separated list of the Google Voice phone numbers of the contact.\" />" +
"    <attr name=\"HomeFaxes\"               xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"A semicolon-separated list of the home fax numbers of the contact.\" />" +
"    <attr name=\"WorkFaxes\"               xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"A semicolon-separated list of the work fax numbers of the contact.\" />" +
"    <attr name=\"Pagers\"                  xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"A semicolon-separated list of the pager numbers of the contact.\" />" +
" " +
"     <attr name=\"CustomPhoneNumberTypes\"  xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"A semicolon-separated list of the custom phone number types of the contact.\" />" +
"    <attr name=\"CustomPhoneNumbers\"      xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"A semicolon-separated list of the custom phone numbers of the contact.\" />" +
"    <attr name=\"HomeAddresses\"      xs:type=\"string\"   readonly=\"false\" required=\"false\" desc=\"A semicolon-separated list of the home addresses of the contact.\" />" + 
"    <attr name=\"WorkAddresses\"      xs:type=\"string\"   readonly=\"false\" required=\"false\" desc=\"A semicolon-separated list of the work addresses of the contact.\" />" +
"    <attr name=\"CustomAddressTypes\" xs:type=\"string\"   readonly=\"false\" required=\"false\" desc=\"A semicolon-separated list of the custom address types of the contact.\" />" +
"    <attr name=\"CustomAddresses\"    xs:type=\"string\"   readonly=\"false\" required=\"false\" desc=\"A semicolon-separated list of the custom addresses of the contact.\" />" +
"    <attr name=\"BillingInfo\"        xs:type=\"string\"   readonly=\"false\" required=\"false\" desc=\"The billing information of the contact.\" />" +
"    <attr name=\"RelationTypes\"      xs:type=\"string\"   readonly=\"false\" required=\"false\" desc=\"A semicolon-separated list of relationship types (linked with RelationValues). Valid values are ASSISTANT, BROTHER, CHILD, DOMESTICPARTNER, FATHER, FRIEND, MANAGER, MOTHER, PARENT, PARTNER, REFERREDBY, RELATIVE, SISTER, and SPOUSE.\" />" +
"    <attr name=\"RelationValues\"     xs:type=\"string\"   readonly=\"false\" required=\"false\" desc=\"A semicolon-separated list of relationship names, linked with RelationTypes.\" />" +
"    <attr name=\"IMTypes\"            xs:type=\"string\"   readonly=\"false\" required=\"false\" desc=\"A semicolon-separated list of instant messenger types, linked with IMValues. Valid values are GOOGLETALK, AIM, YAHOO, SKYPE, QQ, MSN, ICQ, and JABBER.\" />" +
"    <attr name=\"IMValues\"           xs:type=\"string\"   readonly=\"false\" required=\"false\" desc=\"A semicolon-separated list of instant messenger names, linked with IMTypes.\" />" +
"    <attr name=\"WebsiteTypes\"       xs:type=\"string\"   readonly=\"false\" required=\"false\" desc=\"A semicolon-separated list of website types, linked to WebsiteValues. Valid values are HOMEPAGE, BLOG, PROFILE, HOME, WORK, OTHER, and FTP.\" />" +
"    <attr name=\"WebsiteValues\"      xs:type=\"string\"   readonly=\"false\" required=\"false\" desc=\"A semicolon-separated list of website names, linked to WebsiteTypes.\" />" +
"    <attr name=\"ETag\"               xs:type=\"string\"   readonly=\"true\"  required=\"false\" desc=\"The ETag of the resource. (Note that the quotation marks are part of the ETag.)\" />" +
"    <attr name=\"Updated\"            xs:type=\"datetime\" readonly=\"true\"  required=\"false\" desc=\"The last time the contact was updated.\" />" +
"    <attr name=\"SelfLink\"           xs:type=\"string\"   readonly=\"true\"  required=\"false\" desc=\"The self link of the contact.\" />" +
"    <attr name=\"EditLink\"           xs:type=\"string\"   readonly=\"true\"  required=\"false\" desc=\"The edit link of the contact.\" />" +
"    <!-- Handled by rows@next - Default 100 ItemsPerPage    <attr name=\"StartIndex\"        xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"\" />" +
"    <attr name=\"NextIndex\"         xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"\" />" +
"    -->" +
"        <input name=\"*\"      desc=\"This value passes through all inputs.\"/>" +
"    <input name=\"Domain\" desc=\"If specified, this field will use domain contacts instead of user contacts in SELECT/INSERT queries. Does not apply for UPDATE/DELETE.  For example, example.com.\" />" +
"      </rsb:info>" +
"  \t<!-- Operation definitions -->" +
"  <rsb:script method=\"GET\">" +
"    <rsb:set attr=\"action\" value=\"Get\" />" +
"    <rsb:call op=\"googleadoContacts\" out=\"toout\" ignoreprefix=\"ggl\">" +
"      <rsb:push item=\"toout\"/>" +
"    </rsb:call>" +
"  </rsb:script>" +
"  " +
"  <rsb:script method=\"POST\">" +
"    <rsb:set attr=\"action\" value=\"Post\" />" +
"    <rsb:call op=\"googleadoContacts\" out=\"toout\" ignoreprefix=\"ggl\">" +
"      <rsb:push item=\"toout\"/>" +
"    </rsb:call>" +
"  </rsb:script>" +
"  " +
"  <rsb:script method=\"MERGE\">" +
"    <rsb:set attr=\"action\" value=\"Merge\" />" +
"    <rsb:call op=\"googleadoContacts\" out=\"toout\" ignoreprefix=\"ggl\">" +
"      <rsb:push item=\"toout\"/>" +
"    </rsb:call>" +
"  </rsb:script>" +
"  " +
"  <rsb:script method=\"DELETE\">" +
"    <rsb:set attr=\"action\" value=\"Delete\" />" +
"    <rsb:call op=\"googleadoContacts\" out=\"toout\" ignoreprefix=\"ggl\">" +
"      <rsb:push item=\"toout\"/>" +
"    </rsb:call>" +
"  </rsb:script>" +
"</rsb:script>"
);
		
		// Directions table. It has only a GET block, so it can be queried but has no insert,
		// update or delete path. Rows are keyed by the step number in Id, and the leg columns sit
		// beside the per-step columns. Waypoints is a pipe-separated list of addresses or
		// coordinates. OptimizeWaypoints, Alternatives, Avoid and Units list their allowed values
		// in a values attribute. The single block sets action to Get and calls googleadoDirections
		// with the ggl prefix.
		gtable.put("DIRECTIONS.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
		"  <rsb:info title=\"Directions\" description=\"Provides directions between locations.\">" +
		"    \t    <attr name=\"Id\"                    xs:type=\"string\" readonly=\"true\"  key=\"true\"       desc=\"The identifying step number for this leg of the directions.\" />" +
		"\t\t<attr name=\"StartAddress\"          xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The human-readable address (typically a street address) reflecting the start location of this leg.\" />" +
		"    <attr name=\"EndAddress\"            xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The human-readable address (typically a street address) reflecting the end location of this leg.\" />" +
		"    <attr name=\"Duration\"              xs:type=\"string\" readonly=\"true\"  required=\"false\" desc=\"The total duration of this leg.\" />" +
		"\t\t<attr name=\"Distance\"              xs:type=\"string\" readonly=\"true\"  required=\"false\" desc=\"The total distance covered by this leg.\" />" +
		"    <attr name=\"StartLocation\"         xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The latitude/longitude coordinates of the origin of this leg.\" />" +
		"\t\t<attr name=\"EndLocation\"           xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The latitude/longitude coordinates of the given destination of this leg.\" />" +
		"\t\t<attr name=\"TravelMode\"            xs:type=\"string\" readonly=\"true\"  required=\"false\" desc=\"The mode of transport to use when calculating directions.\" />" +
		"\t\t<attr name=\"StepHTMLInstructions\"  xs:type=\"string\" readonly=\"true\"  required=\"false\" desc=\"The formatted instructions for this step, presented as an HTML text string.\" />" +
		"\t\t<attr name=\"StepDistance\"          xs:type=\"string\" readonly=\"true\"  required=\"false\" desc=\"The distance covered by this step, until the next step.\" />" +
		"\t\t<attr name=\"StepDuration\"          xs:type=\"string\" readonly=\"true\"  required=\"false\" desc=\"The typical time required to perform the step, until the next step.\" />" +
		"\t\t<attr name=\"StepStartLocation\"     xs:type=\"string\" readonly=\"true\"  required=\"false\" desc=\"The location of the starting point of this step, formatted as a single set of latitude and longitude fields.\" />" +
		"\t\t<attr name=\"StepEndLocation\"       xs:type=\"string\" readonly=\"true\"  required=\"false\" desc=\"The location of the starting point of this step, formatted as a single set of latitude and longitude fields.\" />" + 
		"       <input name=\"Waypoints\"          desc=\"A pipe-separated list of waypoints that alter a route by routing it through the specified location(s). A waypoint is specified as either a latitude/longitude coordinate or as an address that will be geo-coded; for example, Barossa Valley,SA|Clare,SA|Connawarra,SA|McLaren Vale.\" />" +
		"\t<input name=\"OptimizeWaypoints\"  desc=\"If set to true, this field allows the Directions service to optimize the provided route by rearranging the waypoints in a more efficient order.\" values=\"TRUE, FALSE\" />" +
		"\t\t<input name=\"Alternatives\"       desc=\"If set to true, this field specifies that the Directions service may provide more than one alternative route in the response.\" values=\"TRUE,FALSE\"/>" +
		"\t\t<input name=\"Avoid\"              desc=\"This field indicates that the calculated route(s) should avoid the indicated features: TOLLS indicates that the calculated route should avoid toll roads and bridges; HIGHWAYS indicates that the calculated route should avoid highways.\" values=\"TOLLS,HIGHWAYS\"/>" +
		"\t\t<input name=\"Units\"              desc=\"The unit system to use when displaying results. Available values are METRIC and IMPERIAL.\" values=\"METRIC, IMPERIAL\"/>" +
		"\t\t<input name=\"Region\"             desc=\"The region code, specified as a ccTLD (top-level domain) two-character value.\"/>" +
		"\t\t<input name=\"Language\"           desc=\"The language in which to return results.\"/>" +
		"    <input name=\"*\"                  desc=\"This value passes through all inputs.\"/>" + 
		"  </rsb:info>" +
		"  <!-- Operation definitions -->" +
		"  <rsb:script method=\"GET\">" + 
		"    <rsb:set attr=\"action\" value=\"Get\" />" + 
		"    <rsb:call op=\"googleadoDirections\" out=\"toout\" ignoreprefix=\"ggl\">" + 
		"      <rsb:push item=\"toout\"/>" + 
		"    </rsb:call>" +
		"  </rsb:script>" +
		"</rsb:script>");
		
		// Drive files and folders table under the ggd prefix, with GET, POST, MERGE and DELETE all
		// calling googleadoGDrive. IncludeFiles defaults to TRUE, and setting it to FALSE limits
		// results to folders. According to its description, the Query input takes a Drive query
		// that overrides WHERE conditions, so a filter given in both places follows Query. Size is
		// typed long. ParentIds, ParentIsRoot, ChildIds and ChildLinks are semicolon-separated
		// lists, and ParentIsRoot holds one boolean for each entry in ParentIds.
		gtable.put("GDRIVE.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
				"  <rsb:info title=\"GDrive\" description=\"Create, update, delete, and query the files and folders contained in a user's Google Drive.\">" + 
				"    <!-- Column definitions -->" + 
				"    <attr name=\"Id\"           xs:type=\"string\"   readonly=\"true\"  key=\"true\"       desc=\"The unique identifier of the Google Drive resource.\" />" + 
				"    <attr name=\"Title\"        xs:type=\"string\"   readonly=\"false\" required=\"false\" desc=\"The title of the file or folder.\" />" + 
				"    <attr name=\"Description\"  xs:type=\"string\"   readonly=\"false\" required=\"false\" desc=\"A short description of the file or folder.\" />" + 
				"    <attr name=\"Formats\"      xs:type=\"string\"   readonly=\"true\"  required=\"false\" desc=\"A comma-separated list of the file formats.\" />" + 
				"    <attr name=\"Extension\"    xs:type=\"string\"   readonly=\"true\"  required=\"false\" desc=\"The extension of the file.\" />" + 
				"    <attr name=\"MIMEType\"     xs:type=\"string\"   readonly=\"false\" required=\"false\" desc=\"The MIME type of the file.\" />" + 
				"    <attr name=\"CreatedDate\"  xs:type=\"datetime\" readonly=\"true\"  required=\"false\" desc=\"The creation date of the file or folder.\" />" + 
				"    <attr name=\"ModifiedDate\" xs:type=\"datetime\" readonly=\"false\" required=\"false\" desc=\"The last modified date of the file or folder.\" />" + 
				"    <attr name=\"Size\"         xs:type=\"long\"     readonly=\"true\"  required=\"false\" desc=\"The size of the file in bytes.\" />" + 
				"    <attr name=\"Owners\"       xs:type=\"string\"   readonly=\"true\"  required=\"false\" desc=\"A comma-separated list of owners.\" />" + 
				"    <attr name=\"Folder\"       xs:type=\"boolean\"  readonly=\"true\"  required=\"false\" desc=\"This field shows whether or not the resource is a folder.\" />" + 
				"    <attr name=\"Starred\"      xs:type=\"boolean\"  readonly=\"false\" required=\"false\" desc=\"This field sets whether or not the resource is starred.\" />" + 
				"    <attr name=\"Restricted\"   xs:type=\"boolean\"  readonly=\"false\" required=\"false\" desc=\"This field sets whether or not the resource is restricted. If the file is restricted it is not downloadable by viewers.\" />" + 
				"    <attr name=\"Hidden\"       xs:type=\"boolean\"  readonly=\"false\" required=\"false\" desc=\"This field sets whether or not the resource is hidden.\" />" + 
				"    <attr name=\"Trashed\"      xs:type=\"boolean\"  readonly=\"false\" required=\"false\" desc=\"This field sets whether or not the resource has been moved to the trash.\" />" + 
				"    <attr name=\"Viewed\"       xs:type=\"boolean\"  readonly=\"false\" required=\"false\" desc=\"This field sets whether or not the resource has been viewed by the current user.\" />" + 
				"    <attr name=\"ETag\"         xs:type=\"string\"   readonly=\"true\"  required=\"false\" desc=\"The ETag of the file or folder.\" />" + 
				"    <attr name=\"ParentIds\"    xs:type=\"string\"   readonly=\"true\"  required=\"false\" desc=\"A semicolon-separated list of parent folder Ids.\" />" + 
				"    <attr name=\"ParentIsRoot\" xs:type=\"string\"   readonly=\"true\"  required=\"false\" desc=\"A semicolon-separated list of booleans indicating if the parent folder is the root folder.\" />" + 
				"    <attr name=\"ChildIds\"     xs:type=\"string\"   readonly=\"true\"  required=\"false\" desc=\"A semicolon-separated list of child resource Ids.\" />" + 
				"    <attr name=\"ChildLinks\"   xs:type=\"string\"   readonly=\"true\"  required=\"false\" desc=\"A semicolon-separated list of child resource links.\" />" + 
				"    <!-- Psuedo-Column definitions -->" + 
				"    <input name=\"IncludeFiles\" desc=\"This field sets whether or not to include files in the results. When set to FALSE, only folders will be returned.\" values=\"TRUE,FALSE\" default=\"TRUE\" />" + 
				"    <input name=\"Query\"        desc=\"This field accepts a valid Google Drive SDK query, which overrides conditionals in the WHERE clause.\" />" + 
				"    <input name=\"*\"            desc=\"This value passes through all inputs.\"/>" + 
				"    </rsb:info>" + 
				"    <!-- Operation definitions -->" + 
				"  <rsb:script method=\"GET\">" + 
				"    <rsb:set attr=\"action\" value=\"Get\" />" + 
				"    <rsb:call op=\"googleadoGDrive\" out=\"toout\" ignoreprefix=\"ggd\">" + 
				"      <rsb:push item=\"toout\"/>" + 
				"    </rsb:call>" + 
				"  </rsb:script>" + 
				"  " + 
				"  <rsb:script method=\"POST\">" + 
				"    <rsb:set attr=\"action\" value=\"Post\" />" + 
				"    <rsb:call op=\"googleadoGDrive\" out=\"toout\" ignoreprefix=\"ggd\">" + 
				"      <rsb:push item=\"toout\"/>" + 
				"    </rsb:call>" + 
				"  </rsb:script>" + 
				"  " + 
				"  <rsb:script method=\"MERGE\">" + 
				"    <rsb:set attr=\"action\" value=\"Merge\" />" + 
				"    <rsb:call op=\"googleadoGDrive\" out=\"toout\" ignoreprefix=\"ggd\">" + 
				"      <rsb:push item=\"toout\"/>" + 
				"    </rsb:call>" + 
				"  </rsb:script>" + 
				"  " + 
				"  <rsb:script method=\"DELETE\">" + 
				"    <rsb:set attr=\"action\" value=\"Delete\" />" + 
				"    <rsb:call op=\"googleadoGDrive\" out=\"toout\" ignoreprefix=\"ggd\">" + 
				"      <rsb:push item=\"toout\"/>" + 
				"    </rsb:call>" + 
				"  </rsb:script>" +
				"  </rsb:script>"
				);
						
		// Drive permissions table. It declares two key columns, PermissionId and ResourceId, so a
		// row is identified by the pair rather than by either one alone. Role, Type, Value and
		// AdditionalRoles are writable, while ETag is read-only. An entityname setting appears
		// only inside an XML comment and has no effect. The four method blocks call
		// googleadoGDriveACL with the ggd prefix.
		gtable.put("GDRIVEACL.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
				"  <rsb:info title=\"GDriveACL\" description=\"Create, update, delete, and query permissions for resources in a user's Google Drive.\">" + 
				"    <!-- Column definitions -->" + 
				"    <attr name=\"PermissionId\"    xs:type=\"string\" readonly=\"true\"  key=\"true\"       desc=\"The Id of the permission for the resource.\" />" + 
				"    <attr name=\"ResourceId\"      xs:type=\"string\" readonly=\"true\"  key=\"true\"       desc=\"The Id of the resource (a file or folder).\" />" + 
				"    <attr name=\"Role\"            xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The role specified for the permission.\" />" + 
				"    <attr name=\"Type\"            xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The type entity to which the permission applies.\" />" + 
				"    <attr name=\"Value\"           xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"The value for the permission type.\" />" + 
				"    <attr name=\"AdditionalRoles\" xs:type=\"string\" readonly=\"false\" required=\"false\" desc=\"Additional roles (if any) for the user, group, or domain.\" />" + 
				"    <attr name=\"ETag\"            xs:type=\"string\" readonly=\"true\"  required=\"false\" desc=\"The ETag of the permission.\" />" + 
				"        <!-- Psuedo-Column definitions -->" + 
				"    <input name=\"*\"                desc=\"This value passes through all inputs.\"/>" + 
				"    </rsb:info>" + 
				"    <!-- Important table information -->" + 
				"    <!-- <rsb:set attr=\"entityname\"     value=\"Account\"/> -->" + 
				"    <!-- Operation definitions -->" + 
				"  <rsb:script method=\"GET\">" + 
				"    <rsb:set attr=\"action\" value=\"Get\" />" + 
				"    <rsb:call op=\"googleadoGDriveACL\" out=\"toout\" ignoreprefix=\"ggd\">" + 
				"      <rsb:push item=\"toout\"/>" + 
				"    </rsb:call>" + 
				"  </rsb:script>" + 
				"  " + 
				"  <rsb:script method=\"POST\">" + 
				"    <rsb:set attr=\"action\" value=\"Post\" />" + 
				"    <rsb:call op=\"googleadoGDriveACL\" out=\"toout\" ignoreprefix=\"ggd\">" + 
				"      <rsb:push item=\"toout\"/>" + 
				"    </rsb:call>" + 
				"  </rsb:script>" + 
				"  " + 
				"  <rsb:script method=\"MERGE\">" + 
				"    <rsb:set attr=\"action\" value=\"Merge\" />" + 
				"    <rsb:call op=\"googleadoGDriveACL\" out=\"toout\" ignoreprefix=\"ggd\">" + 
				"      <rsb:push item=\"toout\"/>" + 
				"    </rsb:call>" + 
				"  </rsb:script>" + 
				"  " + 
				"  <rsb:script method=\"DELETE\">" + 
				"    <rsb:set attr=\"action\" value=\"Delete\" />" + 
				"    <rsb:call op=\"googleadoGDriveACL\" out=\"toout\" ignoreprefix=\"ggd\">" + 
				"      <rsb:push item=\"toout\"/>" + 
				"    </rsb:call>" + 
				"  </rsb:script></rsb:script>"
				);
		
		// System table for testing a connection. It declares no columns and no method blocks; its
		// statements sit directly in the script. They set Operation to googleContactList with
		// MaxResults 1 and call googleadoStoredProcedures without pushing anything, so running it
		// asks for a single result and returns no rows. Because the key ends in .RSD, the Tables
		// filter in forConnection treats it as a table.
		gtable.put("SYS_CONNECT.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
		"  <rsb:info title=\"sys_connect\" description=\"This is a system table that allows you to test a connection.\">" +
		"  </rsb:info>" +
		"  " +
		"  <rsb:set attr=\"Operation\" value=\"googleContactList\" />" +
		"  <rsb:set attr=\"MaxResults\" value=\"1\" />" +
		"  <rsb:call op=\"googleadoStoredProcedures\" out=\"toout\" ignoreprefix=\"ggl\"/>" +
		"  " +
		"  \t</rsb:script>"
		);
		
		// Procedure that logs in with User, Password and Service, all required. It sets Operation
		// to googleAuth and calls googleadoStoredProcedures. The AuthToken output is meant for
		// later calls to the same service. Its description sends OAuth users to the GetAccessToken
		// procedure, which in this table is GETOAUTHACCESSTOKEN.RSB.
		gtable.put("AUTHENTICATE.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">"+
				"\t<rsb:info title=\"Authenticate\" description=\"Authenticate using the Google login service.  For OAuth login, see GetAccessToken.\">"+
				"\t\t<input name=\"User\"       desc=\"The username used to authenticate with Google.\" required=\"true\" /> "+
				"\t\t<input name=\"Password\"   desc=\"The password used to authenticate with Google.\" required=\"true\" /> "+
				"\t\t<input name=\"Service\"    desc=\"The service identifier to authenticate with (e.g., Blogger, Calendar, Docs, or Spreadsheets).\" required=\"true\" /> "+
				"\t\t\t<output name=\"AuthToken\" desc=\"The authentication token returned from Google. This can be used in subsequent calls to other operations for this particular service.\"/> "+
				"\t</rsb:info>"+
				"\t<rsb:set attr=\"Operation\" value=\"googleAuth\" />"+
				"  <rsb:call op=\"googleadoStoredProcedures\" out=\"toout\" ignoreprefix=\"ggl\">"+
				"    <rsb:push item=\"toout\" />"+
				"  </rsb:call>"+
				"</rsb:script>"
				);
		// Procedure that deletes a feed entry by setting Operation to googleDataDelete on
		// googleadoStoredProcedures. Service and Editlink are required. The edit link is the value
		// that SEARCHGOOGLEDATA.RSB returns as EditLink, so a delete normally follows a search.
		// The outputs echo the deleted entry's Id, Title, Updated and EditLink along with a
		// Success flag.
		gtable.put("DELETEGOOGLEDATA.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">"+			
				"\t<rsb:info title=\"Delete Google Data\" description=\"GData: Deletes all the entries of a particular feed for a specific string.\">"+
				"\t\t<input name=\"Service\" description=\"The service identifier to authenticate with (e.g., Blogger, Calendar, Docs, or Spreadsheets). Refer to the Google Data API documentation for details.\"  required=\"true\"/> "+
				"\t\t<input name=\"Editlink\" description=\"The edit link of the entry to delete. This can be obtained by a call to the SearchGoogleData stored procedure.\"  required=\"true\"/> "+
				"\t\t"+
				"\t\t<output name=\"Id\" desc=\"The identifier of the entry.\"/> "+
				"\t\t<output name=\"Title\" desc=\"The title of the entry.\"/> "+
				"\t\t<output name=\"Updated\" desc=\"The latest updated date and time of the entry.\"/> "+
				"\t\t<output name=\"EditLink\" desc=\"The edit link for the entry. Used for subsequent updating and/or deleting.\"/> "+
				"\t\t<output name=\"Success\" desc=\"A boolean indication of a successful deletion.\"/> "+
				"\t\t"+
				"\t</rsb:info>"+
				"\t  <rsb:set attr=\"Operation\" value=\"googleDataDelete\" />"+
			      "  <rsb:call op=\"googleadoStoredProcedures\" out=\"toout\" ignoreprefix=\"ggl\">"+
			      "    <rsb:push item=\"toout\" />"+
			      "  </rsb:call></rsb:script>");			
		
		// Procedure that downloads a Drive file by Id. It sets Operation to
		// googledriveDownloadFile but calls googleadoDownloadDocument, not the generic
		// stored-procedure operation. When LocalFile is set, the file is written to that path.
		// When LocalFile is empty, the content comes back in FileData, BASE64 by default or raw
		// with Encoding NONE. FileFormat defaults to text/plain and lists the export formats it
		// accepts.
		gtable.put("DOWNLOADDOCUMENT.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">"+
				"\t<rsb:info title=\"Download Document\" description=\"Downloads a file from the user&apos;s Google Drive.\">"+
				"\t      <input  name=\"Id\"            desc=\"The Id of the resource to be downloaded.\" required=\"true\" />" + 
				"    <input  name=\"FileFormat\"    desc=\"The file format to be applied when saving the file, such as text/plain.\" values=\"application/vnd.openxmlformats-officedocument.wordprocessingml.document, application/vnd.oasis.opendocument.text, application/rtf, text/html, text/plain, application/pdf\" default=\"text/plain\" />" +
				"    <input  name=\"LocalFile\"     desc=\"The local file path including the file name for the location where the file will be saved on disk. Leave empty to keep the file in memory.\" />" +
				"    <input  name=\"Encoding\"      desc=\"If the LocalFile input is left empty, the data will be output to FileData in the specified encoding.\" values=\"NONE, BASE64\" default=\"BASE64\" />" +
				
				"        <output name=\"FileData\"      desc=\"If the LocalFile input is empty, file data will be output in the format specified by the Encoding input.\" />" +
				"    <output name=\"Success\"       desc=\"This value shows a boolean indication of whether the operation was successful or not.\" />" +
				
				"\t\t</rsb:info>"+
				"\t\t<rsb:set attr=\"Operation\" value=\"googledriveDownloadFile\" />" + 
				"  <rsb:call op=\"googleadoDownloadDocument\" out=\"toout\" ignoreprefix=\"ggd\">"+
				"    <rsb:push item=\"toout\"/>"+
				"\t</rsb:call>"+
				"\t</rsb:script>");

		
		// Procedure that computes distance and travel time between Origins and Destinations, both
		// required and pipe-separated. It sets Operation to googleDistance on
		// googleadoStoredProcedures. For example, Origins A|B with Destinations C gives two
		// origins against one destination. Its Mode, Avoid and Units values are written in lower
		// or mixed case, unlike the upper-case values that the Directions table lists for the same
		// ideas.
		gtable.put("GETDISTANCE.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">"+
				"\t<rsb:info title=\"Get Distance\" desc=\"Calculates directions between locations.\">"+
				"\t\t<input name=\"Origins\"        desc=\"One or more addresses and/or textual latitude/longitude values, separated with the pipe (|) character, that are used to calculate distance and time.\" required=\"true\" /> "+
				"\t\t<input name=\"Destinations\"   desc=\"One or more addresses and/or textual latitude/longitude values, separated with the pipe (|) character, that are used to calculate distance and time.\" required=\"true\" /> "+
				"\t\t<input name=\"Mode\"           desc=\"This field specifies what mode of transportation to use when calculating distance.\" values=\"Driving,Walking,Bicycling\"/>"+
				"\t\t<input name=\"Avoid\"          desc=\"This field indicates that the calculated routes should avoid the indicated features: 'tolls' indicates that the calculated route should avoid toll roads/bridges; 'highways' indicates that the calculated route should avoid highways.\" values=\"tolls,highways\"/>"+
				"\t\t<input name=\"Units\"          desc=\"This field specifies what unit system to use when displaying results.\" values=\"metric,imperial\"/>"+
				"\t\t<input name=\"Language\"       desc=\"The language in which to return results.\"/>"+
				"\t\t<output name=\"Origin_Address\"      desc=\"The origin address.\" />"+
				"\t\t<output name=\"Destination_Address\" desc=\"The destination address.\" />"+
				"\t\t<output name=\"Duration\"            desc=\"The duration of the route.\" />"+
				"\t\t<output name=\"Distance\"            desc=\"The total distance of the route.\" />"+
				"\t</rsb:info>"+
				"\t  <rsb:set attr=\"Operation\" value=\"googleDistance\" />"+
				"  <rsb:call op=\"googleadoStoredProcedures\" out=\"toout\" ignoreprefix=\"ggl\">"+
				"    <rsb:push item=\"toout\" />"+
				"  </rsb:call>"+
				"  </rsb:script>");

		// Procedure that geocodes Address, or reverse-geocodes it when Address is a
		// comma-separated latitude and longitude. It sets Operation to googleGeocode and calls
		// googleadoGetGeocode rather than the generic stored-procedure operation. The outputs give
		// the bounding latitudes and longitudes of the address in addition to its coordinates,
		// postal code, country and place names.
		gtable.put("GETGEOCODE.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">"+
				"\t<rsb:info title=\"Get Geocode\"  description=\"Retrieves geo-code information for an address from Google.\">"+
				"\t\t<input name=\"Address\"        desc=\"The address to look up. This can be a comma-separated latitude and longitude used for reverse geo-coding.\" /> "+
				"\t\t<output name=\"Area\"          desc=\"The name of the area containing the address (i.e, state, province, etc.)\"/> "+
				"\t\t<output name=\"Coordinates\"   desc=\"The longitude and latitude of the address.\"/> "+
				"\t\t<output name=\"CountryCode\"   desc=\"The two-character country code.\"/> "+
				"\t\t<output name=\"CountryName\"   desc=\"The common name of the country.\"/> "+
				"\t\t<output name=\"LatitudeNorth\" desc=\"The latitude of the north side of the address.\"/> "+
				"\t\t<output name=\"LatitudeSouth\" desc=\"The latitude of the south side of the address.\"/> "+
				"\t\t<output name=\"Locality\"      desc=\"The name of the locality containing the address (i.e, city, township, etc.)\"/> "+
				"\t\t<output name=\"LongitudeEast\" desc=\"The longitude of the east side of the address.\"/> "+
				"\t\t<output name=\"LongitudeWest\" desc=\"The longitude of the west side of the address.\"/> "+
				"\t\t<output name=\"PostalCode\"    desc=\"The postal code for the address, if any.\"/> "+
				"\t\t<output name=\"ThoroughFare\"  desc=\"The name of the thoroughfare where the address is located.\"/> "+
				"\t\t"+
				"\t</rsb:info>"+
				"  <rsb:set attr=\"Operation\" value=\"googleGeocode\" />"+
				"  <rsb:call op=\"googleadoGetGeocode\" out=\"toout\" ignoreprefix=\"ggl\">"+
				"    <rsb:push item=\"toout\" />"+
				"  </rsb:call>"+
				"\t</rsb:script>");

		// Token exchange step of OAuth. It fixes grant_type to CODE, sets Operation to
		// googleauthGetOAuthAccessToken and calls googleadoOAuth. REFRESHOAUTHACCESSTOKEN.RSB runs
		// the same operation with grant_type REFRESH, so this constant is what tells the two
		// procedures apart. AuthMode defaults to WEB, where Verifier carries the code Google
		// returned after consent. According to the AccessType description, OFFLINE is what yields
		// a refresh token. The default Scope lists the calendar, contacts, docs and drive scopes
		// separated by spaces.
		gtable.put("GETOAUTHACCESSTOKEN.RSB","<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">"+
				"  <rsb:info title=\"Get OAuth Access Token\" description=\"Obtains the OAuth access token to be used for authentication with various Google services.\">"+
				"    <input name=\"AuthMode\"       desc=\"The type of authentication mode to use.\" values=\"APP, WEB\" default=\"WEB\" required=\"true\"/>"+
				"    <input name=\"Verifier\"       desc=\"The verifier code returned by Google after permission for the app to connect has been granted.  WEB Authmode only.\" />"+
				"    <input name=\"Scope\"          desc=\"The scope of access to Google APIs.  By default, access to all APIs used by this data provider will be specified.\" default=\"https://www.google.com/calendar/feeds/ https://www.google.com/m8/feeds/ https://docs.google.com/feeds/ https://www.googleapis.com/auth/drive\" required=\"true\"/>"+
				"    <input name=\"CallbackURL\"    desc=\"This field determines where the response is sent. The value of this parameter must exactly match one of the values registered in the APIs Console, including the HTTP or HTTPS schemes, capitalization, and trailing forward slash ('/').\" />"+
				"    <input name=\"ApprovalPrompt\" desc=\"This field indicates if the user should be re-prompted for consent. The default is AUTO, so a given user should only see the consent page for a given set of scopes the first time through the sequence. If set to FORCE, then the user sees a consent page even if they have previously given consent to your application for a given set of scopes.\" values=\"AUTO,FORCE\" default=\"AUTO\" required=\"true\"/>"+
				"    <input name=\"AccessType\"     desc=\"This field indicates if your application needs to access a Google API when the user is not present at the browser. This parameter defaults to ONLINE. If your application needs to refresh access tokens when the user is not present at the browser, then use OFFLINE. This will result in your application obtaining a refresh token the first time your application exchanges an authorization code for a user.\" Values=\"ONLINE,OFFLINE\" default=\"ONLINE\" required=\"true\" />"+
				"    <input name=\"State\"          desc=\"This field indicates any state which may be useful to your application upon receipt of the response. Your application receives the same value it sent, as this parameter makes a round-trip to the Google authorization server and back. Uses include redirecting the user to the correct resource in your site, using nonces, and mitigating cross-site request forgery.\" />"+
				"    <output name=\"OAuthAccessToken\"  desc='The authentication token returned from Google. This can be used in subsequent calls to other operations for this particular service.'/>"+
				"    <output name=\"OAuthRefreshToken\" desc='A token that may be used to obtain a new access token.'/>"+
				"    <output name=\"ExpiresIn\"         desc='The remaining lifetime on the access token.'/>"+
				"      </rsb:info>"+
				"  <rsb:set attr=\"grant_type\" value=\"CODE\" />"+
				"  <rsb:set attr=\"Operation\" value=\"googleauthGetOAuthAccessToken\" />"+
				"  <rsb:call op=\"googleadoOAuth\" out=\"toout\" ignoreprefix=\"ggl\">"+
				"    <rsb:push item=\"toout\" />"+
				"  </rsb:call>"+
				"\t</rsb:script>");

		// GETOAUTHAUTHORIZATIONURL.RSB: response_type is fixed to CODE rather than taken from the
		// inputs, and the only output is URL. Scope, CallbackURL, ApprovalPrompt, AccessType and
		// State are declared again in GETOAUTHACCESSTOKEN.RSB, so keep both declarations in step
		// when one changes.
		gtable.put("GETOAUTHAUTHORIZATIONURL.RSB","<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">"+
				"  <rsb:info title=\"Get OAuth Authorization URL\" description=\"Obtains the OAuth authorization URL used for authentication with various Google services.\">"+
				"      <input name=\"Scope\"          desc=\"The scope of access to Google APIs.  By default, access to all APIs used by this data provider will be specified.\" default=\"https://www.google.com/calendar/feeds/ https://www.google.com/m8/feeds/ https://docs.google.com/feeds/ https://www.googleapis.com/auth/drive\" required=\"true\"/>"+
				"    <input name=\"CallbackURL\"    desc=\"This field determines where the response is sent. The value of this parameter must exactly match one of the values registered in the APIs Console, including the HTTP or HTTPS schemes, capitalization, and trailing forward slash, ('/').\" />"+
				"    <input name=\"ApprovalPrompt\" desc=\"This field indicates if the user should be re-prompted for consent. The default is AUTO, so a given user should only see the consent page for a given set of scopes the first time through the sequence. If the value is FORCE, then the user sees a consent page even if they have previously given consent to your application for a given set of scopes.\" values=\"AUTO,FORCE\" default=\"AUTO\" required=\"true\"/>"+
				"    <input name=\"AccessType\"     desc=\"This field indicates if your application needs to access a Google API when the user is not present at the browser. This parameter defaults to ONLINE. If your application needs to refresh access tokens when the user is not present at the browser, then use OFFLINE. This will result in your application obtaining a refresh token the first time your application exchanges an authorization code for a user.\" Values=\"ONLINE,OFFLINE\" default=\"ONLINE\" required=\"true\" />"+
				"    <input name=\"State\"          desc=\"This field indicates any state which may be useful to your application upon receipt of the response. Your application receives the same value it sent, as this parameter makes a round-trip to the Google authorization server and back. Uses include redirecting the user to the correct resource in your site, using nonces, and mitigating cross-site request forgery.\" />"+
				"    <output name=\"URL\"           desc='The URL to complete user authentication.'/>"+
				"      </rsb:info>"+
				"  <rsb:set attr=\"response_type\" value=\"CODE\" />"+
				"  <rsb:set attr=\"Operation\" value=\"googleauthGetOAuthAuthorizationURL\" />"+
				"  <rsb:call op=\"googleadoOAuth\" out=\"toout\" ignoreprefix=\"ggl\">"+
				"    <rsb:push item=\"toout\" />"+
				"  </rsb:call>"+
				"\t</rsb:script>");

		// Procedure that lists Google Talk contacts by setting Operation to googleTalkBuddies on
		// googleadoStoredProcedures. Domain only names the account's domain when a Google Apps
		// account is used. Subscription is returned as a number whose meanings the output
		// description gives, from 0 for none through 4 for remove.
		gtable.put("LISTBUDDIES.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">"+
				"\t<rsb:info title=\"List Buddies\" description=\"Gets a list of Google Talk contacts.\">"+
				"\t\t<input name=\"Domain\"        desc=\"The domain under which the user will be authenticated. When using a Google Apps account specify the account's domain.\" /> "+
				"\t\t<output name=\"Group\"        desc=\"The group your contact belongs to.\"/> "+
				"\t\t<output name=\"Id\"           desc=\"The username of your contact.\"/> "+
				"\t\t<output name=\"Name\"         desc=\"The real name of the buddy.\"/> "+
				"\t\t<output name=\"Nickname\"     desc=\"The nickname of the buddy, if one exists.\"/> "+
				"\t\t<output name=\"Subscription\" desc=\"The subscription status of your contact. Valid values: 0=none, 1=to, 2=from, 3=both, 4=remove.\"/> "+
				"\t</rsb:info>"+
				"  <rsb:set attr=\"Operation\" value=\"googleTalkBuddies\" />"+
				"  <rsb:call op=\"googleadoStoredProcedures\" out=\"toout\" ignoreprefix=\"ggl\">"+
				"    <rsb:push item=\"toout\" />"+
				"  </rsb:call>"+
				" </rsb:script>");

		// Procedure that trades the required OAuthRefreshToken for a new access token. It shares
		// Operation googleauthGetOAuthAccessToken and the googleadoOAuth call with
		// GETOAUTHACCESSTOKEN.RSB and differs only in setting grant_type to REFRESH. Its outputs
		// carry the same three names, OAuthAccessToken, OAuthRefreshToken and ExpiresIn, so the
		// results of either procedure have one shape.
		gtable.put("REFRESHOAUTHACCESSTOKEN.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">"+
				"  <rsb:info title=\"Refresh OAuth Access Token\" description=\"Refreshes the OAuth access token used for authentication with various Google services.\">"+
				"    <input name=\"OAuthRefreshToken\"  desc=\"The refresh token returned from the original authorization code exchange.\" required=\"true\" />"+
				"    <output name=\"OAuthAccessToken\"  desc='The authentication token returned from Google. This can be used in subsequent calls to other operations for this particular service.'/>"+
				"    <output name=\"OAuthRefreshToken\" desc='A token that may be used to obtain a new access token.'/>"+
				"    <output name=\"ExpiresIn\"         desc='The remaining lifetime on the access token.'/>"+
				"  </rsb:info>"+
				"  <rsb:set attr=\"grant_type\" value=\"REFRESH\" />"+
				"  <rsb:set attr=\"Operation\" value=\"googleauthGetOAuthAccessToken\" />"+
				"  <rsb:call op=\"googleadoOAuth\" out=\"toout\" ignoreprefix=\"ggl\">"+
				"    <rsb:push item=\"toout\" />"+
				"  </rsb:call>"+
				"\t</rsb:script>");
		

		// Web search procedure. It sets results to LARGE and Operation to googleSearchWeb, then
		// calls googleadoStoredProcedures. Search holds the terms, and Start gives the index of
		// the first result to return; among the outputs, CurrentPageIndex and MoreResultsURL
		// describe the page that came back. Safesearch defaults to ACTIVE. EstimatedResultCount is
		// the only output with a declared type, long.
		gtable.put("SEARCH.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">"+
				"\t<rsb:info title=\"Search\" description=\"Search using the Google Web search.\">"+
				"\t\t  <input name=\"Search\" description=\"The search terms.\" required=true /> "+
				"\t\t<input name=\"APIkey\" description=\"The API key affiliated with your search requests.\" /> "+
				"\t\t<input name=\"Referer\" description=\"The referer URL associated with your API key.\" /> "+
				"\t\t<input name=\"Safesearch\" description=\"This field is used to restrict search results based on Google's safe search.\" default=\"ACTIVE\" /> "+
				"\t\t<input name=\"Start\" description=\"The start index of the search results to return.\" /> "+
				"\t\t"+
				"\t\t<output name=\"CacheURL\" desc=\"The cached URL of the search result.\"/> "+
				"\t\t<output name=\"Content\" desc=\"The content of the search result.\"/> "+
				"\t\t<output name=\"Title\" desc=\"The formatted title of the search result.\"/> "+
				"\t\t<output name=\"TitleNoFormatting\" desc=\"The unformatted title of the search result.\"/> "+
				"\t\t<output name=\"UnescapedURL\" desc=\"The unescaped URL of the search result.\"/> "+
				"\t\t<output name=\"URL\" desc=\"The URL of the search result with the query string properly URL escaped.\"/> "+
				"\t  <output name=\"VisibleURL\" desc=\"The URL of the search result displayed to the user.\"/> " +
				"    <output name=\"EstimatedResultCount\" desc=\"The estimated count of the results returned.\" xs:type=\"long\"/> " +
				"    <output name=\"CurrentPageIndex\" desc=\"The current page index.\"/> " +
				"    <output name=\"MoreResultsURL\" desc=\"The URL used to get more results.\"/> " +
				"\t\t"+
				"\t</rsb:info>"+
				"  <rsb:set attr=\"results\" value=\"LARGE\" />"+
				"  <rsb:set attr=\"Operation\" value=\"googleSearchWeb\" />"+
				"  <rsb:call op=\"googleadoStoredProcedures\" out=\"toout\" ignoreprefix=\"ggl\">"+
				"    <rsb:push item=\"toout\" />"+
				"  </rsb:call></rsb:script>"
				);
		
		// Procedure that searches a GData feed with a required Query, for example an updated-min
		// or author term. It sets Operation to googleDataSearch on googleadoStoredProcedures.
		// Service picks the service, and URL the endpoint to send the request to. Its EditLink
		// output is the value that DELETEGOOGLEDATA.RSB and UPDATEGOOGLEDATA.RSB take, so this is
		// the call that normally comes before either of them.
		gtable.put("SEARCHGOOGLEDATA.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">"+
				"\t<rsb:info title=\"Search Google Data\" description=\"Searches all the entries of a particular feed for a specific string.\">"+
				"\t\t  <input name=\"Query\" description=\"A GData query string to search with (e.g., 'updated-min=2006-10-26T08:47:39' or 'author=Alex').\" required=\"true\" /> "+
				"\t\t<input name=\"Service\" description=\"The service identifier to authenticate with (e.g., Blogger, Calendar, Docs, or Spreadsheets). Refer to the Google Data API documentation for details.\" /> "+
				"\t\t<input name=\"URL\" description=\"The endpoint URL to submit GData requests to.\" /> "+
				"\t\t"+
				"\t\t<output name=\"Id\" desc=\"The identifier of the entry.\"/> "+
				"\t\t<output name=\"Title\" desc=\"The title of the entry.\"/> "+
				"\t\t<output name=\"Updated\" desc=\"The last updated date and time of the entry.\"/> "+
				"\t\t<output name=\"EditLink\" desc=\"The edit link for the entry. Used for subsequent updating and deleting.\"/> "+
				"\t\t<output name=\"AuthorName\" desc=\"The entry author's name.\"/> "+
				"\t\t<output name=\"AuthorEmail\" desc=\"The entry author's email.\"/> "+
				"\t\t<output name=\"Content\" desc=\"The content for the entry.\"/> "+
				"\t\t"+
				"\t</rsb:info>"+
				"\t\t<rsb:set attr=\"Operation\" value=\"googleDataSearch\" />"+
      "  <rsb:call op=\"googleadoStoredProcedures\" out=\"toout\" ignoreprefix=\"ggl\">"+
      "    <rsb:push item=\"toout\" />"+
      "  </rsb:call></rsb:script>"
		);
		
		// Procedure that sends a Google Talk message by setting Operation to googleTalkSend on
		// googleadoStoredProcedures. BuddyId carries the full recipient address including its
		// domain, while Domain is the authenticating user's own domain for Google Apps accounts.
		// The outputs name the sender and recipient and report Success.
		gtable.put("SENDIM.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">"+				
				"\t<rsb:info title=\"Send IM\" description=\"Sends an instant message using Google Talk.\">"+
				"\t\t<input name=\"BuddyId\"    desc=\"Username of your buddy to send to, including the domain (e.g., someone@mail.example).\" /> "+
				"\t\t<input name=\"Domain\"     desc=\"The domain under which the user will be authenticated. When using a Google Apps account specify the account's domain.\" /> "+
				"\t\t<input name=\"Message\"    desc=\"The message to send.\" /> "+
				"\t\t<output name=\"Recipient\" desc=\"The recipient of the instant message.\"/> "+
				"\t\t<output name=\"Sender\"    desc=\"The sender of the instant message.\"/> "+
				"\t\t<output name=\"Success\"   desc=\"A boolean value indicating if the message was sent successfully.\"/> "+
				"\t</rsb:info>"+
				"  <rsb:set attr=\"Operation\" value=\"googleTalkSend\" />"+
				"  <rsb:call op=\"googleadoStoredProcedures\" out=\"toout\" ignoreprefix=\"ggl\">"+
				"    <rsb:push item=\"toout\" />"+
				"  </rsb:call></rsb:script>"
				);
		// Procedure that updates the GData entry named by EditLink, setting Operation to
		// googleDataUpdate. According to its description, when Entry holds a full Atom entry the
		// other entry inputs are ignored. ContentType defaults to TEXT. Inside the call, before
		// the push, the script copies the prefixed author_name and author_email results into
		// AuthorName and AuthorEmail, using an empty string when either is missing, so both
		// outputs are set on every pushed item.
		gtable.put("UPDATEGOOGLEDATA.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">"+			
				"\t<rsb:info title=\"Update Google Data\" description=\"Updates an existing GData entry.\">"+
				"\t\t<input name=\"AuthorEmail\" desc=\"The entry author's email. Note that not all Google services support this.\" /> "+
				"\t\t<input name=\"AuthorName\"  desc=\"The entry author's name. Note that not all Google services support this.\" /> "+
				"\t\t<input name=\"Content\"     desc=\"The content of the entry.\" /> "+
				"\t\t<input name=\"ContentType\" desc=\"The type of the content. Valid values are TEXT, HTML, or XHTML.\" default=\"TEXT\" /> "+
				"\t\t<input name=\"EditLink\"    desc=\"The edit link of the entry to update. This can be obtained from the SearchGoogleData stored procedure.\" /> "+
				"\t\t<input name=\"Entry\"       desc=\"The Atom entry to insert. If this is provided the other entry elements are ignored.\" /> "+
				"\t\t<input name=\"Service\"     desc=\"The service identifier to authenticate with (e.g., Blogger, Calendar, Docs, or Spreadsheets). Refer to the Google Data API documentation for details.\" /> "+
				"\t\t<input name=\"Subtitle\"    desc=\"The subtitle of the entry.\" /> "+
				"\t\t<input name=\"Title\"       desc=\"The title of the entry.\" /> "+
				"\t\t"+
				"\t\t<output name=\"Id\"          desc=\"The identifier of the entry.\"/> "+
				"\t\t<output name=\"Title\"       desc=\"The title of the entry.\"/> "+
				"\t\t<output name=\"Updated\"     desc=\"The last updated date and time of the entry.\" xs:type=\"datetime\"/> "+
				"\t\t<output name=\"EditLink\"    desc=\"The edit link for the entry. Used for subsequent updating and deleting.\"/> "+
				"\t\t<output name=\"AuthorName\"  desc=\"The entry author's name.\"/> "+
				"\t\t<output name=\"AuthorEmail\" desc=\"The entry author's email.\"/> "+
				"\t\t<output name=\"Content\"     desc=\"The content for the entry.\"/> "+
				"\t\t<output name=\"Title\"       desc=\"The title for the entry.\"/> "+
				"\t\t<output name=\"Success\"     desc=\"This value shows whether or not the update was successful.\"/> "+
				"\t</rsb:info>"+
				"\t  <rsb:set attr=\"Operation\" value=\"googleDataUpdate\" />"+
			      "  <rsb:call op=\"googleadoStoredProcedures\" out=\"toout\" ignoreprefix=\"ggl\">"+
			      "    <rsb:set attr=toout.AuthorName value=\"[toout.ggl:author_name| def('')]\" />"+
			      "    <rsb:set attr=toout.AuthorEmail value=\"[toout.ggl:author_email| def('')]\" />"+
			      "    <rsb:push item=\"toout\" />"+
			      "  </rsb:call></rsb:script>");
		// Procedure that uploads a new file to Drive or updates an existing one. It first sets
		// Operation to googledriveUploadFile, and then, only when _input.Id is set, replaces it
		// with googledriveUpdateResource. That order matters because the check must run after the
		// default in order to override it. For example, no Id uploads a new file, while an Id
		// updates that resource. Content comes from LocalFile or, when that is empty, from
		// FileData, read as BASE64 by default. Hidden, Restricted, Starred and ConvertDocument
		// default to FALSE.
		gtable.put("UPLOADDOCUMENT.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">"+
				"\t<rsb:info title=\"Upload Document\" description=\"Uploads a file to the user&apos;s Google Drive.\">"+
				"\t    <input  name=\"Id\"              desc=\"The id for the file. Only needs to be set when updating an existing document.\" />" + 
				"    <input  name=\"Title\"           desc=\"The title for the file, including the extension.\" />" + 
				"    <input  name=\"Description\"     desc=\"The description for the file.\" />" + 
				"    <input  name=\"Hidden\"          desc=\"This parameter sets whether or not the resource is hidden.\" values=\"TRUE,FALSE\" default=\"FALSE\"/>" + 
				"    <input  name=\"Restricted\"      desc=\"This parameter sets whether or not the resource is restricted.\" values=\"TRUE,FALSE\" default=\"FALSE\"/>" + 
				"    <input  name=\"Starred\"         desc=\"This parameter sets whether or not the resource is starred.\" values=\"TRUE,FALSE\" default=\"FALSE\"/>" + 
				"    <input  name=\"MIMEType\"        desc=\"This parameter explicitly sets the MIME type for the document.  If left empty, it will be determined automatically.\" />" + 
				"    <input  name=\"Parents\"         desc=\"The Ids of the parent folders for the uploaded document.\" />" +
				
				"        <input  name=\"LocalFile\"       desc=\"The local file path including the file name of the file to be uploaded. A value for this field is required when FileData is not specified.\" />" + 
				"    <input  name=\"FileData\"        desc=\"If the LocalFile input is empty, the file data will be output to a file in the format specified by the Encoding parameter.\" />" + 
				"    <input  name=\"Encoding\"        desc=\"The FileData input encoding type.\" values=\"NONE, BASE64\" default=\"BASE64\" />" +
				"    <input  name=\"ConvertDocument\" desc=\"This parameter sets whether to convert the uploaded document to a Google Documents format.\" values=\"TRUE,FALSE\" default=\"FALSE\" />" + 
				"    <output name=\"Success\"         desc=\"This parameter sets whether the operation was successful or not.\" />" +
				"    " +
				"\t\t\t</rsb:info>"+
				"\t\t<rsb:set attr=\"Operation\" value=\"googledriveUploadFile\" />" + 
				"  <rsb:check attr=\"_input.Id\">" + 
				"    <rsb:set attr=\"Operation\" value=\"googledriveUpdateResource\" />" + 
				"  </rsb:check>" + 
				"  <rsb:call op=\"googleadoUploadDocument\" out=\"toout\" ignoreprefix=\"ggd\">"+
				"    <rsb:push item=\"toout\"/>"+
				"\t</rsb:call>"+
				"\t</rsb:script>");

	}

	/**
	 * Private, so registries come only from forProduct, forGoogleApps or forConnection, which
	 * choose the scripts table.
	 */
	private ScriptRegistry() {
	}

	/**
	 * Returns the script text for a file name such as calendars.rsd, or null when the table has no
	 * such entry. The name must include its extension, because the keys do: CALENDARS alone finds
	 * nothing, while calendars.rsd finds CALENDARS.RSD.
	 */
	public String getScript(String name) {
		// Stays null on every path that finds nothing, and hasScript relies on that null to report
		// absence.
		String val = null;
		// Null and empty names return null before any upper-casing, which also keeps toUpperCase
		// from being called on a null reference.
		if (name == null || name.length() <= 0) {
			return val;
		}

		// Upper-casing makes the lookup case-insensitive against keys that are all stored in upper
		// case: Contacts.rsd becomes CONTACTS.RSD and matches.
		String scriptName = name.toUpperCase();
		// Hashtable refuses null values on put, so a key that is present always yields non-null
		// text here.
		if (scripts.containsKey(scriptName)) {
			val = scripts.get(scriptName);
		}
		// For an unknown name this is still the initial null.
		return val;
	}

	/**
	 * True exactly when getScript finds text, so it follows the same rules: case-insensitive,
	 * extension required, and false for null or empty names.
	 */
	public boolean hasScript(String name) {
		// Delegates rather than calling containsKey, so the null, empty and upper-casing handling
		// lives in one place.
		return getScript(name) != null;
	}

	/**
	 * Returns the upper-case keys of this registry's table in a new array. The order is the
	 * Hashtable's enumeration order, which is neither sorted nor the order of the puts.
	 * forConnection relies on the array being a snapshot, so it can remove entries from the table
	 * while walking the names.
	 */
	public String[] getScriptNames() {
		// Held as a raw Enumeration, so each element needs the String cast below. Every key is a
		// String because the table is declared Hashtable<String, String>.
		Enumeration en = scripts.keys();
		// The array is sized from size() before enumerating. Nothing in this method changes the
		// table, so the count and the keys match and i ends at names.length.
		String[] names = new String[scripts.size()];
		int i = 0;
		// Visits each key once; an empty table skips the loop and returns a zero-length array.
		while(en.hasMoreElements()) {
			names[i++] = (String)en.nextElement();
		}
		// The caller owns the array; changing it does not touch the table.
		return names;
	}

	/**
	 * The scripts of a connection: the embedded ones, with the .rsd and .rsb files of its
	 * Location folder beside them or in their place, and of the tables only those that its
	 * comma-separated Tables setting names, when it is given.
	 */
	public static ScriptRegistry forConnection(SettingsStore settings) throws OperationException {
		// The private constructor gives an empty table, which the next line replaces.
		ScriptRegistry sr = new ScriptRegistry();
		// Copies the Google table into a new Hashtable instead of sharing it. Without the copy,
		// the puts and removes below would change the static table itself, and every later
		// forProduct or forGoogleApps call, as well as every other connection, would see this
		// connection's Location files and Tables filter.
		sr.scripts = new Hashtable<String, String>(forGoogleApps().scripts);
		// Location is optional. When StringUtils.isEmpty reports it empty, the embedded scripts
		// are used alone.
		String location = settings.get("Location");
		if (!StringUtils.isEmpty(location)) {
			File folder = new File(location);
			// A path that does not exist, or that names a plain file, stops the whole call with an
			// OperationException rather than quietly falling back to the embedded scripts.
			if (!folder.isDirectory()) {
				throw new OperationException("Location", "The Location folder " + location + " does not exist or is not a folder.");
			}
			// .rsd files are loaded before .rsb files. The extension is part of each key, so the
			// two kinds never collide and this order does not decide which text wins.
			String[] patterns = { "*.rsd", "*.rsb" };
			for (int i = 0; i < patterns.length; i++) {
				// File.listFiles returns null when the folder cannot be listed, and the loop guard
				// below treats that as having no files.
				File[] files = folder.listFiles(new WildcardFileFilter(patterns[i]));
				// The null check comes first in the condition, so files.length is only read on a
				// real array.
				for (int j = 0; files != null && j < files.length; j++) {
					try {
						// The key is the upper-cased file name, so calendars.rsd replaces the
						// embedded CALENDARS.RSD, and a new name such as mytable.rsd adds
						// MYTABLE.RSD. The bytes are decoded as UTF-8 regardless of the platform's
						// default charset.
						sr.scripts.put(files[j].getName().toUpperCase(), new String(Files.readAllBytes(files[j].toPath()), "UTF-8"));
					} catch (java.io.IOException ex) {
						// A read failure aborts the whole call, including an unknown charset,
						// which is also an IOException. The partly built registry is dropped
						// because nothing has been returned yet; the exception names Location as
						// its first argument, the same name as the setting.
						throw new OperationException("Location", "The script " + files[j] + " could not be read: " + ex.getMessage());
					}
				}
			}
		}
		// Tables is applied after the Location files are loaded, so it filters tables from the
		// folder as well as the embedded ones.
		String tables = settings.get("Tables");
		// When Tables is empty, every table script stays.
		if (!StringUtils.isEmpty(tables)) {
			// Normalizes the list to match the keys: upper-cased, spaces removed, split on commas.
			// For example, "Calendars, Contacts" becomes [CALENDARS, CONTACTS]. An empty item left
			// by a trailing or doubled comma matches no table name.
			List<String> shown = Arrays.asList(tables.toUpperCase().replace(" ", "").split(","));
			// Walks a snapshot of the names, so removing entries inside the loop does not disturb
			// the iteration.
			String[] names = sr.getScriptNames();
			for (int i = 0; i < names.length; i++) {
				// Only .RSD entries are filtered, so .RSB procedures always stay. The name without
				// its four-character extension is compared: with the example above,
				// CALENDAREVENTS.RSD is removed and CALENDARS.RSD stays. SYS_CONNECT.RSD is
				// removed as well unless SYS_CONNECT is listed.
				if (names[i].endsWith(".RSD") && !shown.contains(names[i].substring(0, names[i].length() - 4))) sr.scripts.remove(names[i]);
			}
		}
		// The returned registry is the only holder of its table, since the copy made above is
		// referenced nowhere else.
		return sr;
	}

	/**
	 * Shortcut for the single product that the static block fills. The returned registry shares
	 * the static Google table and does not copy it.
	 */
	public static ScriptRegistry forGoogleApps() throws OperationException {
		// The product name is matched case-insensitively, so the spelling here only has to agree
		// with the key in letters.
		return forProduct("GoogleApps");
	}

	/**
	 * Looks up the product case-insensitively and returns a registry over that product's shared
	 * table. An unknown product produces a registry with an empty table rather than an error, so
	 * every getScript on it returns null. A null product throws NullPointerException at
	 * toUpperCase.
	 */
	public static ScriptRegistry forProduct(String product)
			throws OperationException {
		// Upper-casing matches the way the static block stores product keys, for example
		// GoogleApps becomes GOOGLEAPPS.
		String name = product.toUpperCase();
		ScriptRegistry sr = new ScriptRegistry();
		if (productScripts.containsKey(name)) {
			// Assigns the shared table itself, not a copy, so every registry for the same product
			// reads one Hashtable. forConnection, the caller in this class that then changes
			// entries, copies first.
			sr.scripts = productScripts.get(name);
		}
		// When the product was not found, the registry still holds the empty table from its field
		// initializer.
		return sr;
	}

}
