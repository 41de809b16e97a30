package LorveTia;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

/// <pre>
/// Used to cache dynamic scripts. Can also be used to restore the response from a previous call.
/// </pre>
public class CacheTag implements TagHandler 
{
	private static final int FORMAT_RSS = 0;
	private static final int FORMAT_SQLITE = 1;

	private CacheWriter writer = null;
	private String priority = "default"; // priority can be low, belownormal, normal, abovenormal, high or notremoveable.
	long duration = -1; // cache duration in minutes.
	private ExpressionValue fileExpr = null; // the path and name of the file to cache to.
	private ExpressionValue dependencyExpr = null; 
	private ExpressionValue keyExpr = null; // the key to use as a unique identifier for the cache entry.
	private ExpressionValue updateExpr = null; // specifies that the calling script wishes to update the cache.
	private String cachePath = null; // the cache file.
	private String tableName = null;
	private String cacheKey = null;
	
	/// <value>
	/// When passThrough is false, the cached output is written directly to the output stream.
	/// </value>
	public boolean passThrough = true;
	private TagNode tag;
	private boolean cached = false;
	private int format = FORMAT_RSS;

	
	/// <summary>
	/// Class constructor.
	/// </summary>
	public CacheTag(TagNode tag) throws TagException
	{
		this.tag = tag;
		java.util.Objects.requireNonNull(this.tag.getParent()); /// this class should be called within script.
		if (!this.tag.getParent().getLocalName().equals("script"))
		{
			throw new TagException("rsb:cache", "Only results of a script can be cached, rsb:cache cannot be a child of " + this.tag.getParent().getFullName() + ".", this.tag);
		}

		// Every attribute is checked here, and an unknown name aborts construction.
		String name = null;
		String value = null;
		String lcValue = null;
		for (Enumeration en=this.tag.attributes.elements();en.hasMoreElements();)
		{
			Property ai = (Property)en.nextElement();
			name = ai.getName();
			value = ai.getValue();
			if (name.equals("duration"))
			{
				try
				{
					// -1 stays the marker for no duration, so an explicit -1 is treated as unset.
					duration = Integer.parseInt(value);
				}
				catch (Exception exc)
				{
					throw new TagException("rsb:cache", "Duration is specifed as number of minutes a feed may be cached before it is refreshed, '" + value + "' does not represent minutes.", tag);
				}
			}
			else if(name.equals("file"))
			{
				fileExpr = new ExpressionValue(value, tag);
			}
			else if (name.equals("key"))
			{
				keyExpr = new ExpressionValue(value, tag);
			}
			else if (name.equals("update"))
			{
				updateExpr = new ExpressionValue(value, tag);
			}
			else if(name.equals("priority"))
			{
				lcValue = value.toLowerCase();
				if (lcValue.equals("low") || 
					lcValue.equals("belownormal") || 
					lcValue.equals("normal") || 
					lcValue.equals("abovenormal") || 
					lcValue.equals("high") || 
					lcValue.equals("notremoveable"))
				{
					priority = lcValue;
				}
				else
				{
					throw new TagException("rsb:cache", "Cache priority must be one of the following: Low, BelowNormal, Normal, AboveNormal, High, NotRemovable.", tag);
				}
				// This is reached for every valid priority, so the attribute is always rejected.
				// The check above only picks the message.
				throw new TagException("rsb:cache", "The Java version of the RSSBus engine does not support cache priority.", tag);
			}
			else if (name.equals("dependency"))
			{
				dependencyExpr = new ExpressionValue(value, this.tag);
			}
			else if (name.equals("format")) 
			{
				lcValue = value.toLowerCase();
				if (lcValue.equals("rss"))
				{
					format = FORMAT_RSS;
				}
				else if (lcValue.equals("sqlite"))
				{
					format = FORMAT_SQLITE;
					throw new TagException("rsb:cache", "Java version doesn't support Sqlite cache format.", tag);
				}
				else
				{
					throw new TagException("rsb:cache", "Format must be one of the following: Rss, Sqlite.", tag);
				}
			}
			else if (name.equals("table")) 
			{
				tableName = value;
			}			
			else
			{
				throw new TagException("rsb:cache", "Unknown attribute " + name + ".", tag);
			}
		}
		
		// A file cache needs an expiry rule: a duration or a dependency list. Keyed caches are
		// exempt.
		if (duration == -1 && dependencyExpr == null && fileExpr != null)
		{
			throw new TagException("rsb:cache", "The 'duration' (in minutes) or dependency must be specified to use the file cache.", tag);
		}
		// Together with the early return in begin, this ensures fileExpr is set whenever begin
		// reaches the file branch.
		if (fileExpr == null && keyExpr == null)
		{
			throw new TagException("rsb:cache", "Either a file or a key must be specified to cache contents.", tag);
		}
	}
	
