package LorveTia;

/**
 * Lists the contacts of the user (or of the domain) from the contacts feed, one page at a time.
 */
public class GoogleContactList extends BaseOperation implements Operation
{
    /** What the handler lists: contacts here, contact groups in the groups' handler. */
    protected String noun = "Contact";

    /**
     * Subclasses set feed; the default is the contacts feed.
     */
    protected String feed = contactsUrl;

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

        String auth = getAuthorization(req, contactsScope);
        // feedQuery's second argument is true only when feed is the contacts feed.
        String url = ContactEntry.feedUrl(req, feed) + ContactEntry.feedQuery(req, feed.equals(contactsUrl));

        String respText = "";
        try {
            respText = sendRequest(httpGet, null, auth, url, ContactEntry.headers(false, null), gdataVersion);
        } catch (OperationException e) {
            // If handleError returns, respText stays "" and the page has no rows.
            handleError(e);
        }
        XmlReader xml = new XmlReader(req, respText);
        // Read once for the page and set on every row, so that each row carries the next page.
        String nextIndex = ContactEntry.nextIndex(xml);
        int rowCount = xml.countNodes("/feed/entry");
        // XmlReader positions start at 1.
        for (int i = 1; i <= rowCount; i++)
        {
            // The entry path is indexed, so each row reads only its own entry.
            setOutputs(req, ContactEntry.read(xml, "/feed/entry[" + i + "]"));
            req.setOutput("nextindex", nextIndex);
            // Rows are numbered by position on this page, so numbering starts again at 1 on every
            // page.
            req.pushItem(noun + " " + i, null);
        }
    }

    public String describe()
    {
        StringBuffer r = new StringBuffer();

        r.append("<rsb:info desc='Lists the contacts of the user or of a domain.'>");
        r.append(commonInfo);
        r.append(authInfo);
        r.append(accountInfo);
        r.append(proxyInfo);
        r.append(sslInfo);
        r.append(logfileInfo);

        r.append("<input name=startindex         desc='The index of the first contact to return, from 1.' default='1'/>");
        r.append("<input name=maxresults         desc='The most contacts returned on one page.' default='100'/>");
        r.append("<input name=query              desc='Text that the contacts must contain.'/>");
        r.append("<input name=orderby            desc='The order of the contacts.' values='lastmodified'/>");
        r.append("<input name=startmodifieddate  desc='Only contacts updated at or after this time.'/>");
        r.append("<input name=endmodifieddate    desc='Only contacts updated before this time.'/>");
        r.append("<input name=showdeleted        desc='Whether deleted contacts are returned too.' default='false'/>");
        r.append("<input name=group              desc='Only the contacts of the group with this Id.'/>");
        r.append("<input name=domain             desc='The domain whose shared contacts are listed instead of the user contacts.'/>");

        r.append(ContactEntry.contactInfo);
        r.append("<output name=nextindex         desc='The index of the first contact of the next page, or 0 on the last page.'/>");

        r.append("</rsb:info>");

        return r.toString();
    }
}
