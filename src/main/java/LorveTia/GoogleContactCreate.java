package LorveTia;

/**
 * Creates a contact by posting its Atom entry to the contacts feed of the user (or of the domain).
 */
public class GoogleContactCreate extends BaseOperation implements Operation
{
    public void execute(ExecutionContext req)
        throws OperationException
    {
        context = req;

        if (StringUtils.isLogEnabled())
        {
            StringUtils.logInputs(req, null);
        }

        String auth = getAuthorization(req, contactsScope);
        String entry = ContactEntry.create(req.getInputs());

        String respText = "";
        try {
            // headers gets true here and on update, where an entry is sent, and false where no
            // body is sent; create gives no ETag.
            respText = sendRequest(httpPost, entry, auth, ContactEntry.feedUrl(req, contactsUrl), ContactEntry.headers(true, null), gdataVersion);
        } catch (OperationException e) {
            // If handleError returns, respText stays "" and is read as the response.
            handleError(e);
        }
        ContactEntry.setOutputs(req, ContactEntry.read(new XmlReader(req, respText), "/entry"));
        req.pushItem("Create Contact", null);
    }

    public String describe()
    {
        StringBuffer r = new StringBuffer();

        r.append("<rsb:info desc='Creates a contact.'>");
        r.append(commonInfo);
        r.append(authInfo);
        r.append(accountInfo);
        r.append(proxyInfo);
        r.append(sslInfo);
        r.append(logfileInfo);

        r.append(ContactEntry.contactInputInfo);
        r.append("<input name=domain             desc='The domain to create a shared contact in instead of a user contact.'/>");
        r.append(ContactEntry.contactInfo);

        r.append("</rsb:info>");

        return r.toString();
    }
}
