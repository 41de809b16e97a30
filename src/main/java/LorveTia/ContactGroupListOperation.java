package LorveTia;

/**
 * Lists the contact groups of the user from the groups feed, one page at a time.
 */
public class ContactGroupListOperation extends GoogleContactList
{
    /**
     * The feed field points the listing at the groups feed.
     */
    public ContactGroupListOperation()
    {
        noun = "Contact Group";
        feed = groupsUrl;
    }

    protected void setOutputs(ExecutionContext req, SettingsStore entry) throws OperationException
    {
        // Writes the group fields of an entry from the feed.
        ContactEntry.setGroupOutputs(req, entry);
    }

    public String describe()
    {
        StringBuffer r = new StringBuffer();

        r.append("<rsb:info desc='Lists the contact groups of the user.'>");
        r.append(commonInfo);
        r.append(authInfo);
        r.append(accountInfo);
        r.append(proxyInfo);
        r.append(sslInfo);
        r.append(logfileInfo);

        // Indexes count from 1, not 0.
        r.append("<input name=startindex         desc='The index of the first group to return, from 1.' default='1'/>");
        r.append("<input name=maxresults         desc='The most groups returned on one page.' default='100'/>");
        r.append("<input name=query              desc='Text that the groups must contain.'/>");
        r.append("<input name=orderby            desc='The order of the groups.' values='lastmodified'/>");
        r.append("<input name=startmodifieddate  desc='Only groups updated at or after this time.'/>");
        r.append("<input name=endmodifieddate    desc='Only groups updated before this time.'/>");
        r.append("<input name=showdeleted        desc='Whether deleted groups are returned too.' default='false'/>");

        r.append(ContactEntry.groupInfo);
        // A nextindex of 0 marks the last page, so a caller pages until it gets 0.
        r.append("<output name=nextindex         desc='The index of the first group of the next page, or 0 on the last page.'/>");

        r.append("</rsb:info>");

        return r.toString();
    }
}
