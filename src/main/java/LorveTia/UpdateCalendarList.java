/*
 * Updates one calendar-list entry through an HTTP PATCH. execute checks the inputs and builds a
 * JSON body holding the id plus only the optional fields that were given. It sends the body with a
 * bearer token from getAuthorization, maps the JSON reply to outputs and pushes one item. describe
 * returns the rsb:info markup for the inputs and outputs that execute handles. reader is replaced
 * with a new JsonReader on each call.
 */
package LorveTia;

import java.util.Hashtable;
import java.util.Vector;

public class UpdateCalendarList extends BaseOperation implements Operation {

	public void execute(ExecutionContext context) throws OperationException {
		this.context = context;

		if (StringUtils.isLogEnabled()) {
			StringUtils.logInputs(context, (String[]) null);
		}

		String calendarId = context.getInput("id");

		if (StringUtils.isEmpty(calendarId)) {
			throw ErrorMessages.createException("ListUpdateException", "The Id must be specified.");
		}

		// The remindersmethod count drives the loop, so both lists must have the same count; for
		// example, 2 methods with 1 minutes value are refused before any request is sent.
		int reminders = context.getInputCount("remindersmethod");

		if (reminders != context.getInputCount("remindersminutes")) {
			throw new ConnectorRuntimeException("The remindersmethod and remindersminutes must be equal.");
		}

		String bearerToken = getAuthorization(context, calendarScope);

		// The id is URL-encoded so that characters such as '@' or '#' in a calendar id stay inside
		// one path segment.
		String urlStr = calendarListUrl + "/" + StringUtils.urlEncode(calendarId);

		Vector remindersVec = new Vector();
		boolean foundNone = false;
		// remindersmethod and remindersminutes are paired by index
		for (int i = 0; i < reminders; i++) {
			Hashtable remVal = new Hashtable();
			// The method is lowercased once here, so the check below accepts any case and the body
			// carries the lowercase name.
			String remMethod = context.getInputAt("remindersmethod", i).toLowerCase();
			// email,popup, or sms
			if (!(remMethod.equals("email") || remMethod.equals("popup") || remMethod.equals("sms"))) {
				throw ErrorMessages.createException("ListUpdateException",
						"Only Email, Popup, or SMS are valid inputs for the RemindersMethod.");
			}
			String remMinutes = context.getInputAt("remindersminutes", i);
			// a negative value stops reading reminders; defaultReminders is still sent
			if (StringUtils.parseInt(remMinutes) < 0) {
				foundNone = true;
				break;
			}
			remVal.put("method", remMethod);
			remVal.put("minutes", remMinutes);

			remindersVec.add(remVal);
		}

		Hashtable rootJsonObject = new Hashtable();

		rootJsonObject.put("id", calendarId);

		// With no reminder inputs at all, defaultReminders is left out of the body entirely.
		if (remindersVec.size() > 0 || foundNone) {
			rootJsonObject.put("defaultReminders", remindersVec);
		}

		String colorId = context.getInput("colorid");

		if (StringUtils.isEmpty(colorId) == false) {
			rootJsonObject.put("colorId", colorId);
		}

		String hidden = context.getInput("hidden");

		if (StringUtils.isEmpty(hidden) == false) {
			// Any text is turned into a lowercase "true" or "false" string, with false passed to
			// toBoolean as the fallback.
			hidden = StringUtils.booleanToString(StringUtils.toBoolean(hidden, false)).toLowerCase();
			rootJsonObject.put("hidden", hidden);
		}

		String selected = context.getInput("selected");

		if (StringUtils.isEmpty(selected) == false) {
			selected = StringUtils.booleanToString(StringUtils.toBoolean(selected, false)).toLowerCase();
			rootJsonObject.put("selected", selected);
		}

		String summaryOverride = context.getInput("summaryoverride");

		if (StringUtils.isEmpty(summaryOverride) == false) {
			rootJsonObject.put("summaryOverride", summaryOverride);
		}

		String json = toJson(rootJsonObject);

		String results = "";
		try {
			// If sendRequest throws, results is still empty, so the exception goes to handleError.
			results = sendRequest(httpPatch, json, bearerToken, urlStr, "application/json");
		} catch (OperationException ex) {
			if (!StringUtils.isEmpty(results)) {
				throw new ConnectorRuntimeException(results);
			} else {
				handleError(ex);
			}
		}

		// A DOM is built and the content cached so the XPath can move back and forth over the
		// reply below.
		reader = new JsonReader();

		reader.setBuildDom(true);
		reader.config("CacheContent=true");
		reader.config("ReturnRawString=false");
		reader.setInputData(results);
		reader.setXPath("/json/");
		int isize = reader.getChildCount();
		for (int i = 0; i < isize; i++) {
			// The value is read while the cursor is still at /json. The branch that moves the
			// cursor climbs back there, so index i keeps pointing at /json's children.
			String val = reader.getChildValue(i);
			String key = reader.getChildName(i);

			if (key.equals("defaultReminders")) {
				reader.setXPath("/json/defaultReminders");

				int jsize = reader.getChildCount();
				// Array elements are addressed with 1-based indexes, so j runs from 1 to jsize.
				for (int j = 1; j <= jsize; j++) {
					reader.setXPath("/json/defaultReminders/[" + j + "]");

					int ksize = reader.getChildCount();
					for (int k = 0; k < ksize; k++) {
						String value = reader.getChildValue(k);
						String reminderKey = reader.getChildName(k);
						// Each reminder field becomes a repeated output: method becomes
						// remindersmethod# and minutes becomes remindersminutes#, one value per
						// reminder in reply order.
						context.setOutput("reminders" + reminderKey + "#", value);
					}
					// This climb returns from one reminder to the array; the one below returns
					// from the array to /json.
					reader.setXPath("..");
				}
				reader.setXPath("..");
			} else {
				// Other top-level fields are output under their JSON names as received.
				context.setOutput(key, val);
			}
		}

		// Pushed only after all outputs are set, as one item named after the calendar id.
		context.pushItem("Update Calendar List " + calendarId, (String) null);
	}

