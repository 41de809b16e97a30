package LorveTia;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the providers that turn a statement's WHERE into the filters a service takes: each
 * advanced search id, such as CalendarEventsTimemin, names a table and the input it fills. The
 * base offers none.
 */
public class SearchProviderBase {
	/**
	 * Returns a new empty list on every call, so a caller may add to it without touching shared
	 * state.
	 */
	public List<String> getSupportedAdvancedSearches() {
		return new ArrayList<String>();
	}

	/**
	 * No advanced search is supported here, so every id yields an empty query string.
	 */
	public String getAdvancedSearchQuery(String advancedSearchId, SearchRequest searchRequest) throws OperationException {
		return "";
	}
}
