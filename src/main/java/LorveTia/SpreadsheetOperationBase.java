package LorveTia;

import java.util.Hashtable;

/**
 * Base of the Google Spreadsheets operations (Google Data, Atom XML): the spreadsheets feed, and
 * the lookup of a spreadsheet and its worksheet by their titles.
 */
public abstract class SpreadsheetOperationBase extends BaseOperation {
	protected static String spreadsheetServiceName = "wise";
	protected static String spreadsheetsFeedUrl = "https://spreadsheets.google.com/feeds/spreadsheets/private/full";
	protected static String worksheetsFeedUrl = "https://spreadsheets.google.com/feeds/worksheets/";
	protected static String worksheetsFeedRel = "http://schemas.google.com/spreadsheets/2006#worksheetsfeed";

	/**
	 * The worksheets feed of the spreadsheet that the feedlink input is, else of the one whose key
	 * ends the id input, else of the one whose title is the name input; or with worksheet the id of
	 * its worksheet whose title is the worksheet input, such as
	 * https://spreadsheets.google.com/feeds/worksheets/key/od6; "" when there is none.
	 */
	protected String findSpreadsheetLink(ExecutionContext ctx, String auth, boolean worksheet) throws OperationException {
		String link = ctx.getInput("feedlink"), id = ctx.getInput("id");
		// The key is whatever follows the last '/': an id of ".../full/abc" gives
		// ".../worksheets/abc/private/full". An id with no '/' is used whole.
		if (StringUtils.isEmpty(link)) link = !StringUtils.isEmpty(id) ? worksheetsFeedUrl + id.substring(id.lastIndexOf('/') + 1) + "/private/full"
				: findEntry(ctx, auth, spreadsheetsFeedUrl, ctx.getInput("name"), worksheetsFeedRel);
		// If no spreadsheet was found, the worksheet lookup is skipped and "" is returned.
		return !worksheet || StringUtils.isEmpty(link) ? link : findEntry(ctx, auth, link, ctx.getInput("worksheet"), null);
	}

	/**
	 * Of the feed's first entry with the title, its link of the rel, or its id for no rel.
	 */
	private String findEntry(ExecutionContext ctx, String auth, String url, String title, String rel) throws OperationException {
		String feed = "";
		try {
			feed = sendRequest(httpGet, null, auth, url, new Hashtable(), gdataVersion);
		} catch (OperationException ex) {
			// If handleError returns, feed stays "", so no entry matches and "" is the result.
			handleError(ex);
		}
		XmlReader xml = new XmlReader(ctx, feed);
		// The entry index starts at 1, as XPath positions do.
		for (int i = 1; i <= xml.countNodes("/feed/entry"); i++) {
			String entry = "/feed/entry[" + i + "]";
			// A null title counts as "", so it matches entries whose title is empty.
			if (!xml.getString(entry + "/title", "").equals(StringUtils.valueOrDefault(title, ""))) continue;
			String found = rel == null ? xml.getString(entry + "/id", "") : DocsFeed.linkHref(xml, entry, rel);
			// An entry that has the title but lacks the link lets the search go on to later
			// entries.
			if (found != null) return found;
		}
		return "";
	}
}
