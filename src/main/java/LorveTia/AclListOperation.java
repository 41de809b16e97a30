package LorveTia;

import java.util.Hashtable;

/**
 * Lists the access control entries of a document or folder in Google Documents.
 */
public class AclListOperation extends BaseOperation implements Operation
{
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
            throw ErrorMessages.createException("DocumentsACLException", "You must specify a document Id for the document or folder you are trying to get access control lists for.");
        }

        String auth = getAuthorization(req, docsScope);

        // With the Id of one entry, only that entry is read.
        boolean single = !StringUtils.isEmpty(req.getInput("aclid"));
        // A single entry has a URL of its own. The whole list is the resource's /acl feed.
        String url = single ? DocsFeed.aclEntryUrl(id, req.getInput("aclid")) : DocsFeed.resourceUrl(id) + "/acl";

        String respText = "";
        try {
            respText = sendRequest(httpGet, null, auth, url, new Hashtable(), DocsFeed.gdataVersion);
        } catch (OperationException e2) {
            handleError(e2);
        }

        XmlReader feed = new XmlReader(req, respText);
        // A single-entry response holds exactly one /entry, so the count is fixed at 1. An empty
        // feed pushes no item.
        int rowCount = single ? 1 : feed.countNodes("/feed/entry");
        for (int i = 1; i <= rowCount; i++)
        {
            // XPath positions start at 1, so the loop runs from 1 to rowCount inclusive.
            DocsFeed.writeAclEntry(req, feed, single ? "/entry" : "/feed/entry[" + i + "]");
            // Items are numbered 1, 2, … in feed order.
            req.pushItem("Access control entry " + i, null);
        }
    }

    public String describe()
    {
        StringBuffer r = new StringBuffer();

        r.append("<rsb:info desc='List the access control entries of a document or folder in Google Documents.'>");
        r.append(commonInfo);
        r.append(authInfo);
        r.append(accountInfo);
        r.append(tokenInfo);
        r.append(proxyInfo);
        r.append(sslInfo);
        r.append(logfileInfo);

        r.append("<input name=id                 desc='The Id of the document or folder.' required='true'/>");
        r.append("<input name=aclid              desc='The Id of the one access control entry read, for example user:ann@example.com. By default all are listed.'/>");

        r.append("<output name=aclid             desc='The Id of the access control entry, for example user:ann@example.com.'/>");
        r.append("<output name=etag              desc='The ETag of the access control entry.'/>");
        r.append("<output name=role              desc='The role granted.' values='reader,writer,owner'/>");
        r.append("<output name=scopetype         desc='The kind of scope the role is granted to.' values='user,group,domain,default'/>");
        r.append("<output name=scopevalue        desc='The email address or domain the role is granted to.'/>");

        r.append("</rsb:info>");

        return r.toString();
    }
}
