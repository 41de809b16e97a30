/*
 * Holds one calendar alarm as seven string properties, an action code and a repeat count, all
 * reset to empty strings and zero on construction. parseFrom fills the fields from a calendar
 * navigator under a given path and maps the ACTION text to one of the four action constants.
 * toIcal checks the fields and writes them as a BEGIN/END VALARM block whose properties depend on
 * the action. copyOf, clone and equalAlarms copy and compare alarms field by field.
 */
package LorveTia;

public class Alarm implements Cloneable
{
    private String attach;
    private String formatType;
    private String duration;
    private String description;
    private String attendee;
    private String summary;
    private String trigger;

    /**
     * Action code, one of the ALARM_ACTION constants below; 0 makes toIcal write nothing. Repeat
     * below must be zero exactly when duration is empty for toIcal to succeed.
     */
    private int action    = 0;

    private int repeat       = 0;

    public Alarm() { reset(); }
    /**
     * reset runs first so the string fields are empty rather than null before the trigger and
     * action are set.
     */
    public Alarm(String trigger, int action) { reset(); setTrigger(trigger); setAction(action); }

    public void reset()
    {
        attach = "";
        formatType = "";
        duration = "";
        description = "";
        attendee = "";
        summary = "";
        trigger = "";

        action    = 0;
        repeat       = 0;
    }

    public void setAction(int action) throws CodedException
    {
        // The range 0 to 3 matches the four ALARM_ACTION constants, so 4 or -1 is rejected with
        // code 222.
        if (0 <= action && action < 4)
            this.action = action;
        else
            throw new CodedException(222, "Invalid value for AlarmAction.");
    }

    public void setAttach(String attach) throws CodedException
    {
        this.attach = attach;
    }

    public void setFormatType(String formatType) throws CodedException
    {
        this.formatType = formatType;
    }

    public void setDuration(String duration) throws CodedException
    {
        this.duration = duration;
    }

    /**
     * Sets the description of the alarm. This string is included in the ical
     * output for display and email alarms.
     * @param description A String. Can be empty or blank.
     * @throws CodedException
     */
    public void setDescription(String description) throws CodedException
    {
        this.description = description;
    }

    public void setAttendee(String attendee) throws CodedException
    {
        this.attendee = attendee;
    }

    public void setSummary(String summary) throws CodedException
    {
        this.summary = summary;
    }

    public void setTrigger(String trigger) throws CodedException
    {
        this.trigger = trigger;
    }

    public void setRepeat(int repeat) throws CodedException
    {
        this.repeat = repeat;
    }

    public int getAction()
    {
        return action;
    }

    public String getAttach()
    {
        return attach;
    }

    public String getFormatType()
    {
        return formatType;
    }

    public String getDuration()
    {
        return duration;
    }

    /**
     * Gets the description of the alarm.
     * @return A String. If no description has been defined, an empty String is returned.
     */
    public String getDescription()
    {
        return description;
    }

    public String getAttendee()
    {
        return attendee;
    }

    public String getSummary()
    {
        return summary;
    }

    public String getTrigger()
    {
        return trigger;
    }

    public int getRepeat()
    {
        return repeat;
    }

    public void parseFrom(ICalendarNavigator calendar, String objPath) throws CodedException
    {
        PathResolver parser = new PathResolver();

        // The ACTION text is applied only after the other fields are stored. REPEAT goes through
        // parseNumber before it is stored.
        String actionText = parser.readRelativeValue(calendar, objPath, "/ACTION");
        setDuration(parser.readRelativeValue(calendar, objPath, "/DURATION"));
        setDescription(parser.readRelativeValue(calendar, objPath, "/DESCRIPTION"));
        setAttendee(parser.readRelativeValue(calendar, objPath, "/ATTENDEE"));
        setSummary(parser.readRelativeValue(calendar, objPath, "/SUMMARY"));
        setTrigger(parser.readRelativeValue(calendar, objPath, "/TRIGGER"));
        setAttach(parser.readRelativeValue(calendar, objPath, "/ATTACH"));
        setRepeat(parser.parseNumber(parser.readRelativeValue(calendar, objPath, "/REPEAT")));

        // Any other text, including an empty value, becomes ALARM_ACTION_NONE, so toIcal returns
        // an empty string for this alarm.
        if (actionText.equals("AUDIO")) {
            setAction(ALARM_ACTION_AUDIO);
        }
        else if (actionText.equals("DISPLAY")) {
            setAction(ALARM_ACTION_DISPLAY);
        }
        else if (actionText.equals("EMAIL")) {
            setAction(ALARM_ACTION_EMAIL);
        }
        else {
            setAction(ALARM_ACTION_NONE);
        }

        String fullPath = objPath + "/ATTACH";

        // FMTTYPE is optional, so an CodedException while reading it is swallowed and the format
        // type keeps its previous value.
        try
        {
            // Selecting the ATTACH path first makes getAttribute read FMTTYPE from that property.
            calendar.select(fullPath);

            setFormatType(calendar.getAttribute("FMTTYPE"));
        }
        catch (CodedException e) { }
    }

