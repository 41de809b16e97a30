/*
 * Exposes the current request's response to scripts as an item named _response. It reads and
 * writes through the connection of the provider config that was current when the item was built.
 * Names may carry a prefix before a colon. setAttribute uses a header prefix to set a header, and
 * it still matches the part after the colon against statuscode, statusdescription, redirect,
 * writefile and buffer. getAttribute answers only redirect and buffer.
 */
package LorveTia;

import java.io.IOException;
import java.util.Vector;

/**
 * Represents the response for the current request in scripts. Use to set headers, redirect, etc.
 */
class ResponseTag extends ReadOnlyItem
{
	public String resourceName = "*";
	private RequestContext context = null;
	private ProviderConfig providerConfig = null;
	
	public static final String TAG_NAME = "_response";
	
	public ResponseTag(RequestContext context)
	{
		this.context = context;
		// The provider config is captured once here; if it is null, every read returns null and
		// every write does nothing.
		providerConfig = ProviderRegistry.getCurrent();
		itemName = TAG_NAME;
	}

	/// <summary>
	/// Overriden.
	/// </summary>
	public AttributeItem createItem(String name, boolean inherit) 
	{
		// The new item shares this context and records the requested name; inherit plays no part.
		ResponseTag sri = new ResponseTag(this.context); 
		sri.resourceName = name;
		return sri;
	}

	/// <summary>
	/// Overriden. Returns the value of a response property.
	/// </summary>
	/// <param name="name">The name of the property to return.</param>
	@Override
	public String getAttribute(String name, boolean inherit) 
	{
		String result = null;
		// The namespace prefix is separated from the property name.
    	String prefix = "";
        // Only the text after the first colon is matched, so "x:redirect" reads redirect.
        int ix = name.indexOf(':');
        if (ix != -1)
        {
        	prefix = name.substring(0, ix).toLowerCase();
            name = name.substring(ix + 1);
        }
        
		if (name.equals("redirect"))
		{
			if (providerConfig != null)
			{
				result = providerConfig.getConnection().getRedirect();
			}
		}
		else if (name.equals("buffer"))
		{
			if (providerConfig != null)
			{
				// The buffer size is returned as text by string concatenation.
				result = "" + providerConfig.getConnection().getBufferSize();
			}
		}
	    return result;
	}

	@Override
	public Vector getAttributeNames(String name, boolean inherit) 
	{
		if (name == null)
		{
			name = "*";
		}
		Vector list = new Vector();
		// The result is the same four names whatever name is passed.
		String[] fields = new String[] {"writefile", "header", "redirect", "statuscode"}; 
		for (int ix=0; ix<fields.length; ix++)
		{
			list.add(fields[ix]);
		}
		return list;
	}

	/// <summary>
	/// Overriden.
	/// </summary>
	@Override
	public void setAttribute(String name, String value) throws OperationException 
	{
		String prefix = "";
		int ix = name.indexOf(':');
		if (ix != -1)
		{
			prefix = name.substring(0, ix).toLowerCase();
			name = name.substring(ix + 1);
		}
		
		// A header-prefixed name is still tested below, so "header:redirect" sets a header and
		// also redirects.
		if (prefix.equals("header"))
		{
			if (providerConfig != null) { providerConfig.getConnection().setHeader(name, value); }
		}

		if (name.equals("statuscode"))
		{
			if (providerConfig != null) 
			{
				// The value is parsed as a long and narrowed to int: "404" gives 404, and
				// non-numeric text throws NumberFormatException.
				int sc = (int) Long.parseLong(value); 
				providerConfig.getConnection().setStatusCode(sc); 
			}
		}
		else if (name.equals("statusdescription"))
		{
			if (providerConfig != null) { providerConfig.getConnection().setStatusDescription(value); }
		}
		else if (name.equals("redirect"))
		{
			if (providerConfig != null) 
			{
				// An IOException becomes an OperationException coded _response.redirect.
				try
				{
					providerConfig.getConnection().redirect(value);
				}
				catch (IOException ioe)
				{
					throw new OperationException("_response.redirect", "Could not redirect." +CodedException.getMessageOf(ioe));
				}
			}
		}
		else if (name.equals("writefile"))
		{
			if (providerConfig != null) 
			{
				// The path is resolved against the request context before the file is written.
				String filePathName = TagUtil.resolvePath(context, value);
				try
				{
					providerConfig.getConnection().writeFile(filePathName);
				}
				catch (IOException ioe)
				{
					throw new OperationException("_response.writefile", "Could not write the file to response." +CodedException.getMessageOf(ioe));
				}
			}
		}
		else if (name.equals("buffer"))
		{
			if (providerConfig != null) 
			{
				// Only "true", in any case, turns buffering on; any other value, including null,
				// turns it off.
				providerConfig.getConnection().setBuffer(Boolean.parseBoolean(value)); 
			}
		}
	}
}
