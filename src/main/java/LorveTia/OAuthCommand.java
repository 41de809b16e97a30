package LorveTia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.time.Instant;
import java.util.Base64;
import java.util.Hashtable;
import java.util.Properties;

/**
 * The OAuth procedures: googleauthGetOAuthAuthorizationURL builds the URL where the user grants
 * access, and googleauthGetOAuthAccessToken exchanges the code the user got there (grant_type
 * CODE), or a refresh token (REFRESH), for an access token. The client id and secret are the
 * connection's OAuthClientId and OAuthClientSecret. With OAuthSettingsLocation given, the tokens
 * got are kept in that file, where InitiateOAuth takes them from.
 */
public class OAuthCommand extends BaseOperation implements Operation
{
    protected static String authorizationUrl = "https://accounts.google.com/o/oauth2/auth";
    protected static String tokenUrl = "https://accounts.google.com/o/oauth2/token";
    /**
     * The out-of-band callback applies when callbackurl is empty: Google shows the code to the
     * user instead of redirecting.
     */
    protected static String outOfBandCallback = "urn:ietf:wg:oauth:2.0:oob";
    /** OAuthJWTCertType: a store type by name, or its number; PFXFILE when not given. */
    private static final String[][] certTypes = { { "JKSFILE", "2" }, { "PEMKEY_FILE", "4" }, { "PEMKEY_BLOB", "5" }, { "PFXFILE", "6" } };
    /** The tokens that the JWT grant gave, by the settings and scope the JWT was made of, each with when it expires. */
    private static final Hashtable<String, Object[]> jwtTokens = new Hashtable<String, Object[]>();

    public void execute(ExecutionContext req)
        throws OperationException
    {
        context = req;
        // The connection settings are applied before any input is read.
        ConnectionHelper.configure(req, req.getInputs());

        if (StringUtils.isLogEnabled())
        {
            StringUtils.logInputs(req, null);
        }

        String clientId = req.getInput("oauthclientid");
        if (StringUtils.isEmpty(clientId))
        {
            throw ErrorMessages.createException("OAuthException", "The OAuthClientId must be specified.");
        }
        // The same redirect_uri is sent in the URL and in the code exchange, because the token
        // endpoint rejects a code whose redirect_uri differs.
        String callback = StringUtils.valueOrDefault(req.getInput("callbackurl"), outOfBandCallback);
        String operation = StringUtils.valueOrDefault(req.getInput("operation"), "");

        if (operation.equalsIgnoreCase("googleauthGetOAuthAuthorizationURL"))
        {
            // approval_prompt and access_type are lower-cased but not URL-encoded; Google returns
            // a refresh token only for access_type "offline".
            String url = authorizationUrl + "?client_id=" + StringUtils.urlEncode(clientId)
                + "&redirect_uri=" + StringUtils.urlEncode(callback)
                + "&scope=" + StringUtils.urlEncode(StringUtils.valueOrDefault(req.getInput("scope"), ""))
                + "&response_type=code"
                + "&approval_prompt=" + StringUtils.valueOrDefault(req.getInput("approvalprompt"), "AUTO").toLowerCase()
                + "&access_type=" + StringUtils.valueOrDefault(req.getInput("accesstype"), "ONLINE").toLowerCase();
            // state is sent only when given; Google returns it with the code so the caller can
            // match the two.
            if (!StringUtils.isEmpty(req.getInput("state")))
            {
                url += "&state=" + StringUtils.urlEncode(req.getInput("state"));
            }
            req.setOutput("url", url);
            req.pushItem("OAuth Authorization URL", null);
        }
        else if (operation.equalsIgnoreCase("googleauthGetOAuthAccessToken"))
        {
            String form = "client_id=" + StringUtils.urlEncode(clientId)
                + "&client_secret=" + StringUtils.urlEncode(StringUtils.valueOrDefault(req.getInput("oauthclientsecret"), ""));
            // Any grant_type other than REFRESH, an empty one included, exchanges a code.
            if ("REFRESH".equalsIgnoreCase(req.getInput("grant_type")))
            {
                if (StringUtils.isEmpty(req.getInput("oauthrefreshtoken")))
                {
                    throw ErrorMessages.createException("OAuthException", "The OAuthRefreshToken must be specified.");
                }
                form += "&grant_type=refresh_token&refresh_token=" + StringUtils.urlEncode(req.getInput("oauthrefreshtoken"));
            }
            else
            {
                if (StringUtils.isEmpty(req.getInput("verifier")))
                {
                    throw ErrorMessages.createException("OAuthException", "The Verifier must be specified: it is the code returned by Google once access was granted.");
                }
                form += "&grant_type=authorization_code&code=" + StringUtils.urlEncode(req.getInput("verifier"))
                    + "&redirect_uri=" + StringUtils.urlEncode(callback);
            }
            String reply = "";
            try {
                reply = sendRequest(httpPost, form, null, tokenUrl, "application/x-www-form-urlencoded");
            } catch (OperationException e) {
                // The error is rewrapped under the same code with the auth-failure text.
                throw ErrorMessages.createException(e.getCode(), ErrorMessages.AUTH_FAILED_WITH_REASON, e.getMessage());
            }
            json = new JsonReader();
            json.setInputData(reply);
            req.setOutput("oauthaccesstoken", json.getValue("/json/access_token"));
            // A refresh reply may carry no refresh_token; the one that was sent is then returned
            // again.
            req.setOutput("oauthrefreshtoken", StringUtils.isEmpty(json.getValue("/json/refresh_token")) ? req.getInput("oauthrefreshtoken") : json.getValue("/json/refresh_token"));
            req.setOutput("expiresin", json.getValue("/json/expires_in"));
            // save reads the outputs, so it must run after they are set.
            save(req);
            req.pushItem("OAuth Access Token", null);
        }
        else
        {
            throw ErrorMessages.createException("OAuthException", "The operation {0} is not an OAuth operation.", operation);
        }
    }

