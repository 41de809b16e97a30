/*
 * Uploads one file to Google Drive as an operation. describe returns the rsb:info markup listing
 * the inputs and the Success output. execute calls configure, applies the request's inputs to the
 * inherited connection, chooses the file source, uploads and sets the outputs before finishing.
 */
package LorveTia;

public class DriveFileUploadAction extends GoogleDriveConnector implements Operation
{
    public DriveFileUploadAction() { }

    public String describe()
    {
        StringBuffer b = new StringBuffer();
        b.append("<rsb:info desc='Uploads a file to the user&apos;s Google Drive.' >");

        // The inherited connectorDescription sits between the summary and this operation's own
        // inputs.
        b.append(connectorDescription);

        b.append("<input  name=LocalFile       desc='The local file path, including file name, of the file to be uploaded. Required when FileData is not specified.' />");
        b.append("<input  name=FileData        desc='If the LocalFile input is empty, file data will be output in the format specified by the Encoding input.' />");
        b.append("<input  name=Encoding        desc='The FileData input encoding type.' values='NONE, BASE64' default='BASE64' />");
        b.append("<input  name=ConvertDocument desc='Whether to convert the uploaded document to a Google Documents format.' values='TRUE,FALSE' default='FALSE' />");
        b.append("<input  name=Title           desc='A title for the file, included extension.' required=true/>");
        b.append("<input  name=Description     desc='A description for the file.' />");
        b.append("<input  name=Hidden          desc='Whether or not the resource is hidden.' values='TRUE,FALSE' default='FALSE'/>");
        b.append("<input  name=Restricted      desc='Whether or not the resource is restricted.' values='TRUE,FALSE' default='FALSE'/>");
        b.append("<input  name=Starred         desc='Whether or not the resource is starred.' values='TRUE,FALSE' default='FALSE'/>");
        b.append("<input  name=MIMEType        desc='Explicitly sets the MIME type for the document.  If left empty, it will be determined automatically.' />");
        b.append("<input  name=Parents#        desc='Ids of the parent folders for the uploaded document.' />");

        b.append("<output name=Success         desc='Whether the operation was successful or not.' />");
        return b.toString();
    }

    public void execute(ExecutionContext request) throws OperationException
    {
        // configure takes the request before any connection setter below is used.
        configure(request);

        if (!StringUtils.isEmpty(request.getInput("Description")))
            connection.setDescription(request.getInput("Description"));

        if (!StringUtils.isEmpty(request.getInput("MIMEType")))
            connection.setMimeType(request.getInput("MIMEType"));

        //Booleans
        connection.setStarred(StringUtils.toBoolean(request.getInput("Starred"), false));
        // Each flag, including Starred above, is given false as the toBoolean default, matching
        // the FALSE defaults in describe.
        connection.setRestricted(StringUtils.toBoolean(request.getInput("Restricted"), false));
        connection.setHidden(StringUtils.toBoolean(request.getInput("Hidden"), false));
        connection.setConvertDocument(StringUtils.toBoolean(request.getInput("ConvertDocument"), false));

		if (!StringUtils.isEmpty(request.getInput("Parents")))
		{
			// Each indexed parents value is added in order, so several parent folder ids can be
			// given.
			for (int i = 0; i < request.getInputCount("parents"); i++)
			{
				connection.addParent(request.getInputAt("parents", i));
			}
		}

        // LocalFile takes precedence; FileData and Encoding are read only when it is empty, and an
        // empty FileData then raises an error.
        if (!StringUtils.isEmpty(request.getInput("LocalFile")))
        {
            connection.setLocalFile(request.getInput("LocalFile"));
        }
        else
        {
            if (StringUtils.isEmpty(request.getInput("FileData")))
                throw ErrorMessages.createException("Google Drive Exception", "You must specify either the LocalFile path or FileData.");
            // NONE passes FileData as given and BASE64 decodes it first; any other Encoding value
            // leaves the file data unset.
            if (request.getInput("Encoding").equals("NONE"))
                connection.setFileData(request.getInput("FileData"));
            else if (request.getInput("Encoding").equals("BASE64"))
                connection.setFileData(StringUtils.decodeBase64(request.getInput("FileData")));
        }

        String fileId = "";

        try
        {
           // logResponse is in finally so the exchange is logged even when uploadFile throws; the
           // exception still propagates and skips finish.
           logRequest("UploadFile");
           fileId = connection.uploadFile(request.getInput("Title"));
        }
        finally
        {
            logResponse();
        }

        // An empty id is reported as Success FALSE rather than an exception; a non-empty one also
        // goes to the Id output.
        if (!StringUtils.isEmpty(fileId))
        {
            request.setOutput("Success", "TRUE");
            request.setOutput("Id", fileId);
        }
        else
        {
            request.setOutput("Success", "FALSE");
        }
        request.finish();
    }
}
