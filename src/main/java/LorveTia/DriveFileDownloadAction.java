package LorveTia;

/**
 * Downloads a file from the user's Google Drive into a local file or into FileData.
 */
public class DriveFileDownloadAction extends GoogleDriveConnector implements Operation
{
    public String describe()
    {
        StringBuffer b = new StringBuffer();
        b.append("<rsb:info desc='Downloads a file from the user&apos;s Google Drive.' >");

        b.append(connectorDescription);

        b.append("<input  name=Id              desc='The Id of the resource to be downloaded.' required='true' />");
        b.append("<input  name=FileFormat      desc='The format a Google document is exported in, such as text/plain. Other files are downloaded as they are.' default='text/plain' />");
        b.append("<input  name=LocalFile       desc='The local file path, including file name, the file is saved to. Leave empty to keep the file in memory.' />");
        b.append("<input  name=Encoding        desc='The FileData output encoding type.' values='NONE, BASE64' default='BASE64' />");

        b.append("<output name=FileData        desc='If the LocalFile input is empty, the file data in the format specified by the Encoding input.' />");
        b.append("<output name=Success         desc='Whether the operation was successful or not.' />");
        return b.toString();
    }

    public void execute(ExecutionContext request) throws OperationException
    {
        configure(request);

        if (StringUtils.isEmpty(request.getInput("Id")))
            throw ErrorMessages.createException("Google Drive Exception", "You must specify the Id of the file to download.");

        // Encoding defaults to BASE64 and is uppercased, so "base64" is accepted. Any other value
        // fails before the download.
        String encoding = StringUtils.valueOrDefault(request.getInput("Encoding"), "BASE64").toUpperCase();
        if (!encoding.equals("NONE") && !encoding.equals("BASE64"))
            throw ErrorMessages.createException("Google Drive Exception", "The Encoding must be NONE or BASE64, not {0}.", encoding);

        connection.setResourceId(request.getInput("Id"));

        // With a LocalFile the data goes to that file and FileData stays empty.
        if (!StringUtils.isEmpty(request.getInput("LocalFile")))
            connection.setLocalFile(request.getInput("LocalFile"));

        byte[] data;
        try
        {
            logRequest("DownloadFile");
            // FileFormat defaults to text/plain. Per the description, it applies only to Google
            // documents, and other files come back as stored.
            data = connection.downloadFile(StringUtils.valueOrDefault(request.getInput("FileFormat"), "text/plain"));
        }
        finally
        {
            // The response is logged even when the download throws.
            logResponse();
        }

        if (StringUtils.isEmpty(request.getInput("LocalFile")))
        {
            // NONE returns the bytes read as UTF-8 text, while BASE64 preserves any bytes. For
            // example, the bytes of "Hi" become "SGk=".
            if (encoding.equals("NONE"))
                request.setOutput("FileData", new String(data, java.nio.charset.StandardCharsets.UTF_8));
            else
                request.setOutput("FileData", java.util.Base64.getEncoder().encodeToString(data));
        }
        request.setOutput("Success", "TRUE");
        request.finish();
    }
}