    /**
     * The service-account sign-in, with OAuthJWTCert: a JWT (RS256) from OAuthJWTIssuer, for
     * OAuthJWTSubject when given, asking for the scope, signed with the private key that
     * OAuthJWTCertSubject chooses in the OAuthJWTCert store, is traded at the token URL for the
     * access token returned, and kept for the same settings and scope until it expires.
     */
    static String serviceAccountToken(ExecutionContext ctx, String scope)
        throws OperationException
    {
        // The cache key joins every input that shapes the JWT, with the scope, so a change to any
        // of them signs a new JWT.
        String grant = ctx.getInput("oauthjwtcerttype") + "\n" + ctx.getInput("oauthjwtcert") + "\n" + ctx.getInput("oauthjwtcertsubject") + "\n"
            + ctx.getInput("oauthjwtcertpassword") + "\n" + ctx.getInput("oauthjwtissuer") + "\n" + ctx.getInput("oauthjwtsubject") + "\n" + scope;
        Object[] kept = jwtTokens.get(grant);
        // A kept token is reused only before it expires; a stale entry stays in the table until
        // the next put replaces it.
        if (kept != null && ((Instant) kept[1]).isAfter(Instant.now()))
        {
            return (String) kept[0];
        }
        // A known type name becomes its number, so "pemkey_file" gives "4". Any other text is
        // passed on as it is, and toInt then reads it as a number or 0.
        String type = StringUtils.isEmpty(ctx.getInput("oauthjwtcerttype")) ? "PFXFILE" : ctx.getInput("oauthjwtcerttype");
        for (int i = 0; i < certTypes.length; i++)
        {
            if (certTypes[i][0].equalsIgnoreCase(type))
            {
                type = certTypes[i][1];
            }
        }
        PrivateKey key;
        try
        {
            // Without a subject, "*" is passed as the certificate subject.
            key = new KeyStoreCertificate(StringUtils.toInt(type, 0), ctx.getInput("oauthjwtcert"), StringUtils.valueOrDefault(ctx.getInput("oauthjwtcertsubject"), "*"),
                StringUtils.valueOrDefault(ctx.getInput("oauthjwtcertpassword"), "")).getPrivateKey();
        }
        catch (CodedException e)
        {
            throw ErrorMessages.createException("OAuthException", "The OAuthJWTCert {0} cannot be opened: {1}", ctx.getInput("oauthjwtcert"), e.getMessage());
        }
        if (key == null)
        {
            throw ErrorMessages.createException("OAuthException", "The OAuthJWTCert {0} has no private key.", ctx.getInput("oauthjwtcert"));
        }
        // Times are in seconds; exp is iat + 3600, one hour later.
        long now = System.currentTimeMillis() / 1000;
        String claims = "{\"iss\":\"" + JsonEscaper.escape(StringUtils.valueOrDefault(ctx.getInput("oauthjwtissuer"), "")) + "\",\"scope\":\"" + JsonEscaper.escape(scope)
            + "\",\"aud\":\"" + tokenUrl + "\",\"exp\":" + (now + 3600) + ",\"iat\":" + now
            + (StringUtils.isEmpty(ctx.getInput("oauthjwtsubject")) ? "" : ",\"sub\":\"" + JsonEscaper.escape(ctx.getInput("oauthjwtsubject")) + "\"") + "}";
        // JWT segments are Base64url without padding.
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        String jwt = base64.encodeToString(StringUtils.toBytes("{\"alg\":\"RS256\",\"typ\":\"JWT\"}")) + "." + base64.encodeToString(StringUtils.toBytes(claims));
        try
        {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(key);
            // The signature covers "header.claims" and becomes the third segment.
            signature.update(StringUtils.toBytes(jwt));
            jwt += "." + base64.encodeToString(signature.sign());
        }
        catch (GeneralSecurityException e)
        {
            throw ErrorMessages.createException("OAuthException", "The JWT cannot be signed: {0}", e.getMessage());
        }
        // A new command, with the caller's context, is used only to reach sendRequest.
        OAuthCommand op = new OAuthCommand();
        op.context = ctx;
        String reply;
        try {
            // The JWT is not URL-encoded; Base64url characters and dots need no escaping.
            reply = op.sendRequest(httpPost, "grant_type=" + StringUtils.urlEncode("urn:ietf:params:oauth:grant-type:jwt-bearer") + "&assertion=" + jwt, null, tokenUrl, "application/x-www-form-urlencoded");
        } catch (OperationException e) {
            throw ErrorMessages.createException(e.getCode(), ErrorMessages.AUTH_FAILED_WITH_REASON, e.getMessage());
        }
        JsonReader json = new JsonReader();
        json.setInputData(reply);
        String token = json.getValue("/json/access_token");
        // Expiry is now + expires_in. A missing expires_in gives now itself, so the next call
        // signs a new JWT.
        jwtTokens.put(grant, new Object[] { token, Instant.ofEpochSecond(now + StringUtils.toInt(json.getValue("/json/expires_in"), 0)) });
        return token;
    }