    public String toIcal()
    {
        TextBuffer b = new TextBuffer();
        String typeStr = "";

        // A NONE alarm returns before validation, so it yields an empty string even without a
        // trigger.
        if (getAction() == ALARM_ACTION_NONE)
            return "";

        if (trigger.length() == 0)
            throw new CodedException(702, "A Trigger is required for each alarm.");

        //check the duration and repeat
        if (duration.length() > 0 && repeat == 0)
            throw new CodedException(703, "Alarm Duration and Repeat must both have a value, or both be 0.");

        // With the previous check this enforces both-or-neither: duration PT5M with repeat 0 fails
        // above, and an empty duration with repeat 2 fails here. Empty with 0, or PT5M with 2,
        // passes.
        if (duration.length() == 0 && repeat > 0)
            throw new CodedException(703, "Alarm Duration and Repeat must both have a value, or both be 0.");

        //determine format type
        if (getFormatType().length() > 0)
            typeStr = "FMTTYPE=" + getFormatType().trim();

        // TRIGGER, DURATION and REPEAT are written for every action; only the lines from ACTION on
        // vary by case.
        ICalendarWriter.writeProperty(b, "BEGIN", "VALARM");
        ICalendarWriter.writeProperty(b, "TRIGGER", getTrigger());
        ICalendarWriter.writeProperty(b, "DURATION", getDuration());
        ICalendarWriter.writeIntProperty(b, "REPEAT", getRepeat());

        switch (getAction())
        {
            case ALARM_ACTION_AUDIO:
                ICalendarWriter.writeProperty(b, "ACTION", "AUDIO");
                // typeStr is the ATTACH parameter, e.g. FMTTYPE=audio/basic when the format type
                // is audio/basic, or empty.
                ICalendarWriter.writePropertyWithParams(b, "ATTACH", getAttach(), typeStr);
                break;
            // Display alarms write no summary, attendee or attachment.
            case ALARM_ACTION_DISPLAY:
                ICalendarWriter.writeProperty(b, "ACTION", "DISPLAY");
                ICalendarWriter.writeProperty(b, "DESCRIPTION", getDescription());
                break;
            case ALARM_ACTION_EMAIL:
                ICalendarWriter.writeProperty(b, "ACTION", "EMAIL");
                ICalendarWriter.writeProperty(b, "SUMMARY", getSummary());
                ICalendarWriter.writeProperty(b, "DESCRIPTION", getDescription());
                ICalendarWriter.writeProperty(b, "ATTENDEE", getAttendee());
                ICalendarWriter.writePropertyWithParams(b, "ATTACH", getAttach(), typeStr);
                break;
            default:
                throw new CodedException(222, "Invalid action encountered when building an alarm.");
        }
        ICalendarWriter.writeProperty(b, "END", "VALARM");

        return b.getText();
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // Object.clone copies each field, so both alarms share the same immutable String
        // instances.
        return super.clone();
    }

    public static Alarm copyOf(Object r)
    {
        // Null gives null; a non-null object that is not an Alarm gives a freshly reset Alarm.
        if (r == null)
            return null;

        Alarm a = new Alarm();

        if (r instanceof Alarm)
        {
            Alarm b = (Alarm)r;

            a.attach = b.attach;
            a.formatType = b.formatType;
            a.duration = b.duration;
            a.description = b.description;
            a.attendee = b.attendee;
            a.summary = b.summary;
            a.trigger = b.trigger;
            a.action = b.action;

            a.repeat = b.repeat;
        }

        return a;
    }

    public static boolean equalAlarms(Object s, Object t)
    {
        // A null side becomes a reset alarm, so equalAlarms(null, new Alarm()) is true; another
        // type fails the cast.
        Alarm s1 = (s == null)? new Alarm() : (Alarm)s;
        Alarm t1 = (t == null)? new Alarm() : (Alarm)t;

        // Comparison with equals expects the fields of s1 to be non-null, as reset leaves them.
        return (s1.attach.equals(t1.attach)
             && s1.formatType.equals(t1.formatType)
             && s1.duration.equals(t1.duration)
             && s1.description.equals(t1.description)
             && s1.attendee.equals(t1.attendee)
             && s1.summary.equals(t1.summary)
             && s1.trigger.equals(t1.trigger)
             && s1.action == t1.action
             && s1.repeat == t1.repeat);
    }

    /**
     * setAction accepts exactly these codes; toIcal writes 1 to 3 as AUDIO, DISPLAY and EMAIL.
     */
    public static final int ALARM_ACTION_NONE    = 0;
    public static final int ALARM_ACTION_AUDIO   = 1;
    public static final int ALARM_ACTION_DISPLAY = 2;
    public static final int ALARM_ACTION_EMAIL   = 3;
}
