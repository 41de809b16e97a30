package LorveTia;

import java.util.Hashtable;

/**
 * Changes the role of an access control entry of a document or folder in Google Documents.
 */
public class AclUpdateOperation extends BaseOperation implements Operation
{
    public void execute(ExecutionContext req)
        throws OperationException
    {
        context = req;

        if (StringUtils.isLogEnabled())
        {
            StringUtils.logInputs(req, null);
        }

        String aclId = req.getInput("aclid");
        String url = DocsFeed.aclEntryUrl(req.getInput("id"), aclId);

        // The scope of an entry is part of its Id ("user:ann@example.com", "default"); it is
        // read from there when the inputs do not give it.
        String scope = DocsFeed.decodeId(url.substring(url.lastIndexOf('/') + 1));
        String scopeType = req.getInput("scopetype");
        String scopeValue = req.getInput("scopevalue");
        // Only an empty scopetype makes the scope come from the Id, and then a given scopevalue is
        // overwritten. When scopetype is given, scopevalue is kept as it is, even if empty.
        if (StringUtils.isEmpty(scopeType))
        {
            scopeType = scope.indexOf(':') < 0 ? scope : scope.substring(0, scope.indexOf(':'));
            scopeValue = scope.indexOf(':') < 0 ? null : scope.substring(scope.indexOf(':') + 1);
        }
        // Role is lowercased as in the add operation, and an absent one is passed as "".
        String role = StringUtils.valueOrDefault(req.getInput("role"), "").toLowerCase();
        // scopeType is never null here: it is either the input or a part of the Id.
        scopeType = scopeType.toLowerCase();
        DocsFeed.checkAcl(role, scopeType, scopeValue);

        String auth = getAuthorization(req, docsScope);

        Hashtable headers = new Hashtable();
        headers.put("Content-Type", DocsFeed.atomType);
        // With the ETag the update applies only to the version it names; "*" updates any version.
        headers.put("If-Match", StringUtils.isEmpty(req.getInput("etag")) ? "*" : req.getInput("etag"));

        String respText = "";
        try {
            // PUT replaces the entry, so role, scope type and scope value are all sent together.
            respText = sendRequest(httpPut, DocsFeed.aclEntry(role, scopeType, scopeValue), auth, url, headers, DocsFeed.gdataVersion);
        } catch (OperationException e2) {
            handleError(e2);
        }

        XmlReader entry = new XmlReader(req, respText);
        DocsFeed.writeAclEntry(req, entry, "/entry");
        req.pushItem("Access control entry updated.", null);
    }

    public String describe()
    {
        StringBuffer r = new StringBuffer();

        r.append("<rsb:info desc='Update an access control entry of a document or folder in Google Documents.'>");
        r.append(commonInfo);
        r.append(authInfo);
        r.append(accountInfo);
        r.append(tokenInfo);
        r.append(proxyInfo);
        r.append(sslInfo);
        r.append(logfileInfo);

        r.append("<input name=id                 desc='The Id of the document or folder.' required='true'/>");
        r.append("<input name=aclid              desc='The Id of the access control entry, for example user:ann@example.com.' required='true'/>");
        r.append("<input name=role               desc='The new role.' values='reader,writer,owner' required='true'/>");
        r.append("<input name=scopetype          desc='The kind of scope. By default it is read from the aclid.' values='user,group,domain,default'/>");
        r.append("<input name=scopevalue         desc='The email address or domain of the scope. By default it is read from the aclid.'/>");
        r.append("<input name=etag               desc='The ETag of the access control entry. The update fails if the entry has changed since.'/>");

        r.append("<output name=aclid             desc='The Id of the access control entry.'/>");
        r.append("<output name=etag              desc='The new ETag of the access control entry.'/>");
        r.append("<output name=role              desc='The role granted.'/>");
        r.append("<output name=scopetype         desc='The kind of scope the role is granted to.'/>");
        r.append("<output name=scopevalue        desc='The email address or domain the role is granted to.'/>");

        r.append("</rsb:info>");

        return r.toString();
    }
}
