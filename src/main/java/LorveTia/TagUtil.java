package LorveTia;

import java.io.File;
import java.util.Vector;

/**
 * Helpers of the script tags: file paths, lists, cache keys, post data and urls.
 */
class TagUtil {
	/**
	 * Cache keys begin with the name of the provider.
	 */
	static String getCacheKeyPrefix() {
		ProviderConfig provider = ProviderRegistry.getCurrent();
		// Without a current provider the prefix is empty.
		return provider == null ? "" : provider.getProviderName();
	}

	/**
	 * A relative path is taken from the folder of the request's script.
	 */
	static String resolvePath(RequestContext context, String path) {
		File file = new File(path);
		// With no folder, a relative path stays relative to the working directory.
		return file.isAbsolute() || context.folder == null ? file.getPath() : new File(context.folder, path).getPath();
	}

	static Vector split(String text, String separator) {
		Vector parts = new Vector();
		// The separator is quoted, so characters such as | or . are taken literally; empty and
		// blank parts are dropped.
		String[] s = text.split(java.util.regex.Pattern.quote(separator));
		for (int i = 0; i < s.length; i++) {
			if (s[i].trim().length() > 0) parts.add(s[i].trim());
		}
		return parts;
	}

	/**
	 * Sets the file's time to now.
	 */
	static void touchFile(RequestContext context, String fileName) {
		// The result of setLastModified is not checked, so a missing file stays missing and raises
		// no error.
		new File(resolvePath(context, fileName)).setLastModified(System.currentTimeMillis());
	}

	/**
	 * The item's attributes as a form: name=value pairs, URL-encoded, joined by &amp;.
	 */
	static String toPostData(AttributeItem item) {
		StringBuffer sb = new StringBuffer();
		Vector names = item.getAttributeNames("*", false);
		for (int i = 0; i < names.size(); i++) {
			String name = (String) names.get(i);
			// Names and values are both encoded, with %20 for a space.
			sb.append(i > 0 ? "&" : "").append(StringUtils.urlEncode(name)).append("=").append(StringUtils.urlEncode(item.getAttribute(name)));
		}
		return sb.toString();
	}

	/**
	 * A url as requests are kept by: in lower case, without a closing slash.
	 */
	static String normalizeUrl(String url) {
		String u = url.trim().toLowerCase();
		// Only one closing slash is removed.
		return u.endsWith("/") ? u.substring(0, u.length() - 1) : u;
	}
}
