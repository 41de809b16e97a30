/*
 * Exposes the settings of the current provider configuration as an attribute item named _session.
 * The configuration is captured from ProviderRegistry when the object is built. Names are
 * lowercased on get and set, and listing filters setting names by both the requested pattern and
 * this item's namePattern. Without a configuration or settings, get and set throw
 * OperationException, while listing returns an empty list.
 */
package LorveTia;

import java.util.Vector;

class SessionAttributes extends ReadOnlyItem {
	public static final String SESSION_NAME = "_session";
	public SessionAttributes()
	{
		providerConfig = ProviderRegistry.getCurrent();
	itemName = SESSION_NAME;
	}
		/**
		 * Filter applied to every listing on top of the caller's pattern; createAttributes sets it
		 * to the given name.
		 */
		public String namePattern = "*";
	private ProviderConfig providerConfig = null;
	/**
	 * Returns a fresh item bound to the configuration current at this call; inherit is ignored.
	 */
	public AttributeItem createAttributes(String name, boolean inherit)
	{
		SessionAttributes si = new SessionAttributes();
		si.namePattern = name;
		return si;
	}
	@Override
	public String getAttribute(String name, boolean inherit) throws OperationException
	{
		if (providerConfig != null && providerConfig.getSettings() != null)
			return providerConfig.getSettings().get(name.toLowerCase());
		throw new OperationException("rsb:session", "An http session is not associated with the current request.");
	}
	@Override
	public Vector getAttributeNames(String pattern, boolean inherit)
	{
		// A null pattern is replaced by *.
		if (pattern == null)
			pattern = "*";
		Vector keys = new Vector();
		if (providerConfig != null && providerConfig.getSettings() != null)
		{
			String [] names = providerConfig.getSettings().getNames();
			for (int i=0; i< names.length;i++)
				if (FileUtil.matchesWildcard(names[i], pattern) && FileUtil.matchesWildcard(names[i], namePattern))
					keys.add(names[i]);
		}
		return keys;
	}
	@Override
	public void setAttribute(String name, String value) throws OperationException
	{ 
		if (providerConfig != null && providerConfig.getSettings() != null)
			providerConfig.getSettings().set(name.toLowerCase(), value);
		else
			throw new OperationException("rsb:session", "An http session is not associated with the current request.");
	}
}
