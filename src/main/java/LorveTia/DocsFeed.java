package LorveTia;

import java.net.URLDecoder;

/**
 * The Documents List feed (GData version 3.0, Atom XML) as the document and access control
 * handlers use it: the feed URL of a resource, its entries read into outputs, and the entries
 * they send.
 */
public class DocsFeed
{
    public static String gdataVersion = "3.0";

    public static String atomType = "application/atom+xml";

    public static String kindScheme = "http://schemas.google.com/g/2005#kind";

    public static String labelScheme = "http://schemas.google.com/g/2005/labels";

    public static String docsKind = "http://schemas.google.com/docs/2007#";

    public static String parentRel = "http://schemas.google.com/docs/2007#parent";

    public static String aclKind = "http://schemas.google.com/acl/2007#accessRule";

    /**
     * The resource's URL in the feed, from its id: a URL whose last part is the resource id
     * ("https://docs.google.com/feeds/id/document%3Aabc") or the resource id itself
     * ("document:abc"). The ':' of the resource id is sent encoded.
     */
    public static String resourceUrl(String id)
    {
        // Once the query and trailing slashes are stripped, the text after the last '/' is the id.
        // An id with no '/' is kept whole.
        String path = StringUtils.removeQuery(id);
        while (path.endsWith("/"))
        {
            path = path.substring(0, path.length() - 1);
        }
        return BaseOperation.docsFeedUrl + "/" + StringUtils.normalizeId(path.substring(path.lastIndexOf('/') + 1));
    }

    /**
     * The id as callers see it, with the escapes of the feed undone: "document%3Aabc" becomes
     * "document:abc" and "user%3Aann%40example.com" becomes "user:ann@example.com".
     */
    public static String decodeId(String id)
    {
        if (id == null)
        {
            return null;
        }
        try
        {
            return URLDecoder.decode(id.replace("+", "%2B"), "UTF-8");
        }
        catch (Exception ex)
        {
            // UTF-8 is always supported, so this catch is reached by malformed escapes such as
            // "%G1", which throw IllegalArgumentException.
            throw new ConnectorRuntimeException(ex);
        }
    }

    /**
     * The href of the feed's link with the given rel, or null.
     */
    public static String linkHref(XmlReader reader, String path, String rel)
    {
        int links = reader.countNodes(path + "/link");
        // Link positions count from 1, and the first link with a matching rel wins.
        for (int i = 1; i <= links; i++)
        {
            reader.select(path + "/link[" + i + "]");
            if (rel.equals(reader.getAttribute("rel")))
            {
                return reader.getAttribute("href");
            }
        }
        return null;
    }

    /**
     * Sets the outputs of a document, spreadsheet, presentation or folder entry: id, resourceid,
     * etag, title, kind, published, updated, edited, lastviewed, author_name, author_email,
     * lastmodifiedby_name, lastmodifiedby_email, label# (the labels such as starred), parentid#
     * and parentname# (the folders it is in), link (the page that opens it) and content (the
     * URL of its content).
     */
    public static void writeEntry(ExecutionContext ctx, XmlReader reader, String path) throws OperationException
    {
        reader.select(path);
        // The etag is an attribute of the entry itself, so it is read before the loop moves the
        // reader onto the children.
        ctx.setOutput("etag", reader.getAttribute("gd:etag"));
        int count = reader.count();
        for (int i = 0; i < count; i++)
        {
            // Each pass reselects the entry to read the i-th child's name and value, then selects
            // that child so that getAttribute and getString read from it.
            reader.select(path);
            String name = reader.nameAt(i);
            String value = reader.valueAt(i);
            reader.select(path + "/[" + (i + 1) + "]");

            if (name.equals("id"))
            {
                ctx.setOutput("id", decodeId(value));
            }
            else if (name.equals("gd:resourceId"))
            {
                ctx.setOutput("resourceid", decodeId(value));
            }
            else if (name.equals("title") || name.equals("published") || name.equals("updated"))
            {
                ctx.setOutput(name, value);
            }
            else if (name.equals("app:edited"))
            {
                ctx.setOutput("edited", value);
            }
            else if (name.equals("gd:lastViewed"))
            {
                ctx.setOutput("lastviewed", value);
            }
            else if (name.equals("author") || name.equals("gd:lastModifiedBy"))
            {
                String prefix = name.equals("author") ? "author_" : "lastmodifiedby_";
                ctx.setOutput(prefix + "name", reader.getString("name", null));
                ctx.setOutput(prefix + "email", reader.getString("email", null));
            }
            else if (name.equals("category"))
            {
                String scheme = reader.getAttribute("scheme");
                String term = StringUtils.valueOrDefault(reader.getAttribute("term"), "");
                if (kindScheme.equals(scheme))
                {
                    // Only the part after '#' is kept: ".../docs/2007#document" gives "document".
                    // A term without '#' is kept whole.
                    ctx.setOutput("kind", term.substring(term.indexOf('#') + 1));
                }
                else if (labelScheme.equals(scheme))
                {
                    // The category's own label attribute wins. Without one, the part of the term
                    // after '#' is used.
                    ctx.setOutput("label#", StringUtils.valueOrDefault(reader.getAttribute("label"), term.substring(term.indexOf('#') + 1)));
                }
            }
            else if (name.equals("link"))
            {
                String rel = reader.getAttribute("rel");
                if (parentRel.equals(rel))
                {
                    ctx.setOutput("parentid#", decodeId(reader.getAttribute("href")));
                    ctx.setOutput("parentname#", reader.getAttribute("title"));
                }
                else if ("alternate".equals(rel))
                {
                    ctx.setOutput("link", reader.getAttribute("href"));
                }
            }
            else if (name.equals("content"))
            {
                ctx.setOutput("content", reader.getAttribute("src"));
            }
        }
    }