	/// <summary>
	/// Write the cache information if applicable.
	/// </summary>
	/// <param name="context">Context for the current request.</param>
	/// <param name="list">Information to write to the cached output.</param>
	public void appendCached(RequestContext context, Vector list)
	{	
		// && binds tighter than ||. So this skips when output was already restored, or when
		// neither a path nor a key was set. Only a file path is saved below, and failures are
		// swallowed.
		if (cached || cachePath == null && cacheKey == null) return;
		
		try
		{
			if (cachePath != null)
			{
				if (format == FORMAT_SQLITE)
				{
					SqliteCache.save(context, list, cachePath, tableName);
				}
				else
				{
					RssCache.save(context, list, cachePath);
				}
			}
		}
		catch (Exception exc)
		{
			// No handling.
		}
	}
	
	/// <summary>
	/// If cached data exists, it is written to the response. Otherwise, sets a CacheWriter which will record the output.
	/// </summary>
	private void restoreCached(RequestContext context) throws OperationException
	{
		Object cd = null;
		        
        if (cd != null)
        {
	        // Restore from cache.
	        if (passThrough)
	        {
		        try
		        {
			        Vector entries = (Vector) cd;
			        if (entries.size() > 0)
			        {
				        AttributeItem eiSummary = (AttributeItem) entries.elementAt(0);
				        context.getHeader().copyFrom(eiSummary, false);
				        for (int ix=1;ix<entries.size();ix++)
				        {
					        context.getItem().setName("*");
					        context.getItem().copyFrom((AttributeItem)entries.elementAt(ix), false);
					        context.addItem(context.getItem());
				        }
				        cached = true;
			        }
		        }
		        catch (Exception exc)
		        {
		        }
	        }
			else
			{
				try
				{
					byte[] bytes = (byte[]) cd;
					context.getOutputStream().write(bytes);
					cached = true;
				}
				catch (Exception exc)
				{
				}
			}
        }
	    else if (!passThrough)
	    {
		    // The writer records output under cacheKey. duration is passed as minutes and stays -1
		    // when no duration was given.
		    try
		    {
		    	// Stays null when no dependency attribute was given.
		    	String dependsOn = null;
		    	if(dependencyExpr != null)
		    	{
		    		dependsOn = dependencyExpr.evaluate(context);
		    	}

			    CacheOptions options = new CacheOptions(cacheKey, (int) duration, priority, dependsOn);
			    writer = new CacheWriter(context.getOutputStream(), options, context);
			    context.setOutput(writer);
		    }
		    catch (Exception exc)
		    {
		    	context.logger.error("Could not open the cache file " + cachePath + ".", exc);
		    }
	    }
	}
	
