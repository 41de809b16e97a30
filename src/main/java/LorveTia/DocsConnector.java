/*
 * Turns the action input into one Google Documents command, checks and renames the settings that
 * command needs, dispatches it, and rewrites the fields that come back. execute loads
 * configuration into the input store, configures the connection and validates, then branches on
 * Get, Post, Merge or Delete. Each branch picks procedureName and a handler and copies fields such
 * as Title or DocumentType onto the names the command uses. Id, FolderId and the label column are
 * then normalized, and the handler is dispatched with this object as receiver. processResult
 * undoes those mappings on the returned settings and relies on the context field that execute
 * stored, so execute must run first.
 */
package LorveTia;

public class DocsConnector implements Operation, RowReceiver
{
    protected ExecutionContext context;

    protected String procedureName;

    protected Operation handler;

    /**
     * Paired by position with targetFieldNames, because processResult hands both arrays to
     * copyFields; AuthorName sits at the same index as author_name, so a new field must go at the
     * same index in both.
     */
    protected String[] sourceFieldNames = new String[]{"AuthorName", "AuthorEmail", "DocumentType", "LastModifiedByName", "LastModifiedByEmail"};

    protected String[] targetFieldNames = new String[]{"author_name", "author_email", "kind", "lastmodifiedby_name", "lastmodifiedby_email"};

    /**
     * Paired with labelColumnNames: execute splits the Labels column with these names before
     * dispatch and processResult joins it back, so both calls must use the same two arrays.
     */
    protected String[] labelFieldNames = new String[]{"label"};

    protected String[] labelColumnNames = new String[]{"Labels"};

    @Override
    public String describe()
    {
        StringBuffer buffer = new StringBuffer();

        buffer.append("<rsb:info" +
                "                     desc='Perform an operation on Google Documents.'>");
        buffer.append("<input name='*'               desc='Inputs may vary for various operations.' />");
        buffer.append("<output name='id'             desc='Id of the returned entity.' />");
        buffer.append("<output name='*'              desc='Entities may be returned with many values.' />");
        buffer.append("</rsb:info>");

        return buffer.toString();
    }

    @Override
    public void execute(ExecutionContext context) throws OperationException
    {
        // Cleared at the start so that a call rejected before any branch sets it leaves it empty
        // rather than holding an earlier call's name.
        procedureName = "";

        // Kept in a field because processResult gets no context parameter and needs it to call
        // finish.
        this.context = context;

        SettingsStore settings = context.getInputs();

        // Configuration is loaded into the same store before any setting is read, so the checks
        // below see configured values as well as inputs.
        settings.load(context.getConfig());

        // The action must be present, since every branch calls equals on it directly; matching is
        // case-sensitive, so "get" falls through to the unsupported-action error.
        String action = context.getInput("action");

        ConnectionHelper.configure(context, settings);

        ParameterValidator.validate(context, settings, "Documents", new String[]{"maxresults", "query", "orderby"});

        if (action.equals("Get"))
        {
            procedureName = "googleDocsListDocs";

            handler = new DocumentListCommand();

            if (!StringUtils.isEmpty(settings.get("DocumentType")))
            {
                settings.set("doctype", settings.get("DocumentType"));
            }

            // Listing by Id is refused; because this throws before dispatch, the handler chosen
            // above never runs.
            if (!StringUtils.isEmpty(settings.get("Id")))
            {
                throw ErrorMessages.createException("DocumentsException", "You cannot list a document by Id. If you want to download a document, please use the DownloadDocument stored procedure. If you are searching for a specific document, you can search by title.");
            }
        }
        else if (action.equals("Post"))
        {
            procedureName = "googleDocsCreate";

            handler = new DocumentCreateCommand();

            // A title is required to create a document; it is copied to name, and a given
            // DocumentType is copied to type.
            if (StringUtils.isEmpty(settings.get("Title")))
            {
                throw ErrorMessages.createException("DocumentsException", "You must specify a title for the new document.");
            }
            else
            {
                settings.set("name", settings.get("Title"));
            }

            if (! StringUtils.isEmpty(settings.get("DocumentType")))
            {
                settings.set("type", settings.get("DocumentType"));
            }
        }
        else if(action.equals("Merge"))
        {
            if (StringUtils.isEmpty(settings.get("Title")))
            {
                throw ErrorMessages.createException("DocumentsException", "You must specify a title to rename the document.");
            }

            settings.set("newname", settings.get("title"));

            // Id and ETag are both required, and procedureName and handler are only chosen after
            // all three checks pass, so a failed Merge leaves procedureName empty.
            if (StringUtils.isEmpty(settings.get("Id")))
            {
                throw ErrorMessages.createException("DocumentsException", "You must specify a document Id.");
            }

            if(StringUtils.isEmpty(settings.get("ETag")))
            {
                throw ErrorMessages.createException("DocumentsException", "You must specify a document ETag.");
            }

            procedureName = "googleDocsRename";

            handler = new DocumentRenameCommand();
        }
        else if (action.equals("Delete"))
        {
            procedureName = "googleDocsDelete";

            handler = new DocumentDeleteCommand();

            // Either Id or Title satisfies this check; a given Title is copied to name whether or
            // not Id is also set.
            if (StringUtils.isEmpty(settings.get("Id")) && StringUtils.isEmpty(settings.get("Title")))
            {
                throw ErrorMessages.createException("DocumentsException", "You must specify a document Id.");
            }
            else if (! StringUtils.isEmpty(settings.get("Title")))
            {
                settings.set("name", settings.get("Title"));
            }
        }
        else
        {
            throw ErrorMessages.createException("DocumentsException", "Action not supported. You must execute SELECT, UPDATE, INSERT, or DELETE.");
        }

        // Get has already refused a non-empty Id, so this rewrite only affects Post, Merge and
        // Delete; processResult applies extractId to the Id it receives.
        if (! StringUtils.isEmpty(settings.get("Id")))
        {
            settings.set("Id", XmlFieldUtils.buildIdUrl(settings.get("Id"), "Id"));
        }

        // A given FolderId is passed through extractId and stored under the lowercase folderid
        // name.
        if(!StringUtils.isEmpty(settings.get("FolderId")))
        {
            settings.set("folderid", XmlFieldUtils.extractId(settings.get("FolderId")));
            settings.set("folderid", StringUtils.normalizeId(settings.get("folderId")));
        }


        XmlFieldUtils.splitMultiValued(settings, labelFieldNames, labelColumnNames);

        // Passing this object as the receiver routes the command's results to processResult.
        context.dispatch(handler, settings, this);
    }

    /**
     * Each of Id, parentid and parentname, when non-empty, goes through extractId and lands in Id,
     * FolderId and FolderName. This happens before the author fields are copied, labels are joined
     * and the stored context is told to finish.
     */
    @Override
    public void processResult(SettingsStore settings) throws OperationException
    {

        if(!StringUtils.isEmpty(settings.get("Id")))
        {
            settings.set("Id", XmlFieldUtils.extractId(settings.get("Id")));
        }

        if(!StringUtils.isEmpty(settings.get("parentid")))
        {
            settings.set("FolderId", XmlFieldUtils.extractId(settings.get("parentid")));
        }

        if(!StringUtils.isEmpty(settings.get("parentname")))
        {
            settings.set("FolderName", XmlFieldUtils.extractId(settings.get("parentname")));
        }

        // Copy author properties.
        XmlFieldUtils.copyFields(settings, targetFieldNames, sourceFieldNames);

        // Join multivalued elements
        XmlFieldUtils.joinMultiValued(settings, labelFieldNames, labelColumnNames);

        context.finish();
    }
}
