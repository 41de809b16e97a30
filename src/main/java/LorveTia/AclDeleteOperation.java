package LorveTia;

import java.util.Hashtable;

/**
 * Removes an access control entry from a document or folder in Google Documents.
 */
public class AclDeleteOperation extends BaseOperation implements Operation
{
    /**
     * Deletes with an HTTP DELETE under If-Match. On success the only outputs are aclid and
     * success.
     */
    public void execute(ExecutionContext req)
        throws OperationException
    {
        context = req;

        if (StringUtils.isLogEnabled())
        {
            StringUtils.logInputs(req, null);
        }

        String aclId = req.getInput("aclid");
        // The last path segment of this URL is the encoded aclid, and the output below decodes it
        // back.
        String url = DocsFeed.aclEntryUrl(req.getInput("id"), aclId);

        String auth = getAuthorization(req, docsScope);

        Hashtable headers = new Hashtable();
        // Without an etag, If-Match "*" deletes whatever version exists; with one, the delete
        // applies only to that version.
        headers.put("If-Match", StringUtils.isEmpty(req.getInput("etag")) ? "*" : req.getInput("etag"));

        String response = "";
        try {
            response = sendRequest(httpDelete, null, auth, url, headers, DocsFeed.gdataVersion);
        } catch (OperationException e2) {
            // If handleError returns, response stays "" and the delete is then reported as a
            // success.
            handleError(e2);
        }

        // An empty response body counts as success; any body is raised as the error text.
        if (StringUtils.isEmpty(response))
        {
            req.setOutput("aclid", DocsFeed.decodeId(url.substring(url.lastIndexOf('/') + 1)));
            req.setOutput("success", "true");
            req.pushItem("Access control entry deleted.", null);
        }
        else
        {
            throw new ConnectorRuntimeException(response);
        }
    }

    public String describe()
    {
        StringBuffer r = new StringBuffer();

        r.append("<rsb:info desc='Delete an access control entry from a document or folder in Google Documents.'>");
        r.append(commonInfo);
        r.append(authInfo);
        r.append(accountInfo);
        r.append(tokenInfo);
        r.append(proxyInfo);
        r.append(sslInfo);
        r.append(logfileInfo);

        r.append("<input name=id                 desc='The Id of the document or folder.' required='true'/>");
        r.append("<input name=aclid              desc='The Id of the access control entry, for example user:ann@example.com.' required='true'/>");
        r.append("<input name=etag               desc='The ETag of the access control entry. The delete fails if the entry has changed since.'/>");

        r.append("<output name=aclid             desc='The Id of the deleted access control entry.'/>");
        r.append("<output name=success           desc='Whether the operation was successful or not.'/>");

        r.append("</rsb:info>");

        return r.toString();
    }
}
