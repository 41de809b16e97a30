package LorveTia;

/**
 * Lists the contact groups of the user from the groups feed, one page at a time.
 */
public class ContactGroupListOperation extends BaseOperation implements Operation
{
    public void execute(ExecutionContext req)
        throws ConnectorException2
    {
        context = req;

        if (StringUtils.isLogEnabled())
        {
            StringUtils.logInputs(req, (String[]) null);
        }

        String auth = getAuthorization(req, contactsScope);
        String url = ContactEntry.feedUrl(req, groupsUrl) + ContactEntry.feedQuery(req);

        String respText = "";
        try {
            respText = sendRequest(httpGet, null, auth, url, ContactEntry.headers(false, null), gdataVersion);
        } catch (ConnectorException2 e) {
            handleError(e);
        }
        XmlReader xml = new XmlReader(req, respText);
        String nextIndex = ContactEntry.nextIndex(xml);
        int rowCount = xml.countNodes("/feed/entry");
        for (int i = 1; i <= rowCount; i++)
        {
            ContactEntry.setGroupOutputs(req, ContactEntry.read(xml, "/feed/entry[" + i + "]"));
            req.setOutput("nextindex", nextIndex);
            req.pushItem("Contact Group " + i, (String) null);
        }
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
        r.append(timeoutInfo);

        r.append("<input name=startindex         desc='The index of the first group to return, from 1.' default='1'/>");
        r.append("<input name=maxresults         desc='The most groups returned on one page.' default='100'/>");
        r.append("<input name=query              desc='Text that the groups must contain.'/>");
        r.append("<input name=orderby            desc='The order of the groups.' values='lastmodified'/>");
        r.append("<input name=startmodifieddate  desc='Only groups updated at or after this time.'/>");
        r.append("<input name=endmodifieddate    desc='Only groups updated before this time.'/>");
        r.append("<input name=showdeleted        desc='Whether deleted groups are returned too.' default='false'/>");

        r.append(ContactEntry.groupInfo);
        r.append("<output name=nextindex         desc='The index of the first group of the next page, or 0 on the last page.'/>");

        r.append("</rsb:info>");

        return r.toString();
    }
}