	/// <summary>
	/// Restores the cached output when it is still valid, otherwise starts recording it.
	/// </summary>
	/// <param name="context">The context.</param>
	public void begin(RequestContext context) throws OperationException 
	{
	    // For .rst and .aspx scripts with an output stream, cached bytes go straight to the
	    // stream, and new output is recorded through a CacheWriter.
	    if (tag.script.path != null && (tag.script.path.endsWith(".rst") || tag.script.path.endsWith(".aspx")) && context.getOutputStream() != null)
	    {
	    	passThrough = false; // The cached output is written directly to the output stream.
	    }
	    
	    if (this.keyExpr != null)
	    {
	    	// A key takes precedence over a file.
	    	cacheKey = TagUtil.getCacheKeyPrefix() + "_" + keyExpr.evaluate(context);
	    	// Returning here means the update and file attributes are ignored for keyed caches.
	    	restoreCached(context);
	    	return;
	    }
	    
	    // Check whether to update the cache whatever the age.
	    boolean forceUpdate = false;
	    if (updateExpr != null)
	    {
	    	String uv = updateExpr.evaluate(context);
	    	// Only the text true, in any case, forces a refresh.
	    	if (uv.equalsIgnoreCase("true"))
	    	{
	    		forceUpdate = true;
	    	}
	    }
	    
	    // fileExpr is non-null here: the constructor requires a file or a key, and keyed caches
	    // returned above.
	    String fileName = fileExpr.evaluate(context);
	    cachePath = TagUtil.resolvePath(context, fileName);
	    FileService files = (FileService) context.getService("file.service");
        long fileTouched = 0;
        long fileExpires;
        boolean cacheExists = false;
        
        long dependencyModified;
        if (!forceUpdate)
        {
	        try
	        {
		        // Determine the last cached time by the last touch made to the file.
		        fileTouched = files.lastModified(cachePath);
		        // Reached only when the cache file's time could be read. Any error leaves cacheExists
		        // false, and the output is regenerated.
		        cacheExists = true;
	        }
	        catch (Exception exc)
	        {	        	
	        }
        }

        // With a dependency, the cache is stale once any dependency changed at or after the cache
        // file's time. Otherwise it expires duration minutes after that time. For example,
        // duration 10 and touch time T give T + 600000 ms, compared with now.
        if (cacheExists && dependencyExpr != null)
        {
            String dependsOn = dependencyExpr.evaluate(context);        
            if (dependsOn.equals("")) 
            {
            	throw new OperationException("rsb:cache", "The dependency list should not be empty.");
            }
            dependencyModified = dependencyLastModified(dependsOn, files);
            fileExpires = fileTouched;
        }
        else
        {
        	dependencyModified = System.currentTimeMillis();
        	fileExpires = fileTouched + duration * 60L * 1000L;
        }
        File srcFile = new File(tag.script.path);
        // Changing the script file itself also invalidates the cache, since its time is compared
        // with the cache file's.
        if (!cacheExists || dependencyModified >= fileExpires || srcFile.lastModified() >= fileTouched)
        {
	        // No cached object.
        	if (!passThrough)
	        {
		        try
		        {
		        	CacheOptions options = new CacheOptions(cachePath, context);
		        	writer = new CacheWriter(context.getOutputStream(), options, context);
		            context.setOutput(writer);		  
		        }
		        catch (Exception exc)
		        {
		        	context.logger.error("Could not open the cache file " + cachePath + ".", exc);
		        }
	        }
        }
        else if (touchCache(context, fileName, fileTouched))
        {
	        // Restore from cache.
	        if (passThrough)
	        {
	        	if (format == FORMAT_SQLITE)
	        	{
	        		loadFromSqlite(context);		
	        	}
	        	else
	        	{
	        		streamToResponse(context, files);
	        	}
	        }
	        else
	        {
	        	copyFile(context,files);
	        } 
        }
        else
        {
        	cached = true;
        }
	}
	     	
	/// <summary>
	/// Returns the latest modification time of the file or, when checkDirs is set, of the files directly in the directory.
	/// </summary>
	private long lastModifiedOf(String fileName, DirectoryService files, long lastModified, boolean checkDirs) throws IOException, OperationException
	{
		// Starting from lastModified means the result never drops below the caller's running
		// maximum.
		long result = lastModified;
		FileEntry entry;
		String fileType = files.getEntryType(fileName, "");
		if (fileType.equals("file"))
		{
			long fLastModified = files.lastModified(fileName);
			if (fLastModified > result)
			{
				result = fLastModified;
			}
		}
		else if (fileType.equals("dir") && checkDirs)
		{
			// scan through all the files contained directly in this directory (not recursive).
	 		FileEntry[] entries = files.listEntries(fileName, "*", "");
	 		if (entries != null)
	 		{
				for (int ix=0; ix<entries.length; ix++)
				{
					entry = entries[ix];
					// With checkDirs false the recursion stops after one level, and subdirectories
					// found there are skipped.
					long entryModified = lastModifiedOf(entry.path, files, result, false);
					if (entryModified > result)
					{
						result = entryModified;
					}
				}
	 		}
		}
		return result;
	}
	
