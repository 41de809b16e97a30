/*
 * Adds a permission to a Drive resource by turning script inputs into settings on the inherited
 * connection and reporting the id that comes back. describe() publishes the inputs and outputs as
 * rsb:info markup. execute() calls configure(context) before it touches connection. It then sets
 * the resource, role, type, value and additional role, and calls addPermission between logRequest
 * and logResponse. Last it writes the Success and PermissionId outputs and calls finish().
 */
package LorveTia;

/**
 * This tool adds a permission to a resource on a user's Google Drive
 */
public class AddPermissionTool extends GoogleDriveConnector implements Operation
{
	public String describe()
	{
		StringBuffer sb=new StringBuffer();
		sb.append("<rsb:info desc='Adds a permission to a resource on a user&apos;s Google Drive.' >");
		sb.append(connectorDescription);
		sb.append("<input  name=ResourceId     desc='The Id of the resource. required='true' />");
		sb.append("<input  name=Role           desc='The role specified for the permission.' values='READER,WRITER,OWNER' default='READER' required='true' />");
		sb.append("<input  name=Type           desc='Defines a user, group, or domain that the permission role will apply to.' values='USER,GROUP,DOMAIN,ANYONE' default='USER' required='true' />");
		sb.append("<input  name=Value          desc='The email address or domain that the permission will apply to. If the Type is ANYONE, leave empty.' required='true' />");
		sb.append("<input  name=AdditionalRole desc='Defines additional roles that will apply to the user, group, or domain.  Currently, only COMMENTER is available.' values='COMMENTER' />");
		sb.append("<output name=Success        desc='Whether the operation was successful or not.' />");
		sb.append("<output name=PermissionId   desc='The Id of the newly created folder.' />");
		return sb.toString();
	}
	
	public void execute(ExecutionContext context) throws OperationException
	{
		configure(context);
		
		connection.setResourceId(context.getInput("ResourceId"));
		
		String role = context.getInput("Role");
		// Role names match without regard to case and map to codes 0 to 2, so "writer" becomes 1;
		// any other text leaves setRole uncalled.
		if (role.equalsIgnoreCase("READER"))
		{
			connection.setRole(0);
		}
		else if (role.equalsIgnoreCase("WRITER"))
		{
			connection.setRole(1);
		}
		else if (role.equalsIgnoreCase("OWNER"))
		{
			connection.setRole(2);
		}
		
		String roletype = context.getInput("Type");
		// Type names map the same way: USER 0, GROUP 1, DOMAIN 2, ANYONE 3.
		if (roletype.equalsIgnoreCase("USER"))
		{
			connection.setPermissionType(0);
		}
		else if (roletype.equalsIgnoreCase("GROUP"))
		{
			connection.setPermissionType(1);
		}
		else if (roletype.equalsIgnoreCase("DOMAIN"))
		{
			connection.setPermissionType(2);
		}
		else if (roletype.equalsIgnoreCase("ANYONE"))
		{
			connection.setPermissionType(3);
		}
		
		// A missing Value or AdditionalRole is sent as an empty string, as for type ANYONE with no
		// Value.
		connection.setPermissionValue(StringUtils.valueOrDefault(context.getInput("Value"), ""));
		connection.setAdditionalRole(StringUtils.valueOrDefault(context.getInput("AdditionalRole"), ""));
		
		String result = "";
		
		// The finally block runs logResponse even when addPermission throws; the exception still
		// propagates, so no outputs are set and finish() is not reached.
		try 
		{
			logRequest("AddPermission");
			result = connection.addPermission();
		} 
		finally 
		{
			logResponse();
		}
		
		// A non-empty returned id is the only success test; an empty result gives Success FALSE
		// and no PermissionId.
		if (!StringUtils.isEmpty(result))
		{
			context.setOutput("Success", "TRUE");
			context.setOutput("PermissionId", result);
		}
		else 
		{
			context.setOutput("Success", "FALSE");
		}
		context.finish();	
	}
}
