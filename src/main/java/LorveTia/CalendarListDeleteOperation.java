package LorveTia;

/**
 * Removes a calendar from the user's calendar list.
 */
public class CalendarListDeleteOperation extends BaseOperation implements Operation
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
        // A missing id throws before any request is sent.
        if (StringUtils.isEmpty(id))
        {
            throw ErrorMessages.createException("ListDeleteException", ErrorMessages.ID_REQUIRED);
        }
        String auth = getAuthorization(req, calendarScope);
        try {
            // The response body is not used; only the id is returned.
            sendRequest(httpDelete, null, auth, calendarListUrl + "/" + StringUtils.urlEncode(id));
        } catch (OperationException e) {
            handleError(e);
        }
        // The input id is echoed, even if handleError returned without throwing.
        req.setOutput("id", id);
        req.pushItem("Delete Calendar List " + id, (String) null);
    }

    public String describe()
    {
        StringBuffer r = new StringBuffer();

        r.append("<rsb:info desc='Removes a calendar from the user's calendar list.'>");
        r.append(commonInfo);
        r.append(authInfo);
        r.append(accountInfo);
        r.append(proxyInfo);
        r.append(sslInfo);
        r.append(logfileInfo);

        r.append("<input name=id                 desc='The identifier of the calendar.' required=true />");
        r.append("<output name=id                desc='The identifier of the removed calendar.'/>");

        r.append("</rsb:info>");

        return r.toString();
    }
}
