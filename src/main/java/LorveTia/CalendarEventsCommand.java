/*
 * Handles calendar event requests in two phases that share the context, calendarId and paging
 * fields. execute resolves the calendar id, picks a get, list, insert, update or delete operation
 * from the action input, rewrites date, reminder, multi-valued and aggregate inputs into the shape
 * the operation expects, and dispatches it with this object as the RowReceiver. processResult then
 * undoes those rewrites on each returned row, stamps the calendar id and builds the rows@next
 * paging token, so execute must run before any row arrives.
 */
package LorveTia;

/**
 * Acts as the Operation for the request and as the RowReceiver for the dispatched operation's
 * rows; its fields carry state from execute into processResult.
 */
public class CalendarEventsCommand implements Operation, RowReceiver {
    protected ExecutionContext context;
    protected String operationName;
    protected Operation operation;
    /**
     * Input keys and row columns paired by position for splitMultiValued and joinMultiValued:
     * entry i of one array corresponds to entry i of the other, five each.
     */
    protected String[] multiValuedKeys = new String[]{"remindersoverridesmethod", "remindersoverridesminutes", "recurrence", "attendeesemail", "attendeesdisplayname"};
    protected String[] multiValuedColumns = new String[]{"ReminderOverrideMethods", "ReminderOverrideMinutes", "Recurrences", "AttendeesEmails", "AttendeesDisplayNames"};
    /**
     * Nine gadget keys matched by position to gadgetColumns, used with the GadgetAggregate name by
     * parseRowsXml on input and by buildRowsXml on rows.
     */
    protected String[] gadgetKeys = new String[]{"gadgettype", "gadgettitle", "gadgetlink", "gadgeticonlink", "gadgetwidth", "gadgetheight", "gadgetdisplay", "gadgetpreferenceskey", "gadgetpreferencesvalue"};
    protected String[] gadgetColumns = new String[]{"GadgetType", "GadgetTitle", "GadgetLink", "GadgetIconLink", "GadgetWidth", "GadgetHeight", "GadgetDisplay", "GadgetPreferencesKey", "GadgetPreferencesValue"};
    /**
     * Attendee keys and columns paired by position and used with AttendeesAggregate;
     * attendeesemail and attendeesdisplayname also appear in multiValuedKeys, so those keys go
     * through both the multi-valued and the aggregate handling.
     */
    protected String[] attendeeKeys = new String[]{"attendeesemail", "attendeesdisplayname", "attendeesorganizer", "attendeesself", "attendeesresource", "attendeesoptional", "attendeesresponsestatus", "attendeescomment", "attendeesadditionalguests"};
    protected String[] attendeeColumns = new String[]{"AttendeesEmail", "AttendeesDisplayName", "AttendeesOrganizer", "AttendeesSelf", "AttendeesResource", "AttendeesOptional", "AttendeesResponseStatus", "AttendeesComment", "AttendeesAdditionalGuests"};
    /**
     * Field prefixes; the date helpers append DateTime, Date, date or datetime to each one to form
     * the keys they read and write.
     */
    protected String[] dateFields = new String[]{"Start", "End", "OriginalStartTime"};
    /**
     * Set in execute from the number after the last colon of rows@next, then raised by one on each
     * processResult call.
     */
    protected int pageIndex = 0;
    /**
     * Parsed from MaxItems; processResult treats 0 as no page limit.
     */
    protected int maxPages = 0;
    /**
     * Resolved once in execute and set on each row passed to processResult.
     */
    protected String calendarId;

    public String describe() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<rsb:info                     desc='Perform an operation on calendar events.'>");
        buffer.append("<input name='*'               desc='Inputs may vary for various operations.' />");
        buffer.append("<output name='id'             desc='Id of the returned entity.' />");
        buffer.append("<output name='*'              desc='Entities may be returned with many values.' />");
        buffer.append("</rsb:info>");

