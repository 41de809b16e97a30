package LorveTia;

import java.util.Vector;

/**
 * Renames a contact group: reads its entry from the edit link, sets the new title, and puts the
 * entry back, on the condition that its ETag (the one given, else the one read) still holds.
 */
public class ContactGroupUpdateOperation extends GoogleContactUpdate
{
    public ContactGroupUpdateOperation()
    {
        noun = "Contact Group";
    }

    /**
     * A rename needs both the edit link and the new title; if either is empty, it fails with
     * ContactGroupsException.
     */
    protected void check(ExecutionContext req, String link) throws OperationException
    {
        if (StringUtils.isEmpty(link) || StringUtils.isEmpty(req.getInput("group")))
        {
            throw ErrorMessages.createException("ContactGroupsException", "The edit link (Id) and the Group (the new title) of the contact group must be specified.");
        }
    }

    /** The entry read, with the new title in place of the old. */
    protected String edit(String current, SettingsStore old, ExecutionContext req) throws OperationException
    {
        // Only the title element of the entry read is replaced; the other elements are put back as
        // they were read.
        Vector names = new Vector();
        names.add("title");
        // The new title is the group input, which check has already required to be non-empty.
        return ContactEntry.replace(current, names, ContactEntry.element("title", "", "", req.getInput("group")));
    }

    protected void setOutputs(ExecutionContext req, SettingsStore entry) throws OperationException
    {
        ContactEntry.setGroupOutputs(req, entry);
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
        r.append(logfileInfo);

        r.append("<input name=editlink           desc='The edit link of the group.' required=true />");
        r.append("<input name=group              desc='The new title of the group.' required=true />");
        // With no ETag given, the ETag read with the entry is used, so a change made between the
        // read and the put makes the put fail.
        r.append("<input name=etag               desc='The ETag the group must still have; by default the one it has when read.'/>");
        r.append(ContactEntry.groupInfo);

        r.append("</rsb:info>");

        return r.toString();
    }
}
