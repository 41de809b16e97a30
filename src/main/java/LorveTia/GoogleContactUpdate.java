package LorveTia;

/**
 * Updates a contact: reads its entry from the edit link, puts in the values given, and puts the
 * entry back, on the condition that its ETag (the one given, else the one read) still holds.
 */
public class GoogleContactUpdate extends BaseOperation implements Operation
{
    /** What the handler updates: a contact here, a contact group in the groups' handler. */
    protected String noun = "Contact";

    /** Throws when an input that the update needs is missing. */
    protected void check(ExecutionContext req, String link) throws OperationException
    {
        if (StringUtils.isEmpty(link))
        {
            throw ErrorMessages.createException("ContactsException", "The edit link (Id) of the contact must be specified.");
        }
    }

    /** The entry to put back: the one read, with the values given put in. */
    protected String edit(String current, SettingsStore old, ExecutionContext req) throws OperationException
    {
        return ContactEntry.update(current, old, req.getInputs());
    }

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

        String link = req.getInput("editlink");
        // The link is checked before authorization is fetched, so a missing link fails without a
        // token request.
        check(req, link);
        String auth = getAuthorization(req, contactsScope);

        String respText = "";
        try {
            // The entry is read first, so the put sends the whole entry with only the given values
            // changed.
            String current = sendRequest(httpGet, null, auth, link, ContactEntry.headers(false, null), gdataVersion);
            SettingsStore old = ContactEntry.read(new XmlReader(req, current), "/entry");
            // ETag order: the input, else the one read, else "*", which matches any version.
            String etag = StringUtils.isEmpty(req.getInput("etag")) ? StringUtils.valueOrDefault(old.get("etag"), "*") : req.getInput("etag");
            String entry = edit(current, old, req);
            // The put is conditional on that ETag, so a contact changed since the read is not
            // overwritten unless the ETag is "*".
            respText = sendRequest(httpPut, entry, auth, link, ContactEntry.headers(true, etag), gdataVersion);
        } catch (OperationException e) {
            // Both requests share one try, so a failure of either goes to handleError.
            handleError(e);
        }
        // The outputs come from the put's response, not from the entry that was read.
        setOutputs(req, ContactEntry.read(new XmlReader(req, respText), "/entry"));
        req.pushItem("Update " + noun + " " + link, null);
    }

    public String describe()
    {
        StringBuffer r = new StringBuffer();

        r.append("<rsb:info desc='Updates a contact.'>");
        r.append(commonInfo);
        r.append(authInfo);
        r.append(accountInfo);
        r.append(proxyInfo);
        r.append(sslInfo);
        r.append(logfileInfo);

        r.append("<input name=editlink           desc='The edit link of the contact.' required=true />");
        r.append("<input name=etag               desc='The ETag the contact must still have; by default the one it has when read.'/>");
        r.append(ContactEntry.contactInputInfo);
        r.append(ContactEntry.contactInfo);

        r.append("</rsb:info>");

        return r.toString();
    }
}
