package LorveTia;

import java.util.Hashtable;

/**
 * Creates an empty document, spreadsheet, presentation or folder in Google Documents, at the top
 * or in a folder.
 */
public class DocumentCreateCommand extends BaseOperation implements Operation
{
    /**
     * Validates name and type before asking for authorization, then posts one Atom entry to the
     * feed or to a folder's contents and writes the returned entry as the outputs.
     */
    public void execute(ExecutionContext req)
        throws OperationException
    {
        context = req;

        if (StringUtils.isLogEnabled())
        {
            StringUtils.logInputs(req, null);
        }

        String name = req.getInput("name");
        if (StringUtils.isEmpty(name))
        {
            throw ErrorMessages.createException("DocumentCreateException", "You must specify a title for the new document.");
        }

        // Type defaults to document and is lowercased, so "Folder" passes the check below and the
        // category term is always lowercase.
        String type = StringUtils.valueOrDefault(req.getInput("type"), "document").toLowerCase();
        if (!(type.equals("document") || type.equals("spreadsheet") || type.equals("presentation") || type.equals("folder")))
        {
            throw ErrorMessages.createException("DocumentCreateException", "The document type {0} cannot be created. Use document, spreadsheet, presentation or folder.", type);
        }

        String auth = getAuthorization(req, docsScope);

        String path = docsFeedUrl;
        String folderId = req.getInput("folderid");
        if (!StringUtils.isEmpty(folderId))
        {
            // Posting to the folder's contents collection creates the resource inside that folder
            // rather than at the top.
            path = DocsFeed.resourceUrl(folderId) + "/contents";
        }

        StringBuffer body = new StringBuffer();
        body.append("<entry xmlns='http://www.w3.org/2005/Atom'>");
        // Type is not escaped here because the check above allows only four fixed words. For
        // example, spreadsheet gives the term docsKind followed by "spreadsheet".
        body.append("<category scheme='" + DocsFeed.kindScheme + "' term='" + DocsFeed.docsKind + type + "'/>");
        // Labels such as starred or hidden are set with the entry's label categories.
        for (int i = 0; i < req.getInputCount("label"); i++)
        {
            String label = req.getInputAt("label", i);
            // Empty label values are skipped. Each label is lowercased and escaped once and then
            // used for both the term and the label attribute.
            if (!StringUtils.isEmpty(label))
            {
                label = StringUtils.escapeXml(label.toLowerCase());
                body.append("<category scheme='" + DocsFeed.labelScheme + "' term='" + DocsFeed.labelScheme + "#" + label + "' label='" + label + "'/>");
            }
        }
        // Escaping keeps the entry well-formed when a title holds characters such as & or <.
        body.append("<title>" + StringUtils.escapeXml(name) + "</title>");
        body.append("</entry>");

        Hashtable headers = new Hashtable();
        headers.put("Content-Type", DocsFeed.atomType);

        String respText = "";
        try {
            respText = sendRequest(httpPost, body.toString(), auth, path, headers, DocsFeed.gdataVersion);
        } catch (OperationException e2) {
            handleError(e2);
        }

        // The response body is the created entry, so its id, etag and title become the outputs.
        XmlReader entry = new XmlReader(req, respText);
        DocsFeed.writeEntry(req, entry, "/entry");
        req.pushItem("Document created.", null);
    }

    public String describe()
    {
        StringBuffer r = new StringBuffer();

        r.append("<rsb:info desc='Create an empty document, spreadsheet, presentation or folder in Google Documents.'>");
        r.append(commonInfo);
        r.append(authInfo);
        r.append(accountInfo);
        r.append(tokenInfo);
        r.append(proxyInfo);
        r.append(sslInfo);
        r.append(logfileInfo);

        r.append("<input name=name               desc='The title of the new resource.' required='true'/>");
        r.append("<input name=type               desc='The kind of resource created.' values='document,spreadsheet,presentation,folder' default='document'/>");
        r.append("<input name=folderid           desc='The Id of the folder the resource is created in. By default it is created at the top.'/>");
        r.append("<input name=label#             desc='The labels of the new resource, such as starred or hidden.'/>");

        r.append("<output name=id                desc='The Id of the new resource.'/>");
        r.append("<output name=resourceid        desc='The resource Id, for example document:1a2b.'/>");
        r.append("<output name=etag              desc='The ETag of the new resource.'/>");
        r.append("<output name=title             desc='The title of the new resource.'/>");
        r.append("<output name=kind              desc='The kind of the new resource.'/>");
        r.append("<output name=*                 desc='The other fields of the new resource, as the list of documents gives them.'/>");

        r.append("</rsb:info>");

        return r.toString();
    }
}