    /**
     * Sets the outputs of an access control entry: aclid (the last part of its id, such as
     * "user:ann@example.com" or "default"), etag, role, scopetype and scopevalue.
     */
    public static void writeAclEntry(ExecutionContext ctx, XmlReader reader, String path) throws OperationException
    {
        reader.select(path);
        ctx.setOutput("etag", reader.getAttribute("gd:etag"));
        String id = StringUtils.removeQuery(reader.getString("id", ""));
        ctx.setOutput("aclid", decodeId(id.substring(id.lastIndexOf('/') + 1)));
        reader.select(path + "/gAcl:role");
        ctx.setOutput("role", reader.getAttribute("value"));
        reader.select(path + "/gAcl:scope");
        ctx.setOutput("scopetype", reader.getAttribute("type"));
        ctx.setOutput("scopevalue", reader.getAttribute("value"));
    }

    /**
     * The URL of an access control entry: aclId as given when it is a URL, else the entry of the
     * resource that id names. Without a DocumentId the table passes the entry's Id as id, so an
     * id equal to aclId names no resource.
     */
    public static String aclEntryUrl(String id, String aclId) throws OperationException
    {
        if (StringUtils.isEmpty(aclId))
        {
            throw ErrorMessages.createException("DocumentsACLException", "You must specify the Id of the access control entry.");
        }
        // A full https URL is used as the entry's own address, with its query dropped.
        if (aclId.startsWith("https://"))
        {
            return StringUtils.removeQuery(aclId);
        }
        if (StringUtils.isEmpty(id) || id.equals(aclId))
        {
            throw ErrorMessages.createException("DocumentsACLException", "You must specify the DocumentId of the document or folder that the access control entry {0} belongs to.", aclId);
        }
        // aclId is decoded before urlEncode, so "user%3Aann" and "user:ann" give the same path.
        return resourceUrl(id) + "/acl/" + StringUtils.urlEncode(decodeId(aclId));
    }

    /**
     * Checks the role and scope of an access control entry. The role is reader, writer or
     * owner; the scope type is user, group, domain or default, and all but default need a
     * value.
     */
    public static void checkAcl(String role, String scopeType, String scopeValue) throws OperationException
    {
        // The values are case-sensitive, so "Reader" is refused.
        if (StringUtils.isEmpty(role) || !("reader".equals(role) || "writer".equals(role) || "owner".equals(role)))
        {
            throw ErrorMessages.createException("DocumentsACLException", "The role must be reader, writer or owner, not {0}.", role);
        }
        if (StringUtils.isEmpty(scopeType) || !("user".equals(scopeType) || "group".equals(scopeType) || "domain".equals(scopeType) || "default".equals(scopeType)))
        {
            throw ErrorMessages.createException("DocumentsACLException", "The scope type must be user, group, domain or default, not {0}.", scopeType);
        }
        // Only the default scope may come without a value.
        if (!"default".equals(scopeType) && StringUtils.isEmpty(scopeValue))
        {
            throw ErrorMessages.createException("DocumentsACLException", "A scope of type {0} needs a scope value: the email address or domain it grants access to.", scopeType);
        }
    }

    /**
     * The Atom entry of an access control rule.
     */
    public static String aclEntry(String role, String scopeType, String scopeValue)
    {
        StringBuffer xml = new StringBuffer();
        xml.append("<entry xmlns='http://www.w3.org/2005/Atom' xmlns:gAcl='http://schemas.google.com/acl/2007'>");
        // The kind category marks the entry as an access rule.
        xml.append("<category scheme='" + kindScheme + "' term='" + aclKind + "'/>");
        // Each value goes through escapeXml because it is placed inside a single-quoted attribute.
        xml.append("<gAcl:role value='" + StringUtils.escapeXml(role) + "'/>");
        xml.append("<gAcl:scope type='" + StringUtils.escapeXml(scopeType) + "'");
        // A default scope is written with no value attribute, even when a value is given.
        if (!"default".equals(scopeType))
        {
            xml.append(" value='" + StringUtils.escapeXml(scopeValue) + "'");
        }
        xml.append("/>");
        xml.append("</entry>");
        return xml.toString();
    }
}
