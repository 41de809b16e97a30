package LorveTia;

/**
A class containing properties of an iCalendar VALARM component.
The alarm action is 0 (none), 1 (AUDIO), 2 (DISPLAY) or 3 (EMAIL).
*/
public class VAlarm implements Cloneable
{
	// Alarm action
	private int			alarmAction;

	// Properties
	private String		attach;
	/**
	 * Every string property is kept non-null, so toICalendar and isEqual can call length and
	 * equals without null checks.
	 */
	private String		formatType;
	private String		duration;
	private String		description;
	private String		attendee;
	private String		summary;
	private String		trigger;
	private int			repeat;

	/**
	 * Constructor
	 */
	public VAlarm()
	{
		reset();
	}

	/**
	 * An alternate constructor
	 */
	public VAlarm(String trigger, int nAlarmAction)
	{
		reset();
		setTrigger(trigger);
		setAlarmAction(nAlarmAction);
	}

	/**
	 * Reset the properties.
	 */
	public void reset()
	{
		attach = "";
		formatType = "";
		duration = "";
		description = "";
		attendee = "";
		summary = "";
		trigger = "";
		alarmAction = 0;
		repeat = 0;
	}

	/**
	 * Set the alarm action
	 */
	public void setAlarmAction(int value) throws CodedException
	{
		// Only 0 to 3 are accepted; 0 means no alarm is written.
		if(value >= 0 && value < 4)
			alarmAction = value;
		else
			throw new CodedException(222, "Invalid value for AlarmAction.");
	}

	/**
	 * Set the attach property.
	 */
	public void setAttach(String value) throws CodedException
	{
		attach = value;
	}
	/**
	 * Set the formattype property.
	 */
	public void setFormatType(String value)
	throws CodedException
	{
		formatType = value;
	}

	/**
	 * Set the duration property.
	 */
	public void setDuration(String value)
	throws CodedException
	{
		duration = value;
	}

	/**
	 * Set the description property.
	 */
	public void setDescription(String value)
	throws CodedException
	{
		description = value;
	}

	/**
	 * Set the attendee property.
	 */
	public void setAttendee(String value)
	throws CodedException
	{
		attendee = value;
	}

	/**
	 * Set the summary property.
	 */
	public void setSummary(String value)
	throws CodedException
	{
		summary = value;
	}

	/**
	 * Set the trigger property.
	 */
	public void setTrigger(String value)
	throws CodedException
	{
		trigger = value;
	}

	/**
	 * Set the repeat property.
	 */
	public void setRepeat(int value)
	throws CodedException
	{
		repeat = value;
	}

	/**
	 * Get the alarm action.
	 */
	public int getAlarmAction()
	{
		return alarmAction;
	}

	/**
	 * Get the attach property.
	 */
	public String getAttach()
	{
		return attach;
	}

	/**
	 * Get the formattype property.
	 */
	public String getFormatType()
	{
		return formatType;
	}

	/**
	 * Get the duration property.
	 */
	public String getDuration()
	{
		return duration;
	}

	/**
	 * Get the description property.
	 */
	public String getDescription()
	{
		return description;
	}

	/**
	 * Get the attendee property.
	 */
	public String getAttendee()
	{
		return attendee;
	}

	/**
	 * get the summary property.
	 */
	public String getSummary()
	{
		return summary;
	}

	/**
	 * Get the trigger property.
	 */
	public String getTrigger()
	{
		return trigger;
	}

	/**
	 * Get the repeat property.
	 */
	public int getRepeat()
	{
		return repeat;
	}

	/**
	 * Parse the content of the element to populate the component.
	 */
	public void parse(ICalendarNavigator calendar, String path)
		throws CodedException
	{
		PathResolver parser = new PathResolver();
		String action = parser.readRelativeValue(calendar, path, "/ACTION");
		setDuration(parser.readRelativeValue(calendar, path, "/DURATION"));
		setDescription(parser.readRelativeValue(calendar, path, "/DESCRIPTION"));
		setAttendee(parser.readRelativeValue(calendar, path, "/ATTENDEE"));
		setSummary(parser.readRelativeValue(calendar, path, "/SUMMARY"));
		setTrigger(parser.readRelativeValue(calendar, path, "/TRIGGER"));
		setAttach(parser.readRelativeValue(calendar, path, "/ATTACH"));
		// An ACTION value other than AUDIO, DISPLAY or EMAIL is mapped to 0, so the alarm is not
		// exported.
		setRepeat(parser.parseNumber(parser.readRelativeValue(calendar, path, "/REPEAT")));
		// Convert the action to one of the pre-defined actions
		if(action.equals("AUDIO"))
			setAlarmAction(Alarm.ALARM_ACTION_AUDIO);
		else if(action.equals("DISPLAY"))
			setAlarmAction(Alarm.ALARM_ACTION_DISPLAY);
		else if(action.equals("EMAIL"))
			setAlarmAction(Alarm.ALARM_ACTION_EMAIL);
		else
			setAlarmAction(Alarm.ALARM_ACTION_NONE);
		// Read the FMTTYPE parameter
		String at = path + "/ATTACH";
		// FMTTYPE is optional; when it is missing, the format type keeps its previous value.
		try {
			calendar.select(at);
			setFormatType(calendar.getAttribute("FMTTYPE"));
		} catch(CodedException e) {
			// Not found: do nothing
		}
	}

