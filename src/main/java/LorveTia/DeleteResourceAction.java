/*
 * Deletes a Google Drive resource by Id. describe returns markup listing the Id input and the
 * Success output. execute configures the connector from the request, sets the Id, deletes the
 * resource and reports success.
 */
package LorveTia;

public class DeleteResourceAction extends GoogleDriveConnector implements Operation {

    public String describe() {
        StringBuffer describeBuffer = new StringBuffer();

        describeBuffer.append("<rsb:info desc='Permanently deletes a file or folder from the user&apos;s Google Drive. The resource is not moved to trash, and is perminately deleted.' >");
        describeBuffer.append(connectorDescription);
        describeBuffer.append("<input  name=Id            desc='The Id of the resource to be deleted. required='true' />");
        describeBuffer.append("<output name=Success       desc='Whether the operation was successful or not.' />");

        return describeBuffer.toString();
    }

    public void execute(ExecutionContext request) throws OperationException {

        // configure must run before the connection is used.
        configure(request);

        connection.setResourceId(request.getInput("Id"));

        // logResponse runs even when deleteResource throws. In that case the exception propagates,
        // and Success is neither set nor the request finished.
        try {
            logRequest("DeleteResource");
            connection.deleteResource();
        }
        finally {
            logResponse();
        }

        request.setOutput("Success", "TRUE");
        request.finish();
    }
}