    /**
     * Keeps the access token, the refresh token and when the access token expires in the
     * OAuthSettingsLocation file, when it is given.
     */
    private static void save(ExecutionContext req)
        throws OperationException
    {
        String location = req.getInput("oauthsettingslocation");
        // With no location, nothing is written.
        if (StringUtils.isEmpty(location))
        {
            return;
        }
        SettingsStore out = req.getOutputs();
        Properties saved = new Properties();
        saved.setProperty("OAuthAccessToken", StringUtils.valueOrDefault(out.get("oauthaccesstoken"), ""));
        saved.setProperty("OAuthRefreshToken", StringUtils.valueOrDefault(out.get("oauthrefreshtoken"), ""));
        // The expiry is stored as an ISO-8601 instant; a missing expiresin stores now, so the next
        // initiate refreshes.
        saved.setProperty("OAuthExpiresAt", Instant.now().plusSeconds(StringUtils.toInt(out.get("expiresin"), 0)).toString());
        // The whole file is rewritten, with only these three keys.
        try (FileOutputStream file = new FileOutputStream(location))
        {
            saved.store(file, "OAuth tokens of the Google Apps driver");
        }
        catch (IOException e)
        {
            throw ErrorMessages.createException("OAuthException", "The OAuth tokens cannot be saved to {0}: {1}", location, e.getMessage());
        }
    }

