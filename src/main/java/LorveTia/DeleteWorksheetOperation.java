/*
 * Deletes one worksheet. It gets an auth token, resolves the target link through
 * findSpreadsheetLink, rewrites that link into its private/full form and sends an HTTP DELETE
 * carrying an If-Match header. An empty response body is taken as success and pushes a single item
 * with success set to true, while any other body is thrown as the error text.
 */
package LorveTia;

import java.util.Hashtable;

/**
* Delete an existing worksheet in a Google spreadsheet.
*/
public class DeleteWorksheetOperation extends SpreadsheetOperationBase implements 	Operation
{
	public static String 	sheetaddworksheet	= "sheetaddworksheet";

	/**
	 * Describes the operation.
	 */
	public String describe()
	{
		StringBuffer s = new StringBuffer();
		s.append("<rsb:info desc='Delete an existing worksheet in a Google spreadsheet.'>");
		s.append(commonInfo    );
		s.append(userInput    );
		s.append(passwordInput        );
		s.append(authTokenInput   );
		s.append(authInfo          );
		s.append("<input  name=name       desc='The spreadsheet name. If left blank the feedlink or id is required.' />");
		s.append("<input  name=feedlink   desc='The feed link of the spreadsheet. This can be obtained from the googleSheetListSpreadsheets operation.' />");
		s.append("<input  name=id         desc='The ID of the spreadsheet. This can be obtained from the googleSheetListSpreadsheets operation.'/>");
		s.append("<input  name=worksheet  desc='The name of the worksheet to be deleted.'/>");
		s.append(optionalInputInfo      );
		s.append("<output name=success    desc='Whether the operation was successful or not.' />");
		s.append("</rsb:info>");
		return(s.toString());
	} // describe
	/**
	 * Delete a worksheet from a Google spreadsheet.
	 */
	public void execute(ExecutionContext context)
		throws OperationException
	{
		if(StringUtils.isLogEnabled())
      StringUtils.logInputs(context , null);
		this.context = context;
		String authToken = getAuthToken(context, spreadsheetServiceName);
		String link = "";
		link = context.getInput("feedlink");
		if (StringUtils.isEmpty(link)) link = context.getInput("id");
		// At least one of feedlink, id or name must be given. The link read above is then replaced
		// by the one findSpreadsheetLink returns.
		if (StringUtils.isEmpty(link) && StringUtils.isEmpty(context.getInput("name"))) 
		{
			throw ErrorMessages.createException("AddWorksheetException",
			                                    "The feed link, Id, or name must be specified.");
		}
		else {
			link = findSpreadsheetLink(context,  authToken, true);
			if (StringUtils.isEmpty(link)) {
				throw ErrorMessages.createException("AddWorksheetException",
			                                        "The specified spreadsheet or worksheet cannot be found.");
			}
		}

		// 47 is the code of '/', so the new path is inserted before the last segment: "a/b/c"
		// becomes "a/b/private/full/c". A link with no slash gives -1, and substring then throws.
		int i = link.lastIndexOf(47);
		link = link.substring(0, i) + "/private/full" + link.substring(i, link.length());
		Hashtable hashtable = new Hashtable();

		// Without an etag the header is "*", which lets the delete match any version of the
		// resource. With an etag, the delete is conditional on that value.
		if (StringUtils.isEmpty(context.getInput("etag"))) {
			hashtable.put("If-Match", "*");
		} else {
			hashtable.put("If-Match", context.getInput("etag"));
		}
		String response = sendRequest(httpDelete, null, authToken, link, hashtable, 
		gdataVersion);
		if (StringUtils.isEmpty(response)) {
			context.setOutput("success", "true");
			context.pushItem("Worksheet deleted.", null);
		} else {
			throw new ConnectorRuntimeException(response);
		}
              }
         }
