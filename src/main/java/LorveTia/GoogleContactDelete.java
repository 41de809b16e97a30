package LorveTia;

import java.util.Hashtable;

/**
 * Deletes a contact by its edit link.
 */
public class GoogleContactDelete extends BaseOperation implements Operation
{
    /** What the handler deletes: a contact here, a contact group in the groups' handler. */
    protected String noun = "Contact";

    /**
     * A subclass changes noun and errorCode to reuse execute for another kind of entry.
     */
    protected String errorCode = "ContactsException";

    public void execute(ExecutionContext req)
        throws OperationException
    {
        context = req;

        if (StringUtils.isLogEnabled())
        {
            StringUtils.logInputs(req, null);
        }

        String link = req.getInput("editlink");
        if (StringUtils.isEmpty(link))
        {
            // The noun is lower-cased, as in "The edit link (Id) of the contact must be
            // specified."
            throw ErrorMessages.createException(errorCode, "The edit link (Id) of the " + noun.toLowerCase() + " must be specified.");
        }
        String auth = getAuthorization(req, contactsScope);
        // Without an ETag, If-Match "*" deletes whatever version there is.
        Hashtable headers = ContactEntry.headers(false, StringUtils.isEmpty(req.getInput("etag")) ? "*" : req.getInput("etag"));
        try {
            sendRequest(httpDelete, null, auth, link, headers, gdataVersion);
        } catch (OperationException e) {
            // If handleError returns, the outputs below are still set.
            handleError(e);
        }
        // The output echoes the link that was given, since the delete response is not read.
        req.setOutput("editlink", link);
        req.pushItem("Delete " + noun + " " + link, null);
    }

    public String describe()
    {
        StringBuffer r = new StringBuffer();

        r.append("<rsb:info desc='Deletes a contact.'>");
        r.append(commonInfo);
        r.append(authInfo);
        r.append(accountInfo);
        r.append(proxyInfo);
        r.append(sslInfo);
        r.append(logfileInfo);

        r.append("<input name=editlink           desc='The edit link of the contact.' required=true />");
        r.append("<input name=etag               desc='The ETag the contact must still have; by default any.'/>");
        r.append("<output name=editlink          desc='The edit link of the deleted contact.'/>");

        r.append("</rsb:info>");

        return r.toString();
    }
}
