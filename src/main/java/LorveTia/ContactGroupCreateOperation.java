package LorveTia;

/**
 * Creates a contact group with a title.
 */
public class ContactGroupCreateOperation extends BaseOperation implements Operation
{
    public void execute(ExecutionContext req)
        throws OperationException
    {
        // The request is kept on the operation before any other step runs.
        context = req;

        if (StringUtils.isLogEnabled())
        {
            StringUtils.logInputs(req, null);
        }

        String title = req.getInput("group");
        // An empty title fails here, before any authorization is fetched, so no request goes out.
        if (StringUtils.isEmpty(title))
        {
            throw ErrorMessages.createException("ContactGroupsException", "The Group (the title of the contact group) must be specified.");
        }
        String auth = getAuthorization(req, contactsScope);

        String respText = "";
        try {
            respText = sendRequest(httpPost, ContactEntry.createGroup(title), auth, ContactEntry.feedUrl(req, groupsUrl), ContactEntry.headers(true, null), gdataVersion);
        } catch (OperationException e) {
            handleError(e);
        }
        // The outputs come from the /entry element the server returns, not from the inputs given.
        ContactEntry.setGroupOutputs(req, ContactEntry.read(new XmlReader(req, respText), "/entry"));
        // One item is pushed per created group, labelled with the title given.
        req.pushItem("Create Contact Group " + title, null);
    }

    public String describe()
    {
        StringBuffer r = new StringBuffer();

        r.append("<rsb:info desc='Creates a contact group.'>");
        r.append(commonInfo);
        r.append(authInfo);
        r.append(accountInfo);
        r.append(proxyInfo);
        r.append(sslInfo);
        r.append(logfileInfo);

        r.append("<input name=group              desc='The title of the group.' required=true />");
        r.append(ContactEntry.groupInfo);

        r.append("</rsb:info>");

        return r.toString();
    }
}
