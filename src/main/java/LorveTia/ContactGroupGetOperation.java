package LorveTia;

/**
 * Gets one contact group by its self link.
 */
public class ContactGroupGetOperation extends GoogleContactGet
{
    /**
     * Only the noun and the error code are set here; the read itself is done by GoogleContactGet.
     */
    public ContactGroupGetOperation()
    {
        noun = "Contact Group";
        errorCode = "ContactGroupsException";
    }

    /**
     * Writes the group fields of the entry that was read.
     */
    protected void setOutputs(ExecutionContext req, SettingsStore entry) throws OperationException
    {
        ContactEntry.setGroupOutputs(req, entry);
    }

    public String describe()
    {
        StringBuffer r = new StringBuffer();

        r.append("<rsb:info desc='Gets a contact group.'>");
        r.append(commonInfo);
        r.append(authInfo);
        r.append(accountInfo);
        r.append(proxyInfo);
        r.append(sslInfo);
        r.append(logfileInfo);

        r.append("<input name=selflink           desc='The self link of the group.' required=true />");
        r.append(ContactEntry.groupInfo);

        r.append("</rsb:info>");

        return r.toString();
    }
}
