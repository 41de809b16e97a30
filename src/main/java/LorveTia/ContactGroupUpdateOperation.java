package LorveTia;

import java.util.Vector;

/**
 * Renames a contact group: reads its entry from the edit link, sets the new title, and puts the
 * entry back, on the condition that its ETag (the one given, else the one read) still holds.
 */
public class ContactGroupUpdateOperation extends BaseOperation implements Operation
{
    public void execute(ExecutionContext req)
        throws ConnectorException2
    {
        context = req;

        if (StringUtils.isLogEnabled())
        {
            StringUtils.logInputs(req, (String[]) null);
        }

        String link = req.getInput("editlink");
        String title = req.getInput("group");
        if (StringUtils.isEmpty(link) || StringUtils.isEmpty(title))
        {
            throw ErrorFactory.create("ContactGroupsException", "The edit link (Id) and the Group (the new title) of the contact group must be specified.");
        }
        String auth = getAuthorization(req, contactsScope);

        String respText = "";
        try {
            String current = sendRequest(httpGet, null, auth, link, ContactEntry.headers(false, null), gdataVersion);
            SettingsStore old = ContactEntry.read(new XmlReader(req, current), "/entry");
            String etag = StringUtils.isEmpty(req.getInput("etag")) ? StringUtils.valueOrDefault(old.get("etag"), "*") : req.getInput("etag");
            Vector names = new Vector();
            names.add("title");
            String entry = ContactEntry.replace(current, names, ContactEntry.element("title", "", "", title));
            respText = sendRequest(httpPut, entry, auth, link, ContactEntry.headers(true, etag), gdataVersion);
        } catch (ConnectorException2 e) {
            handleError(e);
        }
        ContactEntry.setGroupOutputs(req, ContactEntry.read(new XmlReader(req, respText), "/entry"));
        req.pushItem("Update Contact Group " + link, (String) null);
    }

    public String describe()
    {
        StringBuffer r = new StringBuffer();

        r.append("<rsb:info desc='Renames a contact group.'>");
        r.append(commonInfo);
        r.append(authInfo);
        r.append(accountInfo);
        r.append(proxyInfo);
        r.append(sslInfo);
        r.append(timeoutInfo);

        r.append("<input name=editlink           desc='The edit link of the group.' required=true />");
        r.append("<input name=group              desc='The new title of the group.' required=true />");
        r.append("<input name=etag               desc='The ETag the group must still have; by default the one it has when read.'/>");
        r.append(ContactEntry.groupInfo);

        r.append("</rsb:info>");

        return r.toString();
    }
}
