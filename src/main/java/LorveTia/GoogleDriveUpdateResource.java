/*
 * Describes and runs an update of an existing Google Drive file or folder. describe returns the
 * rsb:info markup that lists the operation's inputs and its Success output. execute calls
 * configure with the context, copies the inputs onto the inherited connection, then calls
 * updateResource between logRequest and logResponse. Text inputs are copied only when non-empty,
 * the four flags are set on every call, and exactly one file source is used, with LocalFile taking
 * precedence over FileData.
 */
package LorveTia;

/**
 * Update operation. The inputs described in describe are copied onto the shared connection
 * before updateResource is called.
 */
public class GoogleDriveUpdateResource extends GoogleDriveConnector implements Operation {

    public String describe() {
        StringBuffer sb = new StringBuffer();

        sb.append("<rsb:info desc='Updates an existing file or folder on the user&apos;s Google Drive.' >");

        // The inherited connectorDescription sits between the info element and this operation's
        // own inputs, so the shared settings are listed first.
        sb.append(connectorDescription);

        sb.append("<input  name=Id            desc='The Id of the resource to be updated.' required='true' />");
        sb.append("<input  name=Title         desc='A title for the file, included extension.' />");
        sb.append("<input  name=Description   desc='A description for the file.' />");
        sb.append("<input  name=Hidden        desc='Whether or not the resource is hidden.' values='TRUE,FALSE' />");
        sb.append("<input  name=Restricted    desc='Whether or not the resource is restricted.' values='TRUE,FALSE' />");
        sb.append("<input  name=Starred       desc='Whether or not the resource is starred.' values='TRUE,FALSE' />");
        sb.append("<input  name=Viewed        desc='Whether or not the resource was viewed.' values='TRUE,FALSE' />");
        sb.append("<input  name=MIMEType      desc='Explicitly sets the MIME type for the document.  If left empty, it will be determined automatically.' />");
        sb.append("<input  name=LocalFile     desc='The local file path, including file name, of the file to be uploaded. Required when FileData is not specified.' />");
        sb.append("<input  name=FileData      desc='If the LocalFile input is empty, file data will be output in the format specified by the Encoding input.' />");
        // execute compares Encoding against the exact strings NONE and BASE64, so the values
        // listed here must keep that spelling and case.
        sb.append("<input  name=Encoding      desc='The FileData input encoding type.' values='NONE, BASE64' default='BASE64' />");
        sb.append("<output name=Success       desc='Whether the operation was successful or not.' />");

        return sb.toString();
    }
    
    public void execute(ExecutionContext executionContext) throws OperationException {

        // configure runs before any input is copied, so the setters below write to a connection
        // already set up from this context.
        configure(executionContext);
        // Id is copied without an emptiness check, unlike Title, Description and MIMEType;
        // describe marks it required.
        connection.setResourceId(executionContext.getInput("Id"));

        // A blank Title, Description or MIMEType skips its setter, so whatever value the
        // connection already holds is left unchanged.
        if(!StringUtils.isEmpty(executionContext.getInput("Title"))) {
            connection.setTitle( executionContext.getInput("Title"));
        }

        if(!StringUtils.isEmpty(executionContext.getInput("Description"))) {
            connection.setDescription( executionContext.getInput("Description"));
        }

        if(!StringUtils.isEmpty(executionContext.getInput("MIMEType"))) {
            connection.setMimeType( executionContext.getInput("MIMEType"));
        }
        
        // The flags are always set, with false as the default passed to StringUtils.toBoolean, so
        // each update sends all four flags even when the caller supplies none.
        connection.setStarred( StringUtils.toBoolean(executionContext.getInput("Starred"),false) );
        connection.setRestricted( StringUtils.toBoolean(executionContext.getInput("Restricted"),false) );
        connection.setHidden( StringUtils.toBoolean(executionContext.getInput("Hidden"),false));
        connection.setViewed( StringUtils.toBoolean(executionContext.getInput("Viewed"),false));

        // LocalFile takes precedence: when both are given, FileData and Encoding are never read.
        if(!StringUtils.isEmpty(executionContext.getInput("LocalFile"))) {
            connection.setLocalFile( executionContext.getInput("LocalFile") );
        }
        else if(!StringUtils.isEmpty(executionContext.getInput("FileData"))) {

            // With NONE the FileData text is passed through unchanged; with BASE64 it is decoded
            // before being set.
            if(executionContext.getInput("Encoding").equals("NONE")) {
                connection.setFileData( executionContext.getInput("FileData") );
            }
            else if(executionContext.getInput("Encoding").equals("BASE64")) {
                connection.setFileData( StringUtils.decodeBase64(executionContext.getInput("FileData")) );
            }
        }
        else {
            // With neither source given, the operation fails here, before any request is logged or
            // sent.
            throw ErrorMessages.createException("Google Drive Exception", "You must specify either the LocalFile path or FileData.");
        }
        
        try
        {
            // logResponse runs in the finally block, so a response entry is logged even when
            // updateResource throws; the exception still propagates and Success is not set.
            logRequest("UpdateResource");
            connection.updateResource();
        }finally
        {
            logResponse();
        }

        // Success is reached only after updateResource returns normally, and finish is called
        // after the output is set.
        executionContext.setOutput("Success", "TRUE");
        executionContext.finish();
    }
}
