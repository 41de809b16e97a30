package LorveTia;

import java.util.Hashtable;

/**
 * Gives a document, spreadsheet, presentation or folder in Google Documents a new title.
 */
public class DocumentRenameCommand extends BaseOperation implements Operation
{
    /**
     * Renames by sending a PUT with an entry that holds only the new title. Both id and newname
     * are required before any request.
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
        if (StringUtils.isEmpty(id))
        {
            throw ErrorMessages.createException("DocumentRenameException", "You must specify a document Id.");
        }

        String newName = req.getInput("newname");
        if (StringUtils.isEmpty(newName))
        {
            throw ErrorMessages.createException("DocumentRenameException", "You must specify a title to rename the document.");
        }

        String auth = getAuthorization(req, docsScope);

        StringBuffer body = new StringBuffer();
        body.append("<entry xmlns='http://www.w3.org/2005/Atom'>");
        // Escaping keeps the body well-formed when the new title holds characters such as & or <.
        body.append("<title>" + StringUtils.escapeXml(newName) + "</title>");
        body.append("</entry>");

        Hashtable headers = new Hashtable();
        headers.put("Content-Type", DocsFeed.atomType);
        // With the ETag the rename applies only to the version it names; "*" renames any version.
        headers.put("If-Match", StringUtils.isEmpty(req.getInput("etag")) ? "*" : req.getInput("etag"));

        String respText = "";
        try {
            // The PUT goes to the resource's own URL, not to a folder collection.
            respText = sendRequest(httpPut, body.toString(), auth, DocsFeed.resourceUrl(id), headers, DocsFeed.gdataVersion);
        } catch (OperationException e2) {
            handleError(e2);
        }

        // The response is the updated entry, so the outputs carry the new etag and title.
        XmlReader entry = new XmlReader(req, respText);
        DocsFeed.writeEntry(req, entry, "/entry");
        req.pushItem("Document renamed.", null);
    }

    public String describe()
    {
        StringBuffer r = new StringBuffer();

        r.append("<rsb:info desc='Rename a document, spreadsheet, presentation or folder in Google Documents.'>");
        r.append(commonInfo);
        r.append(authInfo);
        r.append(accountInfo);
        r.append(tokenInfo);
        r.append(proxyInfo);
        r.append(sslInfo);
        r.append(logfileInfo);

        r.append("<input name=id                 desc='The Id of the resource.' required='true'/>");
        r.append("<input name=newname            desc='The new title of the resource.' required='true'/>");
        r.append("<input name=etag               desc='The ETag of the resource. The rename fails if the resource has changed since.'/>");

        r.append("<output name=id                desc='The Id of the resource.'/>");
        r.append("<output name=etag              desc='The new ETag of the resource.'/>");
        r.append("<output name=title             desc='The new title of the resource.'/>");
        r.append("<output name=*                 desc='The other fields of the resource, as the list of documents gives them.'/>");

        r.append("</rsb:info>");

        return r.toString();
    }
}
