package LorveTia;

/**
 * Maps the action input to a Drive operation and pushes each returned page, optionally capped by a
 * page limit.
 */
public class GoogleDriveResourceOperation implements Operation, RowReceiver
{
	protected ExecutionContext context;
	protected String operationName;
	protected Operation operation;
	protected String[] requiredFields = new String[] {"ParentIds", "ParentIsRoot", "ChildIds", "ChildLinks"};
	protected String[] exposedFields = new String[] {"ParentIds", "ParentIsRoot", "ChildIds", "ChildLinks"};
	protected int pageCount = 0;
	protected int maxPages = 0;

	public String describe()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<rsb:info                     desc='Perform an operation on Google Drive resources.'>");
		sb.append("<input name='*'               desc='Inputs may vary for various operations.' />");
		sb.append("<output name='id'             desc='Id of the returned entity.' />");
		sb.append("<output name='*'              desc='Entities may be returned with many values.' />");
		sb.append("</rsb:info>");
		return sb.toString();
	}

	public void execute(ExecutionContext ctx) throws OperationException
	{
		//Save the context in instance variables.
		this.operationName = "";
		this.context = ctx;

		//Get the globals.
		SettingsStore globals = ctx.getInputs();
		globals.load(ctx.getConfig());

		//Get the action parameter
		String action = ctx.getInput("action");

		ConnectionHelper.configure(ctx, globals);

		ParameterValidator.validate(ctx, globals, "GDrive", new String[] { "maxresults", "maxitems", "query", "orderby" });

		//Populate next page, if present.
		if (!StringUtils.isEmpty(globals.get("rows@next")))
		{
			// A paging marker from the previous call is carried into the request as the next-page
			// token.
			globals.set("NextPageToken", globals.get("rows@next"));
		}

		//Choose the operation for the requested action
		if (action.equals("Get"))
		{
			this.operationName = "googledriveListResources";
			this.operation = new DriveListResourcesOperation();
		}
		else if (action.equals("Post"))
		{
			// Creation is rejected here; only separate stored procedures add files or folders.
			throw ErrorMessages.createException("GDriveException", "To add new files or folders, you must use the CreateFolder or UploadFile stored procedure.");
		}
		else if (action.equals("Merge"))
		{
			// A change of Trashed alone moves the resource to trash or restores it; other changes
			// update the resource.
			if (!StringUtils.isEmpty(ctx.getInput("Trashed")))
			{
				// Check that nothing else has changed
				if (!StringUtils.isEmpty(ctx.getInput("Title")) || !StringUtils.isEmpty(ctx.getInput("Description"))
						|| !StringUtils.isEmpty(ctx.getInput("MIMEType")) || !StringUtils.isEmpty(ctx.getInput("ModifiedDate")) || !StringUtils.isEmpty(ctx.getInput("Starred"))
						|| !StringUtils.isEmpty(ctx.getInput("Restricted")) || !StringUtils.isEmpty(ctx.getInput("Hidden")) || !StringUtils.isEmpty(ctx.getInput("Viewed"))
						|| !StringUtils.isEmpty(ctx.getInput("ParentIds")) || !StringUtils.isEmpty(ctx.getInput("ChildIds")))
				{
					throw ErrorMessages.createException("GDriveException", "You cannot make additional changes when trashing or restoring a resource.");
				}
			}
			if (StringUtils.toBoolean(ctx.getInput("Trashed"), false))
			{
				this.operationName = "googledriveMoveToTrash";
				this.operation = new MoveToTrashOperation();
			}
			else if (!StringUtils.isEmpty(ctx.getInput("Trashed")))
			{
				this.operationName = "googledriveRestoreFromTrash";
				this.operation = new RestoreFromTrashOperation();
			}
			else
			{
				// FileData takes the Encoding default that the update describes.
				if (StringUtils.isEmpty(globals.get("Encoding")))
					globals.set("Encoding", "BASE64");
				this.operationName = "googledriveUpdateResource";
				this.operation = new GoogleDriveUpdateResource();
			}
		}
		else if (action.equals("Delete"))
		{
			if (StringUtils.isEmpty(ctx.getInput("Id")))
			{
				throw ErrorMessages.createException("GDriveException", "You must specify the Id of the resource you wish to delete.");
			}

			this.operationName = "googledriveDeleteResource";
			this.operation = new DeleteResourceAction();
		}

		// Multi-valued fields are split before the request and joined again per page in
		// processResult.
		XmlFieldUtils.splitMultiValued(globals, this.requiredFields, this.exposedFields);

		//Run the operation
		ctx.dispatch(this.operation, globals, this);
	}

	//Process each returned page.
	public void processResult(SettingsStore globals) throws OperationException
	{
		// A maxPages of zero or less means no limit; otherwise pages beyond the limit are skipped
		// without being pushed.
		if (maxPages > 0 && pageCount >= maxPages)
		{
			return;
		}
		pageCount++;
		
		XmlFieldUtils.joinMultiValued(globals, this.requiredFields, this.exposedFields);

		//Populate next page for the next iteration, if present.
		if (!StringUtils.isEmpty(globals.get("NextPageToken")))
		{
			globals.set("rows@next", globals.get("NextPageToken"));
		}

		context.finish();
	}
}
