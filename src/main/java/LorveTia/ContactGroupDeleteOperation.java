package LorveTia;

/**
 * Deletes a contact group by its edit link.
 */
public class ContactGroupDeleteOperation extends GoogleContactDelete
{
    /**
     * Only the noun and the error code are set here; the delete itself is done by
     * GoogleContactDelete.
     */
    public ContactGroupDeleteOperation()
    {
        noun = "Contact Group";
        errorCode = "ContactGroupsException";
    }

    public String describe()
    {
        StringBuffer r = new StringBuffer();

        r.append("<rsb:info desc='Deletes a contact group.'>");
        r.append(commonInfo);
        r.append(authInfo);
        r.append(accountInfo);
        r.append(proxyInfo);
        r.append(sslInfo);
        r.append(logfileInfo);

        r.append("<input name=editlink           desc='The edit link of the group.' required=true />");
        // Leaving the ETag out lets the delete go ahead whatever version the group has.
        r.append("<input name=etag               desc='The ETag the group must still have; by default any.'/>");
        r.append("<output name=editlink          desc='The edit link of the deleted group.'/>");

        r.append("</rsb:info>");

        return r.toString();
    }
}
