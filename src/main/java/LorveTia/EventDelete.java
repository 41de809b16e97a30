package LorveTia;

/**
 * Deletes an event from a calendar.
 */
public class EventDelete extends BaseOperation implements Operation
{
    public void execute(ExecutionContext req)
        throws OperationException
    {
        context = req;

        if (StringUtils.isLogEnabled())
        {
            StringUtils.logInputs(req, (String[]) null);
        }

        String calendarId = req.getInput("calendarid");
        String id = req.getInput("id");
        // Both ids are checked before any authorization is fetched.
        if (StringUtils.isEmpty(calendarId) || StringUtils.isEmpty(id))
        {
            throw ErrorMessages.createException("EventDeleteException", ErrorMessages.ID_AND_CALENDAR_ID_REQUIRED);
        }
        String auth = getAuthorization(req, calendarScope);
        // The ids are URL-encoded, so a '/' or '?' in them stays inside its path segment.
        String url = calendarsUrl + "/" + StringUtils.urlEncode(calendarId) + "/events/" + StringUtils.urlEncode(id);
        String sendnotifications = req.getInput("sendnotifications");
        // The parameter is sent only when given, as a lower-cased true or false.
        if (!StringUtils.isEmpty(sendnotifications))
        {
            url += "?sendNotifications=" + StringUtils.booleanToString(StringUtils.toBoolean(sendnotifications, false)).toLowerCase();
        }
        try {
            sendRequest(httpDelete, null, auth, url);
        } catch (OperationException e) {
            // If handleError returns, the id is still output and pushed as a row.
            handleError(e);
        }
        req.setOutput("id", id);
        req.pushItem("Delete event " + id, (String) null);
    }

    public String describe()
    {
        StringBuffer r = new StringBuffer();

        r.append("<rsb:info desc='Deletes an event.'>");
        r.append(commonInfo);
        r.append(authInfo);
        r.append(accountInfo);
        r.append(proxyInfo);
        r.append(sslInfo);
        r.append(logfileInfo);

        // The input names here are what ExecutionContext.declare collects for "declared.inputs".
        r.append("<input name=calendarid         desc='The calendar identifier.' required=true />");
        r.append("<input name=id                 desc='The event identifier.' required=true />");
        r.append("<input name=sendnotifications  desc='Whether to send notifications about the deletion of the event. The default is False.' />");
        r.append("<output name=id                desc='The identifier of the deleted event.'/>");

        r.append("</rsb:info>");

        return r.toString();
    }
}
