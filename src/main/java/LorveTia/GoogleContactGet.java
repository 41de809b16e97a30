package LorveTia;

/**
 * Gets one contact by its self link.
 */
public class GoogleContactGet extends BaseOperation implements Operation
{
    /** What the handler reads: a contact here, a contact group in the groups' handler. */
    protected String noun = "Contact";

    protected String errorCode = "ContactsException";

    /**
     * Overridable, so a subclass can set the outputs of another kind of entry.
     */
    protected void setOutputs(ExecutionContext req, SettingsStore entry) throws OperationException
    {
        ContactEntry.setOutputs(req, entry);
    }

    public void execute(ExecutionContext req)
        throws OperationException
    {
        context = req;

        if (StringUtils.isLogEnabled())
        {
            StringUtils.logInputs(req, null);
        }

        // Get takes the self link, while update and delete take the edit link.
        String link = req.getInput("selflink");
        if (StringUtils.isEmpty(link))
        {
            throw ErrorMessages.createException(errorCode, "The self link (Id) of the " + noun.toLowerCase() + " must be specified.");
        }
        String auth = getAuthorization(req, contactsScope);

        String respText = "";
        try {
            respText = sendRequest(httpGet, null, auth, link, ContactEntry.headers(false, null), gdataVersion);
        } catch (OperationException e) {
            // If handleError returns, respText stays "" and is parsed as the entry.
            handleError(e);
        }
        setOutputs(req, ContactEntry.read(new XmlReader(req, respText), "/entry"));
        // The row is named by the noun followed by the link.
        req.pushItem(noun + " " + link, null);
    }

    public String describe()
    {
        StringBuffer r = new StringBuffer();

        r.append("<rsb:info desc='Gets a contact.'>");
        r.append(commonInfo);
        r.append(authInfo);
        r.append(accountInfo);
        r.append(proxyInfo);
        r.append(sslInfo);
        r.append(logfileInfo);

        r.append("<input name=selflink           desc='The self link of the contact.' required=true />");
        r.append(ContactEntry.contactInfo);

        r.append("</rsb:info>");

        return r.toString();
    }
}