        return buffer.toString();
    }

    public void execute(ExecutionContext context)
            throws OperationException {
        operationName = "";
        this.context = context;

        // The _where record may be null; each read of it below checks for null first.
        LanguageService service =
                (LanguageService) context.getService("language.service");
        SettingsStore wherePart = service.getRecord("_where");

        SettingsStore settings = context.getInputs();
        StringUtils.copyValues(context.getInputs(), settings, false);
        // The action input; the operation name chosen below goes into operationName.
        String action = context.getInput("action");

        ConnectionHelper.configure(context, settings);

        ParameterValidator.validate(context, settings, "CalendarEvents",
                new String[]{"maxitems", "timemax", "timemin", "updatedmin", "query", "orderby"});

        //paging
        maxPages = StringUtils.parseInt(settings.get("MaxItems"));

        // rows@next has the form token:index, and splitting at the last colon keeps colons inside
        // the token, so "a:b:3" gives pagetoken "a:b" and pageIndex 3. A value with no colon is
        // ignored.
        if (!StringUtils.isEmpty(settings.get("rows@next"))) {
            String rowsNext = settings.get("rows@next");

            if (rowsNext.contains(":")) {
                int index = rowsNext.lastIndexOf(":");
                settings.set("pagetoken", rowsNext.substring(0, index));
                pageIndex = StringUtils.parseInt(rowsNext.substring(index + 1));
            }
        }

        // Precedence is the CalendarId input, then the WHERE record, then the email setting; with
        // none of them the request fails here, before the action is looked at.
        if (!StringUtils.isEmpty(settings.get("CalendarId"))) calendarId = settings.get("CalendarId");
        else if (wherePart != null && !StringUtils.isEmpty(wherePart.get("CalendarId"))) {
            calendarId = wherePart.get("CalendarId");
        } else if (!StringUtils.isEmpty(settings.get("email"))) {
            String email = settings.get("email");
            // An email with no @ gets a fixed mail domain appended (user becomes user@ plus that
            // domain) and is also written back as the CalendarId setting.
            if (!email.contains("@")) email += "@gmail.com";
            settings.set("CalendarId", email);
            calendarId = email;
        } else
            throw ErrorMessages.createException("CalendarEventsException",
                    "You must either specify the Email in the connection string or the calendar Id in the WHERE clause to query calendar events.");

        // Get with an Id fetches one event; Get without an Id lists events.
        if (action.equals("Get")) {
            if (!StringUtils.isEmpty(context.getInput("Id"))) {
                this.operationName = "googlecalEventGet";
                operation = new CalendarEventGet();
            } else {
                this.operationName = "googlecalEventList";
                operation = new ListEvents();
            }
        } else if (action.equals("Post")) {
            this.operationName = "googlecalEventInsert";
            operation = new EventInsert();
        }
        else if (action.equals("Merge")) {
            // Merge and Delete both require an event Id and throw before any operation is created
            // when it is empty.
            if (StringUtils.isEmpty(context.getInput("Id"))) {
                throw ErrorMessages.createException("CalendarEventsException",
                        "You must specify the Id (event Id) of the event you want to update.");
            }
            // When the WHERE record names a calendar, its value is written into the CalendarId
            // setting for the operation.
            if (wherePart != null && !StringUtils.isEmpty(wherePart.get("calendarId"))) {
                settings.set("CalendarId", wherePart.get("CalendarId"));
            }
            this.operationName = "googlecalEventUpdate";
            operation = new UpdateEventCommand();
        } else if (action.equals("Delete")) {
            if (StringUtils.isEmpty(context.getInput("Id"))) {
                throw ErrorMessages.createException("CalendarEventsException",
                        "You must specify the Id (event Id) of the event you want to delete.");
            }
            if (wherePart != null && !StringUtils.isEmpty(wherePart.get("calendarId"))) {
                settings.set("CalendarId", wherePart.get("CalendarId"));
            }
            this.operationName = "googlecalEventDelete";
            operation = new EventDelete();
        } else {
            // Any other non-null action, including an empty string, is rejected.
            throw ErrorMessages.createException("CalendarEventsException",
                    "Action not supported. You must execute SELECT, UPDATE, INSERT, or DELETE.");
        }

        // normalize the Start, End and OriginalStartTime date formats
        formatDateTimes(settings, dateFields);

        // for all-day events whose times are all midnight, keep only the Date value
        splitAllDayDates(settings, dateFields);

        // validate correct reminders
        if (settings.get("ReminderOverrideMethods") != null
                && settings.get("ReminderOverrideMinutes") != null
                && StringUtils.split(settings.get("ReminderOverrideMethods"), true, ";").length != StringUtils.split(settings.get("ReminderOverrideMinutes"), true, ";").length) {
            // Methods and minutes are compared by count after splitting on ';': "email;popup" with
            // "10" gives 2 against 1 and throws, while the check is skipped if either value is
            // absent.
            throw ErrorMessages.createException("CalendarEventsException", "You must specify the same number of ReminderMethods and ReminderMinutes.");
        }

        // Multi-valued fields are split before the aggregates are parsed; processResult builds the
        // aggregates first and joins the multi-valued fields last, reversing this split-then-parse
        // order.
        XmlFieldUtils.splitMultiValued(settings, multiValuedKeys, multiValuedColumns);
        XmlFieldUtils.parseRowsXml(context, settings, gadgetKeys, gadgetColumns, "GadgetAggregate");
        XmlFieldUtils.parseRowsXml(context, settings, attendeeKeys, attendeeColumns, "AttendeesAggregate");

        // Only a non-empty query is URL-encoded, once, just before dispatch.
        if (!StringUtils.isEmpty(settings.get("query"))) {
            settings.set("query", StringUtils.urlEncode(settings.get("query")));
        }

        // Rows produced by the operation come back through processResult on this object.
        context.dispatch(operation, settings, this);
    }

    public void processResult(SettingsStore row) throws OperationException {
        // reverse changes on row
        applyDateTimes(row, dateFields);

        XmlFieldUtils.buildRowsXml(row, gadgetKeys, gadgetColumns, "GadgetAggregate");
        XmlFieldUtils.buildRowsXml(row, attendeeKeys, attendeeColumns, "AttendeesAggregate");
        XmlFieldUtils.joinMultiValued(row, multiValuedKeys, multiValuedColumns);

        row.set("CalendarId", calendarId);

        // pageIndex rises before the limit test. With maxPages 2 and pageIndex 0, the first call
        // makes it 1, sets rows@next to token:1 when nextpagetoken is present, and finishes; the
        // second makes it 2 and finishes without rows@next because 2 is not below 2; a third makes
        // it 3 and neither sets nor finishes. With maxPages 0 every call finishes and passes on
        // any token.
        pageIndex += 1;
        if (pageIndex <= maxPages || maxPages == 0) {
            if (!StringUtils.isEmpty(row.get("nextpagetoken")) && (pageIndex < maxPages || maxPages == 0)) {
                row.set("rows@next", row.get("nextpagetoken") + ":" + pageIndex);
            }

            context.finish();
        }
    }

    // copies date or datetime values into DateTime and fills AllDayEvent if it is unset
    private void applyDateTimes(SettingsStore row, String[] dateTimes) throws OperationException {
        // One formatter is reused, and each parse result replaces it.
        DateFormatter dateTime = new DateFormatter();
        boolean allDay = false;

        // Rows carry lower-case date and datetime suffixes; a date sets allDay true and a datetime
        // sets it false, so the flag follows the last field in dateFields that has either, e.g. a
        // Start date with an End datetime gives FALSE.
        for (String key : dateTimes) {
            if (!StringUtils.isEmpty(row.get(key + "date"))) {
                dateTime = dateTime.parse(row.get(key + "date"));
                row.set(key + "DateTime", dateTime.toString());
                allDay =  true;
            }
            else if (!StringUtils.isEmpty(row.get(key + "datetime"))) {
                dateTime = dateTime.parse(row.get(key + "datetime"));
                row.set(key + "DateTime", dateTime.toString());
                allDay = false;
            }
        }

        // An AllDayEvent value already on the row is kept as it is.
        if (StringUtils.isEmpty(row.get("AllDayEvent"))) {
            row.set("AllDayEvent", allDay ? "TRUE" : "FALSE");
        }
    }

    /**
     * For each field a DateTime value takes precedence and is rewritten as
     * yyyy-MM-dd'T'HH:mm:sszzz; Date is rewritten as yyyy-MM-dd only when DateTime is empty.
     */
    private void formatDateTimes(SettingsStore settings, String[] column) throws OperationException {
        DateFormatter parsedDate;

        for (String field : column) {
            if (!StringUtils.isEmpty(settings.get(field + "DateTime"))) {
                parsedDate = DateFormatter.parseWithOptions(settings.get(field + "DateTime"), false, true);
                settings.set(field + "DateTime", parsedDate.format("yyyy-MM-dd'T'HH:mm:sszzz"));
            }
            else if (!StringUtils.isEmpty(settings.get(field + "Date"))) {
                parsedDate = DateFormatter.parseWithOptions(settings.get(field + "Date"), false, true);
                settings.set(field + "Date", parsedDate.format("yyyy-MM-dd"));
            }
        }
    }

    /**
     * Runs after formatDateTimes, so DateTime values contain the T separator that indexOf relies
     * on. With no AllDayEvent input the event counts as all-day; an explicit value is read with
     * toBoolean, defaulting to false.
     */
    private void splitAllDayDates(SettingsStore settings, String[] columns) throws OperationException {
        boolean allDay = true;

        if (!StringUtils.isEmpty(settings.get("AllDayEvent"))) {
            allDay = StringUtils.toBoolean(settings.get("AllDayEvent"), false);
        }

        // Any non-empty DateTime without T00:00:00 turns all-day off, whatever AllDayEvent said.
        for (String dateTime : columns) {
            if (!StringUtils.isEmpty(settings.get(dateTime + "DateTime"))
                    && !(settings.get(dateTime + "DateTime").contains("T00:00:00"))) {
                allDay = false;
            }
        }

        if (allDay) {
            for (String dateTime : columns) {
                if (!StringUtils.isEmpty(settings.get(dateTime + "DateTime"))) {
                    String rawDateTime = settings.get(dateTime + "DateTime");
                    // The part before T moves to the Date key and DateTime is cleared, e.g.
                    // yyyy-MM-ddT00:00:00 keeps yyyy-MM-dd.
                    settings.set(dateTime + "Date", rawDateTime.substring(0, rawDateTime.indexOf("T")));
                    settings.set(dateTime + "DateTime", null);
                }
            }
        }
    }
}
