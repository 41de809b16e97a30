package LorveTia;

import java.util.Hashtable;

/**
 * Deletes a document, spreadsheet, presentation or folder from Google Documents, named by its Id
 * or by its title.
 */
public class DocumentDeleteCommand extends BaseOperation implements Operation
{
    /**
     * When both are given, the Id is used and the title is ignored.
     */
    public void execute(ExecutionContext req)
        throws OperationException
    {
        context = req;

        if (StringUtils.isLogEnabled())
        {
            StringUtils.logInputs(req, null);
        }

        String id = req.getInput("id");
        String name = req.getInput("name");
        String etag = req.getInput("etag");
        if (StringUtils.isEmpty(id) && StringUtils.isEmpty(name))
        {
            throw ErrorMessages.createException("DocumentDeleteException", "You must specify a document Id or title.");
        }

        String auth = getAuthorization(req, docsScope);

        // Without an Id, the one resource with exactly this title is deleted.
        if (StringUtils.isEmpty(id))
        {
            // title-exact rules out partial matches, and showfolders lets a folder be found by its
            // title too.
            String query = docsFeedUrl + "?title=" + StringUtils.urlEncode(name) + "&title-exact=true&showfolders=true";
            String respText = "";
            try {
                respText = sendRequest(httpGet, null, auth, query, new Hashtable(), DocsFeed.gdataVersion);
            } catch (OperationException e2) {
                handleError(e2);
            }
            XmlReader feed = new XmlReader(req, respText);
            // Nothing is deleted unless exactly one resource matches. Zero or several matches fail
            // here.
            int found = feed.countNodes("/feed/entry");
            if (found == 0)
            {
                throw ErrorMessages.createException("DocumentDeleteException", "No document has the title {0}.", name);
            }
            if (found > 1)
            {
                throw ErrorMessages.createException("DocumentDeleteException", "{0} documents have the title {1}. Specify the Id of the document to delete.", StringUtils.formatInt(found), name);
            }
            // A given etag input is kept. Otherwise the found entry's etag is used, so the delete
            // fails if the resource changed after the lookup.
            id = feed.getString("/feed/entry/id", null);
            if (StringUtils.isEmpty(etag))
            {
                feed.select("/feed/entry");
                etag = feed.getAttribute("gd:etag");
            }
        }

        Hashtable headers = new Hashtable();
        // Without an etag, If-Match "*" deletes whatever version exists; with one, the delete
        // applies only to that version.
        headers.put("If-Match", StringUtils.isEmpty(etag) ? "*" : etag);

        String response = "";
        try {
            response = sendRequest(httpDelete, null, auth, DocsFeed.resourceUrl(id), headers, DocsFeed.gdataVersion);
        } catch (OperationException e2) {
            handleError(e2);
        }

        // An empty response body counts as success; any body is raised as the error text.
        if (StringUtils.isEmpty(response))
        {
            req.setOutput("id", DocsFeed.decodeId(id));
            req.setOutput("success", "true");
            req.pushItem("Document deleted.", null);
        }
        else
        {
            throw new ConnectorRuntimeException(response);
        }
    }

    public String describe()
    {
        StringBuffer r = new StringBuffer();

        r.append("<rsb:info desc='Delete a document, spreadsheet, presentation or folder from Google Documents.'>");
        r.append(commonInfo);
        r.append(authInfo);
        r.append(accountInfo);
        r.append(tokenInfo);
        r.append(proxyInfo);
        r.append(sslInfo);
        r.append(logfileInfo);

        r.append("<input name=id                 desc='The Id of the resource. If left blank the name is required.'/>");
        r.append("<input name=name               desc='The title of the resource, when no Id is given. Exactly one resource must have it.'/>");
        r.append("<input name=etag               desc='The ETag of the resource. The delete fails if the resource has changed since.'/>");

        r.append("<output name=id                desc='The Id of the deleted resource.'/>");
        r.append("<output name=success           desc='Whether the operation was successful or not.'/>");

        r.append("</rsb:info>");

        return r.toString();
    }
}
