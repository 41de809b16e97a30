package LorveTia;

/**
 * Logs in to a Google Data service with the user's account and returns the ClientLogin token
 * (googleAuth).
 */
public class ClientLoginOperation extends BaseOperation implements Operation
{
    public void execute(ExecutionContext req)
        throws OperationException
    {
        context = req;

        if (StringUtils.isLogEnabled())
        {
            // Passes only user and service, so the password is left out of the log.
            StringUtils.logInputs(req, new String[] { "user", "service" });
        }

        String user = req.getInput("user");
        String service = req.getInput("service");
        // An empty or missing user, password or service fails before any login is tried.
        if (StringUtils.isEmpty(user) || StringUtils.isEmpty(req.getInput("password")) || StringUtils.isEmpty(service))
        {
            throw ErrorMessages.createException("AuthException", "The User, Password and Service must be specified.");
        }
        req.setOutput("authtoken", clientLogin(user, req.getInput("password"), service));
        // Pushed only after the token is set, so a failed login leaves no item.
        req.pushItem("Authenticate " + user, null);
    }

    public String describe()
    {
        StringBuffer r = new StringBuffer();

        r.append("<rsb:info desc='Logs in to a Google Data service.'>");
        r.append(userInput);
        r.append(GoogleAuthSettings.PASSWORD_INPUT);
        r.append(serviceInput);
        r.append(accountTypeInput);
        r.append(sourceInput);
        r.append(timeoutInput);
        r.append("<output name=authtoken         desc='The token for later requests to the service.'/>");
        r.append("</rsb:info>");

        return r.toString();
    }
}