	/**
	 * Export the VALARM to iCalendar.
	 */
	public String toICalendar()
	{
		TextBuffer so = new TextBuffer();

		// An alarm with action 0 exports as an empty string, and no validation is done for it.
		if (getAlarmAction()==Alarm.ALARM_ACTION_NONE) return "";
		if (trigger.length() == 0)
			throw new CodedException(702, "A Trigger is required for each alarm.");
		//Check duration/repeat
		if (duration.length() > 0 && repeat == 0)
			throw new CodedException(703, "Alarm Duration and Repeat must both have a value, or both be 0." );
		if (duration.length() == 0 && repeat > 0)
			throw new CodedException(703, "Alarm Duration and Repeat must both have a value, or both be 0." );
		//Get FmtType - format type for attachments
		String ft = "";
		if (getFormatType().length() > 0) {
			ft = "FMTTYPE=" + getFormatType().trim();
		}
		//Put ICalendar items
		ICalendarWriter.writeProperty( so, "BEGIN", "VALARM" );
		ICalendarWriter.writeProperty( so, "TRIGGER", getTrigger() );
		ICalendarWriter.writeProperty( so, "DURATION", getDuration() );
		ICalendarWriter.writeIntProperty( so, "REPEAT", getRepeat() );
		switch( getAlarmAction() )
		{
			case Alarm.ALARM_ACTION_AUDIO:
				ICalendarWriter.writeProperty( so, "ACTION", "AUDIO" );
				ICalendarWriter.writePropertyWithParams( so, "ATTACH", getAttach(), ft );
				break;
			case Alarm.ALARM_ACTION_DISPLAY:
				ICalendarWriter.writeProperty( so, "ACTION", "DISPLAY" );
				ICalendarWriter.writeProperty( so, "DESCRIPTION", getDescription() );
				break;
			case Alarm.ALARM_ACTION_EMAIL:
				ICalendarWriter.writeProperty( so, "ACTION", "EMAIL" );
			    ICalendarWriter.writeProperty( so, "SUMMARY", getSummary() );
		    	ICalendarWriter.writeProperty( so, "DESCRIPTION", getDescription() );
		    	ICalendarWriter.writeProperty( so, "ATTENDEE", getAttendee() );
		    	ICalendarWriter.writePropertyWithParams( so, "ATTACH", getAttach(), ft );
				break;
			default:
				throw new CodedException(222, "Invalid action encountered when building an alarm.");
		}
		ICalendarWriter.writeProperty( so, "END", "VALARM" );
		return so.getText();
	}

    /**
	 * Clones the VAlarm Object
	 */
	@Override
	public Object clone() throws CloneNotSupportedException 
	{
	    return super.clone();
	}

	/**
	 * Copy the object
	 */
	public static VAlarm copy(Object objectToCopy)
	{
		// A null input gives null; a non-VAlarm input gives a reset VAlarm.
		VAlarm newCopy = null;
		if (objectToCopy == null) {
		    return null;
		}
		newCopy = new VAlarm();
		if(objectToCopy instanceof VAlarm)
		{
		   VAlarm tmp = (VAlarm) objectToCopy;
		   newCopy.attach = tmp.attach;
		   newCopy.formatType = tmp.formatType;
		   newCopy.duration = tmp.duration;
		   newCopy.description = tmp.description;
		   newCopy.attendee = tmp.attendee;
		   newCopy.summary = tmp.summary;
		   newCopy.trigger = tmp.trigger;
		   newCopy.alarmAction = tmp.alarmAction;
		   newCopy.repeat = tmp.repeat;
		}

		return newCopy;
	}

	/**
	 * Return true if the data in the object is effectively equal.
	 */
	public static boolean isEqual(Object v1, Object v2)
	{
		// A null argument compares as a freshly reset alarm, so null equals a default VAlarm; any
		// other non-VAlarm argument throws ClassCastException.
		VAlarm _v1 = (v1 == null ? new VAlarm() : (VAlarm)v1);
		VAlarm _v2 = (v2 == null ? new VAlarm() : (VAlarm)v2);
		return 	(_v1.attach.equals(_v2.attach)) &&
			    (_v1.formatType.equals(_v2.formatType)) &&
			    (_v1.duration.equals(_v2.duration)) &&
			    (_v1.description.equals(_v2.description)) &&
			    (_v1.attendee.equals(_v2.attendee)) &&
			    (_v1.summary.equals(_v2.summary)) &&
			    (_v1.trigger.equals(_v2.trigger)) &&
			    (_v1.alarmAction == _v2.alarmAction) &&
			    (_v1.repeat == _v2.repeat);
	}
}