    /**
     * InitiateOAuth=True with no OAuthAccessToken: the connection takes the access token saved in
     * the OAuthSettingsLocation file, refreshed (and saved again) first when it has expired.
     */
    static void initiate(SettingsStore settings)
        throws OperationException
    {
        // Runs only with InitiateOAuth true and no access token already set.
        if (!StringUtils.toBoolean(settings.get("InitiateOAuth"), false) || !StringUtils.isEmpty(settings.get("OAuthAccessToken")))
        {
            return;
        }
        // With no location, File("") is not a file, so nothing is loaded and the check below
        // throws.
        File location = new File(StringUtils.valueOrDefault(settings.get("OAuthSettingsLocation"), ""));
        Properties saved = new Properties();
        if (location.isFile())
        {
            try (FileInputStream file = new FileInputStream(location))
            {
                saved.load(file);
            }
            catch (IOException e)
            {
                throw ErrorMessages.createException("OAuthException", "The OAuth tokens cannot be read from {0}: {1}", location, e.getMessage());
            }
        }
        String token = saved.getProperty("OAuthAccessToken");
        if (StringUtils.isEmpty(token))
        {
            throw ErrorMessages.createException("OAuthException", "No OAuth token is saved in the OAuthSettingsLocation {0}: get one with GetOAuthAuthorizationURL and GetOAuthAccessToken first.", location);
        }
        // A missing OAuthExpiresAt reads as the epoch, so the token is refreshed.
        if (!Instant.parse(saved.getProperty("OAuthExpiresAt", Instant.EPOCH.toString())).isAfter(Instant.now()))
        {
            Record inputs = new Record();
            inputs.set("operation", "googleauthGetOAuthAccessToken");
            inputs.set("grant_type", "REFRESH");
            inputs.set("oauthrefreshtoken", StringUtils.valueOrDefault(saved.getProperty("OAuthRefreshToken"), ""));
            final SettingsStore[] row = new SettingsStore[1];
            // execute hands its result row to the receiver, which keeps it in row[0].
            new OAuthCommand().execute(new ExecutionContext(inputs, settings, new Hashtable(), new RowReceiver()
            {
                public void processResult(SettingsStore r)
                {
                    row[0] = r;
                }
            }));
            token = row[0].get("oauthaccesstoken");
        }
        // Once set, the token makes a later call return at the first check.
        settings.set("OAuthAccessToken", token);
    }

    public String describe()
    {
        StringBuffer r = new StringBuffer();

        r.append("<rsb:info desc='Gets the OAuth authorization URL, or exchanges a code or refresh token for an access token.'>");
        r.append("<input name=oauthclientid      desc='The client id of the application.' required=true />");
        r.append("<input name=oauthclientsecret  desc='The client secret of the application.'/>");
        r.append("<input name=scope              desc='The access asked for.'/>");
        r.append("<input name=callbackurl        desc='Where Google sends the user once access is granted.'/>");
        r.append("<input name=verifier           desc='The code Google returned once access was granted.'/>");
        r.append("<input name=oauthrefreshtoken  desc='The refresh token, for grant_type REFRESH.'/>");
        r.append("<output name=url               desc='The URL where the user grants access.'/>");
        r.append("<output name=oauthaccesstoken  desc='The access token.'/>");
        r.append("<output name=oauthrefreshtoken desc='The refresh token.'/>");
        r.append("<output name=expiresin         desc='The seconds the access token stays valid.'/>");
        r.append("</rsb:info>");

        return r.toString();
    }
}
