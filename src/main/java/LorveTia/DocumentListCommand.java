package LorveTia;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Lists the documents, spreadsheets, presentations and folders of the Documents List feed, or of
 * one folder.
 */
public class DocumentListCommand extends BaseOperation implements Operation
{
    /**
     * Returns one result page per call. The nextlink output lets a caller fetch the following
     * page.
     */
    public void execute(ExecutionContext req)
        throws OperationException
    {
        context = req;

        if (StringUtils.isLogEnabled())
        {
            StringUtils.logInputs(req, null);
        }

        String auth = getAuthorization(req, docsScope);

        // A next link from an earlier page already holds the whole query.
        String query = req.getInput("nextlink");
        // When nextlink is given, every other input is ignored.
        if (StringUtils.isEmpty(query))
        {
            String path = docsFeedUrl;

            String folderId = req.getInput("folderid");
            if (!StringUtils.isEmpty(folderId))
            {
                path = DocsFeed.resourceUrl(folderId) + "/contents";
            }

            String docType = req.getInput("doctype");
            if (!StringUtils.isEmpty(docType))
            {
                // The doctype is lowercased and encoded as a category path segment. For example,
                // PDF in a folder gives ".../contents/-/pdf".
                path = path + "/-/" + StringUtils.urlEncode(docType.toLowerCase());
            }

            Hashtable queryParams = new Hashtable();
            String q = req.getInput("query");
            if (!StringUtils.isEmpty(q)) queryParams.put("q", q);

            String title = req.getInput("title");
            if (!StringUtils.isEmpty(title))
            {
                queryParams.put("title", title);
                // title-exact limits the list to resources whose whole title matches.
                queryParams.put("title-exact", "true");
            }

            String maxResults = req.getInput("maxresults");
            // maxresults is passed on as given, without a numeric check.
            if (!StringUtils.isEmpty(maxResults)) queryParams.put("max-results", maxResults);

            String orderBy = req.getInput("orderby");
            if (!StringUtils.isEmpty(orderBy)) queryParams.put("orderby", orderBy);

            // Folders are listed with the documents unless showfolders is false.
            boolean showFolders = StringUtils.toBoolean(req.getInput("showfolders"), true);
            // showfolders is always sent. An empty input counts as true and gives
            // "showfolders=true".
            queryParams.put("showfolders", StringUtils.booleanToString(showFolders).toLowerCase());

            StringBuffer args = new StringBuffer();
            // Hashtable order is unspecified, so the parameter order in the URL can differ between
            // runs. Only values are encoded, because the keys are fixed names.
            Enumeration e = queryParams.keys();
            while (e.hasMoreElements())
            {
                String key = (String) e.nextElement();
                // The first parameter opens with "?" and the rest with "&", for example
                // "?showfolders=true&q=report".
                args.append(args.length() == 0 ? "?" : "&");
                args.append(key).append("=").append(StringUtils.urlEncode((String) queryParams.get(key)));
            }
            query = path + args.toString();
        }

        String respText = "";
        try {
            respText = sendRequest(httpGet, null, auth, query, new Hashtable(), DocsFeed.gdataVersion);
        } catch (OperationException e2) {
            handleError(e2);
        }

        XmlReader feed = new XmlReader(req, respText);
        // Set on every row of the page, so that any row leads on to the next page.
        String nextLink = DocsFeed.linkHref(feed, "/feed", "next");

        int rowCount = feed.countNodes("/feed/entry");
        // Node indexes in the path start at 1, so the loop runs from 1 to rowCount inclusive. An
        // empty page pushes no rows and so returns no nextlink.
        for (int i = 1; i <= rowCount; i++)
        {
            DocsFeed.writeEntry(req, feed, "/feed/entry[" + i + "]");
            if (!StringUtils.isEmpty(nextLink))
            {
                req.setOutput("nextlink", nextLink);
            }
            req.pushItem("Document " + i, null);
        }
    }

    public String describe()
    {
        StringBuffer r = new StringBuffer();

        r.append("<rsb:info desc='List the documents, spreadsheets, presentations and folders in Google Documents.'>");
        r.append(commonInfo);
        r.append(authInfo);
        r.append(accountInfo);
        r.append(tokenInfo);
        r.append(proxyInfo);
        r.append(sslInfo);
        r.append(logfileInfo);

        r.append("<input name=folderid           desc='The Id of the folder whose contents are listed, for example folder:0B1a. By default all resources are listed.'/>");
        r.append("<input name=doctype            desc='The kind of resource listed.' values='document,spreadsheet,presentation,drawing,pdf,folder'/>");
        r.append("<input name=query              desc='Full text query the resources must match.'/>");
        r.append("<input name=title              desc='The exact title of the resources listed.'/>");
        r.append("<input name=maxresults         desc='Maximum number of entries returned on one result page.'/>");
        r.append("<input name=orderby            desc='The order of the entries.'/>");
        r.append("<input name=showfolders        desc='Whether folders are listed with the documents.' default='true'/>");
        r.append("<input name=nextlink           desc='The link to the next page of an earlier result.'/>");

        r.append("<output name=id                   desc='The Id of the resource.'/>");
        r.append("<output name=resourceid           desc='The resource Id, for example document:1a2b.'/>");
        r.append("<output name=etag                 desc='The ETag of the resource.'/>");
        r.append("<output name=title                desc='The title of the resource.'/>");
        r.append("<output name=kind                 desc='The kind of resource: document, spreadsheet, presentation, folder, ...'/>");
        r.append("<output name=published            desc='When the resource was created.'/>");
        r.append("<output name=updated              desc='When the resource was last updated.'/>");
        r.append("<output name=edited               desc='When the resource was last edited.'/>");
        r.append("<output name=lastviewed           desc='When the user last viewed the resource.'/>");
        r.append("<output name=author_name          desc='The name of the owner.'/>");
        r.append("<output name=author_email         desc='The email address of the owner.'/>");
        r.append("<output name=lastmodifiedby_name  desc='The name of the user who last modified the resource.'/>");
        r.append("<output name=lastmodifiedby_email desc='The email address of the user who last modified the resource.'/>");
        r.append("<output name=label#               desc='The labels of the resource, such as starred or viewed.'/>");
        r.append("<output name=parentid#            desc='The Ids of the folders the resource is in.'/>");
        r.append("<output name=parentname#          desc='The titles of the folders the resource is in.'/>");
        r.append("<output name=link                 desc='The link that opens the resource.'/>");
        r.append("<output name=content              desc='The link to the content of the resource.'/>");
        r.append("<output name=nextlink             desc='The link to the next page of the result.'/>");

        r.append("</rsb:info>");

        return r.toString();
    }
}
