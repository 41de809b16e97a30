package LorveTia;

/**
 * Searches a Google Data feed with a query string and returns each entry it finds
 * (googleDataSearch).
 */
public class DataSearchOperation extends BaseOperation implements Operation
{
    public void execute(ExecutionContext req)
        throws OperationException
    {
        context = req;

        if (StringUtils.isLogEnabled())
        {
            StringUtils.logInputs(req, null);
        }

        String url = req.getInput("url");
        String query = req.getInput("query");
        if (StringUtils.isEmpty(url) || StringUtils.isEmpty(query))
        {
            throw ErrorMessages.createException("DataSearchException", "The URL and Query must be specified.");
        }
        String auth = getAuthToken(req, req.getInput("service"));

        String feed = "";
        try {
            // The query goes after & if the URL already has a query string, else after ?. For
            // example, feed?alt=atom with q=x gives feed?alt=atom&q=x. The query text is appended
            // as it stands.
            feed = sendRequest(httpGet, null, auth, url + (url.contains("?") ? "&" : "?") + query);
        } catch (OperationException e) {
            handleError(e);
        }
        XmlReader xml = new XmlReader(req, feed);
        xml.select("/");
        // Counts the entry elements under the root; with none, no items are pushed.
        int entries = xml.countNodes("entry");
        // Entries are numbered from 1, as XPath positions are.
        for (int i = 1; i <= entries; i++)
        {
            // The root is selected again each time, so entry[i] is looked up from the top.
            xml.select("/");
            setEntryOutputs(req, xml, "entry[" + i + "]");
            req.pushItem("Entry " + i, null);
        }
    }

    public String describe()
    {
        StringBuffer r = new StringBuffer();

        r.append("<rsb:info desc='Searches the entries of a Google Data feed.'>");
        r.append(userInput);
        r.append(passwordInput);
        r.append(authTokenInput);
        r.append(serviceInput);
        r.append(timeoutInput);
        r.append("<input name=url                desc='The feed to search.' required=true />");
        r.append("<input name=query              desc='The GData query string, such as q=term or updated-min=2006-10-26T08:47:39.' required=true />");
        r.append("<output name=id                desc='The identifier of the entry.'/>");
        r.append("<output name=title             desc='The title of the entry.'/>");
        r.append("<output name=updated           desc='The time the entry was last updated.'/>");
        r.append("<output name=editlink          desc='The edit link of the entry.'/>");
        r.append("<output name=author_name       desc='The name of the entry's author.'/>");
        r.append("<output name=author_email      desc='The email of the entry's author.'/>");
        r.append("<output name=content           desc='The content of the entry.'/>");
        r.append("</rsb:info>");

        return r.toString();
    }
}
