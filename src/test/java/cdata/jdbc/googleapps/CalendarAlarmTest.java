package cdata.jdbc.googleapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import LorveTia.Alarm;
import LorveTia.CodedException;
import LorveTia.ICalendarNavigator;
import LorveTia.VAlarm;

import org.junit.Test;

/** An iCalendar VALARM written as text and read back from a calendar. */
public class CalendarAlarmTest {
    @Test
    public void alarmRoundTrip() throws Exception {
        VAlarm alarm = new VAlarm("-PT15M", 1);
        alarm.setDuration("PT5M");
        alarm.setRepeat(2);
        alarm.setAttach("ftp://example.com/pub/sounds/bell-01.aud");
        alarm.setFormatType("audio/basic");
        String text = alarm.toICalendar();
        assertTrue(text, text.contains("ATTACH;FMTTYPE=audio/basic:ftp://example.com/pub/sounds/bell-01.aud\r\n"));
        VAlarm back = new VAlarm();
        // The VALARM is wrapped in a calendar and an event so the path /VCALENDAR/VEVENT/VALARM
        // finds it.
        back.parse(new ICalendarNavigator("BEGIN:VCALENDAR\r\nBEGIN:VEVENT\r\n" + text + "END:VEVENT\r\nEND:VCALENDAR\r\n"), "/VCALENDAR/VEVENT/VALARM");
        assertTrue(VAlarm.isEqual(alarm, back));
        assertTrue(VAlarm.isEqual(alarm, alarm.clone()));
        Alarm other = new Alarm("-PT15M", 1);
        assertTrue(Alarm.equalAlarms(other, other.clone()));
        try {
            // An empty trigger is accepted by the constructor and refused only when written, with
            // code 702.
            new VAlarm("", 2).toICalendar();
            fail("an alarm without a trigger was written");
        } catch (CodedException ex) {
            assertEquals(702, ex.getErrorCode());
        }
    }

    /** A TEXT value is written escaped (RFC 5545 3.3.11) and read back as it was. */
    @Test
    public void textValuesAreEscaped() {
        VAlarm alarm = new VAlarm("-PT15M", 2);
        alarm.setDescription("Bring: bread, butter; milk\nand a cake \\ candles");
        String text = alarm.toICalendar();
        // Comma, semicolon and backslash each get a backslash, and the newline becomes
        // backslash-n. The colon stays as it is.
        assertTrue(text, text.contains("\r\nDESCRIPTION:Bring: bread\\, butter\\; milk\\nand a cake \\\\ candles\r\n"));
        VAlarm back = new VAlarm();
        back.parse(new ICalendarNavigator("BEGIN:VCALENDAR\r\n" + text + "END:VCALENDAR\r\n"), "/VCALENDAR/VALARM");
        assertEquals(alarm.getDescription(), back.getDescription());
    }

    /** A path's [@NAME=''] finds the node whose parameter is empty. */
    @Test
    public void pathPredicateOnAnEmptyValue() {
        // Bob's ATTENDEE comes first, so a predicate that matched any CN would return his address
        // instead of the empty one.
        ICalendarNavigator nav = new ICalendarNavigator("BEGIN:VCALENDAR\r\nATTENDEE;CN=Bob:mailto:b@x\r\nATTENDEE;CN=:mailto:a@x\r\nEND:VCALENDAR\r\n");
        nav.select("/VCALENDAR/ATTENDEE[@CN='']");
        assertEquals("mailto:a@x", nav.getValue());
    }
}
