package LorveTia;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Saves a feed as an RSS file: the first item of the list is the channel's header, the others
 * its items, each attribute an element. A character that XML names cannot hold is written as
 * _xHHHH_, as ChunkedOutput reads it back.
 */
class RssCache {
	static void save(RequestContext context, Vector list, String path) throws OperationException {
		StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\">\n<channel>\n");
		for (int i = 0; i < list.size(); i++) {
			// The first entry is not wrapped in an item, so its attributes become elements of the
			// channel itself.
			if (i > 0) sb.append("<item>\n");
			AttributeItem item = (AttributeItem) list.get(i);
			Vector names = item.getAttributeNames("*", false);
			for (int n = 0; n < names.size(); n++) {
				String name = encodeName((String) names.get(n));
				sb.append("<" + name + ">" + StringUtils.escapeXml(item.getAttribute((String) names.get(n), false)) + "</" + name + ">\n");
			}
			if (i > 0) sb.append("</item>\n");
		}
		sb.append("</channel>\n</rss>\n");
		// The file is replaced whole on each save.
		try (OutputStream out = new FileOutputStream(path)) {
			out.write(StringUtils.toBytes(sb.toString()));
		} catch (IOException ex) {
			throw new OperationException("rsb:cache", "The cache file " + path + " could not be written: " + ex.getMessage());
		}
	}

	private static String encodeName(String name) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			// Digits, '-' and '.' are allowed only after the first character, so "2x" becomes
			// "_x0032_x" and a space anywhere becomes "_x0020_".
			boolean ok = Character.isLetter(c) || c == '_' || c == ':' || i > 0 && (Character.isDigit(c) || c == '-' || c == '.');
			sb.append(ok ? "" + c : String.format("_x%04X_", (int) c));
		}
		return sb.toString();
	}
}
