package LorveTia;

import java.util.List;

/**
 * What a search provider reads a statement's filters from: the statement, whose WHERE holds the
 * condition, and the values bound to its parameters.
 */
public class SearchRequest {
	public SqlStatement query;
	public List<Argument> arguments;
	/**
	 * The element type is left open, so readers must check each value's type themselves.
	 */
	public List<?> parameters;
}