	/**
	 * The input names and values listed here must match what execute reads and checks.
	 */
	public String describe() {
		// This function returns describe information about the procedure
		StringBuffer sb = new StringBuffer();
		String desc = "Updates a calendar on the user's calendar list.";
		sb.append("<rsb:info desc='" + desc + "'>");

		// shared declarations
		sb.append(commonInfo);
		sb.append(authInfo);
		sb.append(accountInfo);
		sb.append(tokenInfo);
		sb.append(proxyInfo);
		sb.append(sslInfo);
		sb.append(logfileInfo);

		// inputs
		sb.append(
				"<input name=id                 desc='The calendar identifier.' required=true />");
		// The trailing # marks a repeating input, which execute reads through getInputCount and
		// getInputAt.
		sb.append(
				"<input name=remindersmethod#   desc='The method used by this reminder. \"email\" - Reminders are sent via email. \"sms\" - Reminders are sent via SMS. \"popup\" - Reminders are sent via a UI popup.' values='Email,SMS,Popup' />");
		sb.append(
				"<input name=remindersminutes#  desc='The number of minutes before the start of the event when the reminder should trigger.' />");
		sb.append(
				"<input name=colorid            desc='The color of the calendar. This is an ID referring to an entry in the \"calendar\" section of the colors definition (see the \"colors\" endpoint).'/>");
		sb.append("<input name=hidden             desc='Whether the calendar has been hidden from the list. The default is False.' default='false'/>");
		sb.append("<input name=selected           desc='Whether the calendar content shows up in the calendar UI. The default is False.' default='false'/>");
		sb.append("<input name=summaryoverride    desc='The summary that the authenticated user has set for this calendar.'/>");
		// outputs
		sb.append(
				"<output name=kind              desc='The type of the resource.'/>");
		sb.append(
				"<output name=id                desc='The identifier of the calendar.'/>");
		sb.append(
				"<output name=etag              desc='The ETag of the resource.'/>");
		sb.append(
				"<output name=summary           desc='Title of the calendar. Read-only.'/>");
		sb.append(
				"<output name=description       desc='Description of the calendar. Optional. Read-only.'/>");
		sb.append(
				"<output name=location          desc='Geographic location of the calendar as free-form text. Optional. Read-only.'/>");
		sb.append(
				"<output name=timezone          desc='The time zone of the calendar. Optional. Read-only.'/>");
		sb.append(
				"<output name=summaryoverride   desc='The summary that the authenticated user has set for this calendar.'/>");
		sb.append(
				"<output name=colorid           desc='The color of the calendar. This is an ID referring to an entry in the \"calendar\" section of the colors definition (see the \"colors\" endpoint).'/>");
		sb.append(
				"<output name=hidden            desc='Whether the calendar has been hidden from the list.'/>");
		sb.append(
				"<output name=selected          desc='Whether the calendar content shows up in the calendar UI.'/>");
		sb.append(
				"<output name=accessrole        desc='The effective access role that the authenticated user has on the calendar.'/>");
		sb.append(
				"<output name=remindersmethod#  desc='The method used by this reminder.'/>");
		sb.append(
				"<output name=remindersminutes# desc='Number of minutes before the start of the event when the reminder should trigger.'/>");
		sb.append("</rsb:info>");
		return sb.toString();
	}

}
