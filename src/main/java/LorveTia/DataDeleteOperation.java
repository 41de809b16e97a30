package LorveTia;

import java.util.Hashtable;

/**
 * Deletes a Google Data entry by its edit link (googleDataDelete).
 */
public class DataDeleteOperation extends BaseOperation implements Operation
{
    public void execute(ExecutionContext req)
        throws OperationException
    {
        context = req;

        if (StringUtils.isLogEnabled())
        {
            StringUtils.logInputs(req, null);
        }

        String editLink = req.getInput("editlink");
        if (StringUtils.isEmpty(editLink))
        {
            throw ErrorMessages.createException("DataDeleteException", "The Editlink must be specified.");
        }
        // The token is for the service named by the service input.
        String auth = getAuthToken(req, req.getInput("service"));

        Hashtable headers = new Hashtable();
        // If-Match * matches any current version, so the delete happens even if the entry has
        // changed since it was read.
        headers.put("If-Match", "*");
        try {
            // The response body is not read.
            sendRequest(httpDelete, null, auth, editLink, headers, null);
        } catch (OperationException e) {
            handleError(e);
        }
        // The outputs repeat the edit link given.
        req.setOutput("ggl:editlink", editLink);
        req.setOutput("success", "true");
        req.pushItem("Delete " + editLink, null);
    }

    public String describe()
    {
        StringBuffer r = new StringBuffer();

        r.append("<rsb:info desc='Deletes a Google Data entry.'>");
        r.append(userInput);
        r.append(passwordInput);
        r.append(authTokenInput);
        r.append(serviceInput);
        r.append(timeoutInput);
        r.append("<input name=editlink           desc='The edit link of the entry to delete.' required=true />");
        r.append("<output name=editlink          desc='The edit link of the deleted entry.'/>");
        r.append("<output name=success           desc='Whether the entry was deleted.'/>");
        r.append("</rsb:info>");

        return r.toString();
    }
}
