/*
 * Lists Drive resources as operation output rows. describe returns the info markup that names
 * every input and output. execute configures the inherited connection, passes the optional inputs
 * to it, runs either a single-resource lookup or a full listing, then copies each resource's
 * fields to the context. Logging wraps the remote call, and each resource becomes one row through
 * ctx.finish after its fields are set.
 */
package LorveTia;

/**
 * Lists resources (files and folders) available on a user's Google Drive.
 */
public class DriveListResourcesOperation extends GoogleDriveConnector implements Operation
{
	/**
	 * Builds the metadata as one string of info, input and output tags; connectorDescription is
	 * inserted right after the opening tag.
	 */
	public String describe()
	{
		StringBuffer result = new StringBuffer();
		result.append("<rsb:info desc='Lists resources (files and folders) available on a user&apos;s Google Drive.'>");
		result.append(connectorDescription);
		result.append("<input name=IncludeFiles  desc='Whether or not to include files in the resource listing. When FALSE, only folders will be returned.' values='TRUE,FALSE' default='TRUE' />");
		result.append("<input name=NextPageToken desc='The page token for the next page of results.' />");
		result.append("<input name=MaxResults    desc='The maximum number of results to be returned.' />");
		result.append("<input name=Query         desc='The query string to search for files formatted using Google&apos;s filter: https://developers.google.com/drive/search-parameters.' />");
		result.append("<input name=Id            desc='The Id of the resource you wish to show information for. If empty, all available resources will be returned.' />");
		result.append("<output name=Id            desc='The Id of the resource.' />");
		result.append("<output name=Title         desc='The title of the file or folder.' />");
		result.append("<output name=Description   desc='A short description of the file or folder.' />");
		result.append("<output name=Formats       desc='A comma separated list of file formats.' />");
		result.append("<output name=Extension     desc='The extension of the file.' />");
		result.append("<output name=MIMEType      desc='The MIME type of the file.' />");
		result.append("<output name=CreatedDate   desc='The creation date of the file or folder.' />");
		result.append("<output name=ModifiedDate  desc='The last modified date of the resource.' />");
		result.append("<output name=Size          desc='The size of the file in bytes.' />");
		result.append("<output name=Owners        desc='A comma separated list of owners.' />");
		result.append("<output name=Folder        desc='Whether or not the resource is a folder.' />");
		result.append("<output name=Starred       desc='Whether or not the resource is starred.' />");
		result.append("<output name=Restricted    desc='Whether or not the resource is restricted.' />");
		result.append("<output name=Hidden        desc='Whether or not the resource is hidden.' />");
		result.append("<output name=Trashed       desc='Whether or not the resource is trashed.' />");
		result.append("<output name=Viewed        desc='Whether or not the resource was viewed.' />");
		result.append("<output name=ETag          desc='The ETag of the resource.' />");
		// The names ending in # are set once per parent or child in execute, not once per
		// resource.
		result.append("<output name=ParentIds#    desc='A semicolon separated list of parent folder Ids.' />");
		result.append("<output name=ParentIsRoot# desc='A semicolon separated list of booleans indicating if the parent folder is the root folder.' />");
		result.append("<output name=ChildIds#     desc='A semicolon separated list of child resource Ids.' />");
		result.append("<output name=ChildLinks#   desc='A semicolon separated list of child resource links.' />");
		result.append("<output name=NextPageToken desc='The next page token for paged results.' />");

		return result.toString();
	}

	/**
	 * Steps run in a fixed order: configure, pass the inputs, make the remote call, then write one
	 * output row per resource.
	 */
	public void execute(ExecutionContext ctx) throws OperationException
	{
		// Called first, ahead of every use of connection below.
		configure(ctx);

		// set datasource parameters
		if (!StringUtils.isEmpty(ctx.getInput("IncludeFiles")))
			connection.option("IncludeFiles="+ctx.getInput("IncludeFiles"));

		// An input is passed only when it is non-empty. IncludeFiles and MaxResults are sent as
		// Name=value option strings, so MaxResults 50 becomes "MaxResults=50".
		if (!StringUtils.isEmpty(ctx.getInput("MaxResults")))
			connection.option("MaxResults="+ctx.getInput("MaxResults"));

		if (!StringUtils.isEmpty(ctx.getInput("NextPageToken")))
			connection.setNextPageToken(ctx.getInput("NextPageToken"));

		// The Query text is passed unchanged as the q parameter.
		if (!StringUtils.isEmpty(ctx.getInput("Query")))
			connection.addParameter("q", ctx.getInput("Query"));


		try
		{
			logRequest("ListResources");

			// A non-empty Id selects the single-resource lookup; otherwise the whole listing runs.
			// Both are read back through the same resource count and index calls below.
			if (!StringUtils.isEmpty(ctx.getInput("Id")))
				connection.getResourceInfo(ctx.getInput("Id"));
  			else
  				connection.listResources();
		}
		finally
		{
			// The finally block logs the response even when the call throws. The exception still
			// propagates, so no outputs are written in that case.
			logResponse();
		}

		// save results
		for (int i=0; i < connection.getResourceCount(); i++)
  		{
			// Selects the resource that the getters below read, so it must run before them.
			connection.setResourceIndex(i);

			ctx.setOutput("Id", connection.getResourceId());
			ctx.setOutput("Title", connection.getResourceTitle());
			ctx.setOutput("Description", connection.getResourceDescription());
			ctx.setOutput("Formats", connection.getResourceFormats());
			ctx.setOutput("Extension", connection.getResourceExtension());
			ctx.setOutput("MIMEType", connection.getResourceMIMEType());
			ctx.setOutput("CreatedDate", connection.getResourceCreatedDate());
			ctx.setOutput("ModifiedDate", connection.getResourceModifiedDate());
			ctx.setOutput("Size", StringUtils.toText(connection.getResourceSize()));
			ctx.setOutput("Owners", connection.getResourceOwners());
			// Folder comes back as a number: 0 maps to FALSE and any other value maps to TRUE.
			ctx.setOutput("Folder", connection.getResourceFolder()==0 ? "FALSE" : "TRUE");
			ctx.setOutput("Starred", StringUtils.booleanToString(connection.getResourceStarred()));
			ctx.setOutput("Restricted", StringUtils.booleanToString(connection.getResourceRestricted()));
			ctx.setOutput("Hidden", StringUtils.booleanToString(connection.getResourceHidden()));
			ctx.setOutput("Trashed", StringUtils.booleanToString(connection.getResourceTrashed()));
			ctx.setOutput("Viewed", StringUtils.booleanToString(connection.getResourceViewed()));
			ctx.setOutput("ETag", connection.getResourceETag());
			ctx.setOutput("NextPageToken", connection.getNextPageToken());

			int k = 0;
			// Writes one ParentIds#/ParentIsRoot# pair per parent. k is incremented only in the
			// second call, so both calls use the same index; with two parents, the pairs read
			// indexes 0 and then 1.
			while (k < connection.getParentCount())
			{
				ctx.setOutput("ParentIds#", connection.getParentId(k));
				ctx.setOutput("ParentIsRoot#", StringUtils.booleanToString(connection.getParentIsRoot(k++)));
			}

			k = 0;
			// Children are handled the same way, with one ChildIds#/ChildLinks# pair per child and
			// k reset to 0 first.
			while (k < connection.getChildCount())
			{
				ctx.setOutput("ChildIds#", connection.getChildId(k));
				ctx.setOutput("ChildLinks#", connection.getChildLink(k++));
			}

			// Ends the row for resource i. With zero resources the loop never runs, so no rows are
			// produced.
			ctx.finish();
		}
	}
}