	/**
	 * Returns the newest modification time among the comma-separated dependencies, or 0 if none
	 * are listed. Any failed lookup aborts with an error naming that dependency.
	 */
	private long dependencyLastModified(String dependencies, FileService files) throws OperationException
	{
		long result = 0;
		String dependency;
        
        Vector depends = TagUtil.split(dependencies, ",");
        for (int ix=0; ix<depends.size(); ix++)
        {
        	dependency = (String)depends.elementAt(ix);
        	try 
        	{
        		long modified = 0L;
        		// A directory service can also check directories.
        		if (files instanceof DirectoryService)
        		{
        			modified = lastModifiedOf(dependency, (DirectoryService) files, result, true);
        		}
        		else
        		{
        			modified = files.lastModified(dependency);
        		}
        		if (modified > result)
        		{
        			result = modified;
        		}
        	} 
        	catch (Exception exc) 
        	{
        		throw new OperationException("rsb:cache", "Could not check the last modified time for the dependency: " + dependency + ". The error was " + CodedException.getMessageOf(exc));
        	}
        }
        return result;
	}
	
	private void loadFromSqlite(RequestContext context)
	{
		try
		{
			SqliteCache.load(context, cachePath, tableName);
			cached = true;
		}
		catch (Exception exc)
		{
		}
	}

	private void copyFile(RequestContext context, FileService files) 
	{
		InputStream is = null;

		try 
		{
			byte[] buffer = new byte[2048];
			is = files.openStream(cachePath, "r", false);
			int count = 0;
			while ((count = is.read(buffer)) != -1) 
			{
				context.getOutputStream().write(buffer, 0, count);
			}
			// Set only after the whole file was copied. A failure midway leaves the bytes already
			// written, with cached still false.
			cached = true;
		} 
		catch (Exception exc) 
		{
		} 
		finally 
		{
			if (is != null) 
			{
				try 
				{
					is.close();
				} 
				catch (Exception e) 
				{
				}
			}
		}		
	}
	
	private void streamToResponse(RequestContext context, FileService files)
	{
		InputStream is = null;
		ChunkedOutput chunker = new ChunkedOutput(context);

		try 
		{
			is = files.openStream(cachePath, "r", false);
			// The file is decoded whole: a character's bytes may fall in two reads.
			chunker.write(BaseOperation.readAll(is));
			// As in copyFile, cached is set only after the full stream was read.
			cached = true;
		} 
		catch (Exception exc) 
		{
		} 
		finally 
		{
			if (is != null) 
			{
				try 
				{
					is.close();
				} 
				catch (Exception e) 
				{
				}
			}
		}
	}

	/**
	 * Always returns true. The file is touched only when a provider is registered.
	 */
	private boolean touchCache(RequestContext context, String fileName, long fileTouched)
	{
		boolean result = true;
		if (ProviderRegistry.getCurrent() != null)
		{
			TagUtil.touchFile(context, fileName);
		}
		return result;
	}
	
	/// <summary>
	/// True if the contents is already found in the cache.
	/// </summary>
	public boolean isCached()
	{
		return cached;
	}
	
	/// <summary>
	/// The cache is closed.
	/// </summary>
	/// <param name="cause">Exceptions, etc. Can be null.</param>
	public void closeCache(RequestContext context, Exception cause)
	{
		try
		{
			// Output is committed only when the script ended without an error, so a failed run
			// does not commit its output.
			if (writer != null && cause == null)
			{
				writer.commit();
			}
		}
		catch(Exception exc)
		{
			context.logger.error("Could not write to the cache.", exc);
		}		
	}
}
