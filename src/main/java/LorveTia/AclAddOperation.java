package LorveTia;

import java.util.Hashtable;

/**
 * Grants a user, group, domain or everyone a role on a document or folder in Google Documents.
 */
public class AclAddOperation extends BaseOperation implements Operation
{
    /**
     * The id and the role and scope checks run before the authorization is obtained, so bad inputs
     * fail first.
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
            throw ErrorMessages.createException("DocumentsACLException", "You must specify a document Id for the document or folder you are trying to add an access control list for.");
        }

        // Role and scope type are lowercased, so "Reader" passes as "reader". An absent value
        // reaches checkAcl as "".
        String role = StringUtils.valueOrDefault(req.getInput("role"), "").toLowerCase();
        String scopeType = StringUtils.valueOrDefault(req.getInput("scopetype"), "").toLowerCase();
        String scopeValue = req.getInput("scopevalue");
        DocsFeed.checkAcl(role, scopeType, scopeValue);

        String auth = getAuthorization(req, docsScope);

        Hashtable headers = new Hashtable();
        headers.put("Content-Type", DocsFeed.atomType);

        String respText = "";
        try {
            // The new entry is POSTed to the resource's /acl feed, as Atom XML.
            respText = sendRequest(httpPost, DocsFeed.aclEntry(role, scopeType, scopeValue), auth, DocsFeed.resourceUrl(id) + "/acl", headers, DocsFeed.gdataVersion);
        } catch (OperationException e2) {
            // If handleError returns instead of throwing, respText stays "" and the reader below
            // is built from it.
            handleError(e2);
        }

        XmlReader entry = new XmlReader(req, respText);
        // The response is the single new entry, so its root is /entry and not /feed/entry.
        DocsFeed.writeAclEntry(req, entry, "/entry");
        req.pushItem("Access control entry added.", null);
    }

    public String describe()
    {
        StringBuffer r = new StringBuffer();

        // The input names listed here must stay the ones execute reads: id, role, scopetype and
        // scopevalue.
        r.append("<rsb:info desc='Add an access control entry to a document or folder in Google Documents.'>");
        r.append(commonInfo);
        r.append(authInfo);
        r.append(accountInfo);
        r.append(tokenInfo);
        r.append(proxyInfo);
        r.append(sslInfo);
        r.append(logfileInfo);

        r.append("<input name=id                 desc='The Id of the document or folder.' required='true'/>");
        r.append("<input name=role               desc='The role granted.' values='reader,writer,owner' required='true'/>");
        r.append("<input name=scopetype          desc='The kind of scope the role is granted to. default grants it to everyone.' values='user,group,domain,default' required='true'/>");
        r.append("<input name=scopevalue         desc='The email address or domain the role is granted to. Not used with the default scope.'/>");

        r.append("<output name=aclid             desc='The Id of the new access control entry.'/>");
        r.append("<output name=etag              desc='The ETag of the new access control entry.'/>");
        r.append("<output name=role              desc='The role granted.'/>");
        r.append("<output name=scopetype         desc='The kind of scope the role is granted to.'/>");
        r.append("<output name=scopevalue        desc='The email address or domain the role is granted to.'/>");

        r.append("</rsb:info>");

        return r.toString();
    }
}
