package LorveTia;

/**
 * Gets one calendar of the user's calendar list by its id.
 */
public class CalendarGet extends BaseOperation implements Operation
{
    public void execute(ExecutionContext req)
        throws OperationException
    {
        context = req;

        if (StringUtils.isLogEnabled())
        {
            StringUtils.logInputs(req, (String[]) null);
        }

        String id = req.getInput("id");
        // A missing id throws before authorization or any HTTP request.
        if (StringUtils.isEmpty(id))
        {
            throw ErrorMessages.createException("ListGetException", ErrorMessages.ID_REQUIRED);
        }
        String auth = getAuthorization(req, calendarScope);

        String respText = "";
        try {
            // The id is URL-encoded and added as one path segment after the list URL.
            respText = sendRequest(httpGet, null, auth, calendarListUrl + "/" + StringUtils.urlEncode(id));
        } catch (OperationException e) {
            // If handleError returns without throwing, respText stays "" and the parse below runs
            // on empty text.
            handleError(e);
        }
        jsonReader = new JsonReader();
        jsonReader.setInputData(respText);
        jsonReader.setXPath("/json");
        // Every top-level field becomes an output under its own name, except defaultReminders.
        for (int f = 0; f < jsonReader.getChildCount(); f++)
        {
            String fldName = jsonReader.getChildName(f);
            if (fldName.equals("defaultReminders"))
            {
                // Each reminder field adds one value, as remindersmethod# and remindersminutes#.
                jsonReader.setXPath("/json/defaultReminders");
                // Array items in the XPath are numbered from 1, so m runs from 1 to the count.
                for (int m = 1; m <= jsonReader.getChildCount(); m++)
                {
                    jsonReader.setXPath("/json/defaultReminders/[" + m + "]");
                    for (int n = 0; n < jsonReader.getChildCount(); n++)
                    {
                        // Each reminder adds one more value under the same # names: two reminders
                        // give two remindersmethod# values.
                        req.setOutput("reminders" + jsonReader.getChildName(n) + "#", jsonReader.getChildValue(n));
                    }
                    // Back to the array so the next [m] resolves from it.
                    jsonReader.setXPath("..");
                }
                // Back at /json, so the outer loop's getChildName(f) and getChildValue(f) read
                // top-level fields again.
                jsonReader.setXPath("..");
            } else {
                req.setOutput(fldName, jsonReader.getChildValue(f));
            }
        }
        // Runs only after every output is set.
        req.pushItem("Calendar List " + id, (String) null);
    }

    public String describe()
    {
        StringBuffer r = new StringBuffer();

        r.append("<rsb:info desc='Gets a calendar on the user's calendar list.'>");
        r.append(commonInfo);
        r.append(authInfo);
        r.append(accountInfo);
        r.append(proxyInfo);
        r.append(sslInfo);
        r.append(logfileInfo);

        // These names have to match the getInput and setOutput keys in execute.
        r.append("<input name=id                 desc='The identifier of the calendar.' required=true />");

        r.append("<output name=kind              desc='The type of the resource.'/>");
        r.append("<output name=id                desc='The identifier of the calendar.'/>");
        r.append("<output name=etag              desc='The ETag of the resource.'/>");
        r.append("<output name=summary           desc='Title of the calendar.'/>");
        r.append("<output name=description       desc='Description of the calendar.'/>");
        r.append("<output name=location          desc='Geographic location of the calendar as free-form text.'/>");
        r.append("<output name=timezone          desc='The time zone of the calendar.'/>");
        r.append("<output name=summaryoverride   desc='The summary that the authenticated user has set for this calendar.'/>");
        r.append("<output name=colorid           desc='The color of the calendar.'/>");
        r.append("<output name=hidden            desc='Whether the calendar has been hidden from the list.'/>");
        r.append("<output name=selected          desc='Whether the calendar content shows up in the calendar UI.'/>");
        r.append("<output name=accessrole        desc='The effective access role that the authenticated user has on the calendar.'/>");
        r.append("<output name=remindersmethod#  desc='The method used by this reminder.'/>");
        r.append("<output name=remindersminutes# desc='Number of minutes before the start of the event when the reminder should trigger.'/>");

        r.append("</rsb:info>");

        return r.toString();
    }
}
