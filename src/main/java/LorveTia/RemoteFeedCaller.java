/*
 * Fetches a remote feed over a URL connection and copies the reply, line by line, into a
 * ChunkedOutput built from the request context. callFeed joins baseUrl and suffix and looks up a
 * RequestInfo under the normalized URL. When that entry asks for POST or PUT, it sets the method
 * and writes the context attributes as the body, then reads the reply as UTF-8. Each failure is
 * rethrown as an OperationException whose message names the URL.
 */
package LorveTia;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Sends the request to baseUrl + suffix and streams the reply into a ChunkedOutput.
 */
public class RemoteFeedCaller implements FeedCaller
{
	/**
	 * Defaults to empty, so until setSuffix is called callFeed requests baseUrl alone.
	 */
	private String suffix = "";
	private ChunkedOutput result = null;
    private String baseUrl = "";    
    private URLConnection connection = null;
    
    public RemoteFeedCaller(String baseUrl)
    {   
        this.baseUrl = baseUrl;
    }

    /**
     * Must be called after the request method is set; setDoOutput has to precede getOutputStream,
     * which the connection requires before it will accept a body.
     */
    private void writeBody(AttributeItem context) throws Exception
    {
        connection.setDoOutput(true);

        // POST リクエストボディの書き込み
        OutputStreamWriter w = new OutputStreamWriter(connection.getOutputStream());
        w.write(TagUtil.toPostData(context));
        w.close();
    }
    
	/**
	 * Stores the suffix that callFeed appends to baseUrl.
	 */
	public void setSuffix(String suffix)
    {
    	this.suffix = suffix;
    }
	
    
	// Webページ呼び出し
	public void callFeed(RequestContext requestContext, boolean enable) throws OperationException
	{
		String datasetUrl = baseUrl + suffix;

		try {
            // A missing entry, or one whose method is neither POST nor PUT, sends the request with
            // no body and the connection's default method.
            RequestInfo request = (RequestInfo)requestContext.requests.get(TagUtil.normalizeUrl(datasetUrl));

            connection = new URL(datasetUrl).openConnection();
            result = new ChunkedOutput(requestContext);

            AttributeItem query = requestContext.getAttributes();

            // POST/PUT リクエスト設定
            if(request != null && request.method != null &&
            	("POST".equals(request.method) || "PUT".equals(request.method)) )
            {
                ((HttpURLConnection)connection).setRequestMethod(request.method);
                writeBody(query);
            }
            
            // getInputStream is what actually sends the request, after any body has been written.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String str="";
            while ((str = reader.readLine()) != null) {
				result.writeLine(str);
		    }
		
			// ChunkedOutput can record an error code from the lines it received; that error is
			// thrown here and then rewrapped with the URL by the catch below.
			if(result.getErrorCode() !=null)
			{
				throw new OperationException(result.getErrorCode(), result.getErrorMessage());
			}
            
        } catch(OperationException e) {
            // A OperationException, such as the feed's error above, keeps its code; the other
            // failures take rsb:remote_feed_call. Each gets the url in its message.
            throw new OperationException(e.getCode(), "Failed to get the feed '" + datasetUrl + "' because of the following error. " + e.getMessage());
        }
        catch(Exception e) {
            throw new OperationException("rsb:remote_feed_call", "Failed to get the feed '" + datasetUrl + "' because of the following error. " + e.getMessage());
        }
	}

	public SchemaParser getInfo(RequestContext requestContext) throws OperationException
	{
		// Remote feeds never provide schema info, so getInfo always throws.
		throw new OperationException("info_not_available", "Info is not available for remote calls.");
	}
}
