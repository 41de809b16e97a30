/*
 * Supplies message texts as constants and translates them for the Japanese locale. The English
 * constants double as lookup keys into a table of Japanese texts that the constructor builds.
 * localize returns the Japanese text for a known key when the locale is Localization.JAPANESE, and
 * otherwise returns the message unchanged. format and createException pass the shared INSTANCE to
 * Localization, so formatted messages and operation exceptions go through the same table.
 * AUTH_FAILED_WITH_REASON carries a {0} placeholder, which its Japanese entry keeps as well.
 */
package LorveTia;

import java.util.Hashtable;

public class ErrorMessages implements MessageLocalizer {
	/**
	 * Shared instance that format and createException hand to Localization as the localizer.
	 */
	public static ErrorMessages INSTANCE = new ErrorMessages();
	public final static String ID_AND_CALENDAR_ID_REQUIRED = "The Id and CalendarId must be specified.";
	public final static String CALENDAR_ID_REQUIRED = "The CalendarId must be specified.";
	public final static String OAUTH_TOKEN_REQUIRED = "You must provide the OAuth access token. Refer to the help documentation to obtain the access token.";
	public final static String AUTH_FAILED = "Authentication failed. Reenter your credentials.";
	public final static String AUTH_FAILED_WITH_REASON = "Authentication failed: {0}";
	public final static String HTTP_NOT_INITIALIZED = "Internal error. _https1 must be initialized before calling EHttpRequest.";
	public final static String ID_REQUIRED = "The Id must be specified.";
	public final static String END_DATE_REQUIRED = "The EndDate or EndDateTime must be specified.";
	public final static String START_DATE_REQUIRED = "The StartDate or StartDateTime must be specified.";
	public final static String ID_DESTINATION_CALENDAR_REQUIRED = "The Id, Destination, and CalendarId must be specified.";
	public final static String SUMMARY_REQUIRED = "The summary must be specified.";
	public final static String REMINDERS_EQUAL_REQUIRED = "The RemindersMethod and RemindersMinutes must be specified and must be equal.";
	public final static String REMINDERS_METHOD_INVALID = "Only Email, Popup, or SMS are valid inputs for the RemindersMethod.";
	/**
	 * Keyed by the exact English text, so a message that differs in any character finds no entry
	 * and is returned as given.
	 */
	private Hashtable<String, String> messages = null;
	/**
	 * Fills the table once per instance, mapping each English constant to the text used for the
	 * Japanese locale.
	 */
	protected ErrorMessages()
	{
		messages = new Hashtable<String, String>();
		messages.put(ID_AND_CALENDAR_ID_REQUIRED, "Id\u3068CalendarId\u3092\u6307\u5b9a\u3059\u308b\u5fc5\u8981\u304c\u3042\u308a\u307e\u3059\u3002");
		messages.put(CALENDAR_ID_REQUIRED, "CalendarId\u3092\u6307\u5b9a\u3059\u308b\u5fc5\u8981\u304c\u3042\u308a\u307e\u3059\u3002");
		messages.put(OAUTH_TOKEN_REQUIRED, "OAuth\u30a2\u30af\u30bb\u30b9\u30c8\u30fc\u30af\u30f3\u3092\u63d0\u4f9b\u3059\u308b\u5fc5\u8981\u304c\u3042\u308a\u307e\u3059\u3002\u30a2\u30af\u30bb\u30b9\u30c8\u30fc\u30af\u30f3\u306e\u53d6\u5f97\u65b9\u6cd5\u306b\u3064\u3044\u3066\u306f\u3001\u30d8\u30eb\u30d7\u30c9\u30ad\u30e5\u30e1\u30f3\u30c8\u3092\u53c2\u7167\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
		messages.put(AUTH_FAILED, "\u8a8d\u8a3c\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002\u8a8d\u8a3c\u60c5\u5831\u3092\u518d\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
		messages.put(AUTH_FAILED_WITH_REASON , "\u8a8d\u8a3c\u306b\u5931\u6557\u3057\u307e\u3057\u305f\uff1a{0}");
		messages.put(HTTP_NOT_INITIALIZED, "\u5185\u90e8\u30a8\u30e9\u30fc\u3002EHttpRequest\u3092\u547c\u3073\u51fa\u3059\u524d\u306b_https1\u3092\u521d\u671f\u5316\u3059\u308b\u5fc5\u8981\u304c\u3042\u308a\u307e\u3059\u3002");
		messages.put(ID_REQUIRED, "Id\u3092\u6307\u5b9a\u3059\u308b\u5fc5\u8981\u304c\u3042\u308a\u307e\u3059\u3002");
		messages.put(END_DATE_REQUIRED, "EndDate\u307e\u305f\u306fEndDateTime\u3092\u6307\u5b9a\u3059\u308b\u5fc5\u8981\u304c\u3042\u308a\u307e\u3059\u3002");
		messages.put(START_DATE_REQUIRED, "StartDate\u307e\u305f\u306fStartDateTime\u3092\u6307\u5b9a\u3059\u308b\u5fc5\u8981\u304c\u3042\u308a\u307e\u3059\u3002");
		messages.put(ID_DESTINATION_CALENDAR_REQUIRED, "Id\u3001Destination\u304a\u3088\u3073CalendarId\u3092\u6307\u5b9a\u3059\u308b\u5fc5\u8981\u304c\u3042\u308a\u307e\u3059\u3002");
		messages.put(SUMMARY_REQUIRED, "\u6982\u8981\u3092\u6307\u5b9a\u3059\u308b\u5fc5\u8981\u304c\u3042\u308a\u307e\u3059\u3002");
		messages.put(REMINDERS_EQUAL_REQUIRED, "\u540c\u5024\u306eRemindersMethod\u304a\u3088\u3073RemindersMinutes\u3092\u6307\u5b9a\u3059\u308b\u5fc5\u8981\u304c\u3042\u308a\u307e\u3059\u3002");
		messages.put(REMINDERS_METHOD_INVALID, "Email\u3001Popup\u3001SMS\u306e\u307f\u304cRemindersMethod\u306e\u305f\u3081\u306e\u6709\u52b9\u306a\u5165\u529b\u3067\u3059\u3002");
	}
	/**
	 * locale must be non-null, since equals is called on it. A message with no entry, or any other
	 * locale, comes back unchanged: localize(Localization.JAPANESE, ID_REQUIRED) gives the table
	 * entry, while localize(Localization.JAPANESE, "Other") returns "Other".
	 */
	public String localize(String locale, String msg)
	{
		String lmsg = msg;
		if (locale.equals(Localization.JAPANESE))
		{
			String temp = messages.get(msg);
			if (temp != null)
				lmsg = temp;
		}
		return lmsg;
	}
	/**
	 * Delegates to Localization.format with INSTANCE as the localizer.
	 */
	public static String format(String text, Object... args)
	{
		return Localization.format(INSTANCE, text, args);
	}
	/**
	 * Delegates to Localization.createException with INSTANCE as the localizer, passing the code,
	 * text and arguments through.
	 */
	public static OperationException createException(String code, String txt, Object... args)
	{
		return Localization.createException(INSTANCE, code, txt, args);
	}
}
