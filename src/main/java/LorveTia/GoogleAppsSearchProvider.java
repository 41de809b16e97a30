/*
 * Turns the where clause of a search request into query strings for calendar, contacts, documents
 * and Drive searches, with the branch chosen by an advanced-search id. getAdvancedSearchQuery
 * calls buildFilterQuery, which picks a branch by id and walks the condition tree with
 * appendFieldClauses or appendDriveClauses. When that yields an empty string, the base class's
 * query is used instead. Leaf values go through resolveValue or resolveFormattedValue, which swap
 * named parameters for their argument values, and containsIgnoreCase gates every column and
 * operator check. Drive clauses are rewritten into Drive's own query syntax, and unsupported Drive
 * combinations raise OperationException.
 */
package LorveTia;

import java.util.ArrayList;
import java.util.List;

public class GoogleAppsSearchProvider extends SearchProviderBase
{
	/**
	 * Relative-date keyword names; the constructor appends them to this static list.
	 */
	private static List<String> relativeDateOptions = new ArrayList<>();

	/**
	 * Advanced-search ids; buildFilterQuery compares each of them to the requested id
	 * case-insensitively.
	 */
	private static String calendarEventsTimeMax = "CalendarEventsTimemax";
	private static String calendarEventsTimeMin = "CalendarEventsTimemin";
	private static String calendarEventsUpdatedMin = "CalendarEventsUpdatedmin";
	private static String calendarEventsQuery = "CalendarEventsQuery";

	private static String contactsQuery = "ContactsQuery";
	private static String contactsStartModifiedDate = "ContactsStartModifiedDate";
	private static String contactsEndModifiedDate = "ContactsEndModifiedDate";
	private static String contactGroupsStartModifiedDate = "ContactGroupsStartModifiedDate";
	private static String contactGroupsEndModifiedDate = "ContactGroupsEndModifiedDate";

	private static String documentsStartModifiedDate = "DocumentsStartModifiedDate";
	private static String documentsEndModifiedDate = "DocumentsEndModifiedDate";

	/**
	 * Handled by buildFilterQuery through appendDriveClauses.
	 */
	private static String gDriveQuery = "GDriveQuery";
	

	/**
	 * Fills the relative-date list on construction.
	 */
	public GoogleAppsSearchProvider()
	{
		relativeDateOptions.add("TODAY");
		relativeDateOptions.add("YESTERDAY");
		relativeDateOptions.add("LAST_7_DAYS");
		relativeDateOptions.add("THIS_WEEK_SUN_TODAY");
		relativeDateOptions.add("THIS_WEEK_MON_TODAY");
		relativeDateOptions.add("LAST_WEEK");
		relativeDateOptions.add("LAST_14_DAYS");
		relativeDateOptions.add("LAST_30_DAYS");
		relativeDateOptions.add("LAST_BUSINESS_WEEK");
		relativeDateOptions.add("LAST_WEEK_SUN_SAT");
		relativeDateOptions.add("THIS_MONTH");
	}

	/**
	 * Appends eleven ids to the list the base class returns and hands back that same list, so the
	 * base entries come first.
	 */
	@Override
	public List<String> getSupportedAdvancedSearches()
	{
		List<String> supportedAdvancedSearches = super.getSupportedAdvancedSearches();
		supportedAdvancedSearches.add(calendarEventsTimeMax);
		supportedAdvancedSearches.add(calendarEventsTimeMin);
		supportedAdvancedSearches.add(calendarEventsUpdatedMin);
		supportedAdvancedSearches.add(calendarEventsQuery);
		supportedAdvancedSearches.add(contactsQuery);
		supportedAdvancedSearches.add(contactGroupsStartModifiedDate);
		supportedAdvancedSearches.add(contactGroupsEndModifiedDate);
		supportedAdvancedSearches.add(contactsStartModifiedDate);
		supportedAdvancedSearches.add(contactsEndModifiedDate);
		supportedAdvancedSearches.add(documentsStartModifiedDate);
		supportedAdvancedSearches.add(documentsEndModifiedDate);
		return supportedAdvancedSearches;
	}

	@Override
	public String getAdvancedSearchQuery(String advancedSearchId, SearchRequest searchRequest) throws OperationException
	{
		// An empty result means no branch matched the id or no clause matched, and the base
		// class's query is used instead.
		String filterQuery = buildFilterQuery(advancedSearchId, searchRequest);
		if (filterQuery == null || filterQuery.length() <= 0)
			filterQuery = super.getAdvancedSearchQuery(advancedSearchId, searchRequest);
		return filterQuery;
	}

	private String buildFilterQuery(String advancedSearchId, SearchRequest searchRequest) throws OperationException
	{
		// Read here but not used by any branch below.
		List<?> queryArguments = searchRequest.parameters;

		// CalendarEventsTimeMax
		if (advancedSearchId.equalsIgnoreCase(calendarEventsTimeMax))
		{
			StringBuilder calendarEventsTimeMaxStr = new StringBuilder();

			if (searchRequest.query != null && searchRequest.query.getWhereClause() != null && searchRequest.query.getWhereClause().condition != null)
			{
				String supportedColumns[] =
				{
					"StartDateTime",
					"EndDateTime"
				};
				String supportedOperators[] =
				{
					"<",
					"<=",
					"="
				};
				// A null join means only the last matching clause is kept; for StartDateTime < A
				// AND EndDateTime <= B the result is just B's value.
				appendFieldClauses(searchRequest.query.getWhereClause().condition, calendarEventsTimeMaxStr, searchRequest.arguments, supportedColumns, supportedOperators, null);
			}

			return calendarEventsTimeMaxStr.toString();
		}

		// CalendarEventsTimeMin
		else if (advancedSearchId.equalsIgnoreCase(calendarEventsTimeMin))
		{
			StringBuilder calendarEventsTimeMinStr = new StringBuilder();

			if (searchRequest.query != null && searchRequest.query.getWhereClause() != null && searchRequest.query.getWhereClause().condition != null)
			{
				String supportedColumns[] =
				{
					"StartDateTime",
					"EndDateTime"
				};
				String supportedOperators[] =
				{
					">",
					">=",
					"="
				};
				appendFieldClauses(searchRequest.query.getWhereClause().condition, calendarEventsTimeMinStr, searchRequest.arguments, supportedColumns, supportedOperators, null);
			}

			return calendarEventsTimeMinStr.toString();
		}

		// CalendarEventsUpdatedMin
		else if (advancedSearchId.equalsIgnoreCase(calendarEventsUpdatedMin))
		{
			StringBuilder calendarEventsUpdatedMinStr = new StringBuilder();

			if (searchRequest.query != null && searchRequest.query.getWhereClause() != null && searchRequest.query.getWhereClause().condition != null)
			{
				String supportedColumns[] =
				{
					"Updated"
				};
				String supportedOperators[] =
				{
					">",
					">=",
					"="
				};
				appendFieldClauses(searchRequest.query.getWhereClause().condition, calendarEventsUpdatedMinStr, searchRequest.arguments, supportedColumns, supportedOperators, null);
			}

			return calendarEventsUpdatedMinStr.toString();
		}

		// CalendarEventsQuery
		else if (advancedSearchId.equalsIgnoreCase(calendarEventsQuery))
		{
			StringBuilder calendarEventsQueryStr = new StringBuilder();

			if (searchRequest.query != null && searchRequest.query.getWhereClause() != null && searchRequest.query.getWhereClause().condition != null)
			{
				String supportedColumns[] =
				{
					"Summary",
					"Description",
					"Location",
					"CreatorEmail",
					"CreatorDisplayName",
					"OrganizerEmail",
					"OrganizerDisplayName",
					"AttendeesEmails",
					"AttendeesDisplayNames"
				};
				String supportedOperators[] =
				{
					"=",
					"like"
				};
				// Joining with a space turns Summary LIKE '%team%' AND Location = 'HQ' into the
				// two values separated by one space, with the % signs removed from the LIKE value.
				appendFieldClauses(searchRequest.query.getWhereClause().condition, calendarEventsQueryStr, searchRequest.arguments, supportedColumns, supportedOperators, " ");
			}

			return calendarEventsQueryStr.toString();
		}

		// ContactsQuery
		else if (advancedSearchId.equalsIgnoreCase(contactsQuery))
		{
			StringBuilder contactsQueryStr = new StringBuilder();

			if (searchRequest.query != null && searchRequest.query.getWhereClause() != null && searchRequest.query.getWhereClause().condition != null)
			{
				String supportedColumns[] =
				{
					"Fullname",
					"Nickname",
					"Notes",
					"HomeEmailAddresses",
					"WorkEmailAddresses",
					"CustomEmailAddresses",
					"HomePhoneNumbers",
					"WorkPhoneNumbers",
					"MobilePhoneNumbers",
					"GoogleVoicePhoneNumbers",
					"HomeFaxes",
					"WorkFaxes",
					"Pagers",
					"CustomPhoneNumbers",
					"HomeAddresses",
					"WorkAddresses",
					"CustomAddresses",
					"BillingInfo",
					"RelationValues",
					"IMValues",
					"WebsiteValues"
				};
				String supportedOperators[] =
				{
					"=",
					"like"
				};
				appendFieldClauses(searchRequest.query.getWhereClause().condition, contactsQueryStr, searchRequest.arguments, supportedColumns, supportedOperators, " ");
			}

			return contactsQueryStr.toString();
		}

		// StartModifiedDate (contact groups, contacts and documents)
		else if (advancedSearchId.equalsIgnoreCase(contactGroupsStartModifiedDate) ||
				advancedSearchId.equalsIgnoreCase(contactsStartModifiedDate) ||
				advancedSearchId.equalsIgnoreCase(documentsStartModifiedDate))
		{
			StringBuilder startModifiedDateStr = new StringBuilder();

			if (searchRequest.query != null && searchRequest.query.getWhereClause() != null && searchRequest.query.getWhereClause().condition != null)
			{
				String supportedColumns[] =
				{
					"Updated"
				};
				String supportedOperators[] =
				{
					">",
					">=",
					"="
				};
				// Unlike the calendar bounds, these clauses are space-joined, so several matching
				// Updated conditions are all kept.
				appendFieldClauses(searchRequest.query.getWhereClause().condition, startModifiedDateStr, searchRequest.arguments, supportedColumns, supportedOperators, " ");
			}

			return startModifiedDateStr.toString();
		}

		// EndModifiedDate (contact groups, contacts and documents)
		else if (advancedSearchId.equalsIgnoreCase(contactGroupsEndModifiedDate) ||
				advancedSearchId.equalsIgnoreCase(contactsEndModifiedDate) ||
				advancedSearchId.equalsIgnoreCase(documentsEndModifiedDate))
		{
			StringBuilder endModifiedDateStr = new StringBuilder();

			if (searchRequest.query != null && searchRequest.query.getWhereClause() != null && searchRequest.query.getWhereClause().condition != null)
			{
				String supportedColumns[] =
				{
					"Updated"
				};
				String supportedOperators[] =
				{
					"<",
					"<=",
					"="
				};
				appendFieldClauses(searchRequest.query.getWhereClause().condition, endModifiedDateStr, searchRequest.arguments, supportedColumns, supportedOperators, " ");
			}

			return endModifiedDateStr.toString();
		}

		// GDriveQuery
		else if (advancedSearchId.equalsIgnoreCase(gDriveQuery))
		{
			StringBuilder gDriveQueryStr = new StringBuilder();

			if (searchRequest.query != null && searchRequest.query.getWhereClause() != null && searchRequest.query.getWhereClause().condition != null)
			{		
				// Drive clauses are translated column by column rather than copied as raw values.
				appendDriveClauses(searchRequest.query.getWhereClause().condition, gDriveQueryStr, searchRequest.arguments, true);
			}

			return gDriveQueryStr.toString();
		}

		// Unknown ids fall through to an empty string, which makes getAdvancedSearchQuery use the
		// base query.
		return "";
	}

	// With a null joinString only the last matching clause is kept.
	private static void appendFieldClauses(QueryNode node, StringBuilder queryExpr, List<Argument> arguments, String[] supportedColumns, String[] supportedOperators, String joinString) throws OperationException
	{
		// Visits the tree left to right and treats AND and OR nodes alike, so the order of the
		// output follows the textual order of the conditions.
		if (node instanceof CompoundNode)
		{
			CompoundNode compoundNode = (CompoundNode)node;
			appendFieldClauses(compoundNode.left, queryExpr, arguments, supportedColumns, supportedOperators, joinString);
			appendFieldClauses(compoundNode.right, queryExpr, arguments, supportedColumns, supportedOperators, joinString);
		}
		else
		{
			// Any node that is not a CompoundNode is cast to QueryItem; a leaf is kept only when
			// both its column and its operator are in the supplied lists, and all other leaves are
			// silently skipped.
			QueryItem queryItem = (QueryItem)node;
			if (containsIgnoreCase(supportedColumns, queryItem.column.name) &&
				containsIgnoreCase(supportedOperators, queryItem.operator))
			{
				String clause = resolveValue(queryItem, arguments, queryItem.operator);

				if (joinString == null)
					queryExpr.setLength(0);
				else if (queryExpr.length() > 0)
					queryExpr.append(joinString);
				
				queryExpr.append(clause);
			}
		}
	}

	/**
	 * Rejects any OR node outright, since the Drive query built here is a flat AND chain. Leaf
	 * columns are mapped to Drive field names: Title becomes title with contains or =, Description
	 * becomes fullText contains, and ParentIds becomes parents.
	 */
	private static void appendDriveClauses(QueryNode node, StringBuilder queryExpr, List<Argument> arguments, boolean handleOrOperator) throws OperationException
	{
		if (node instanceof CompoundNode)
		{
			CompoundNode compoundNode = (CompoundNode)node;
			if (compoundNode.operator.toString().equalsIgnoreCase("OR")) {
				throw ErrorMessages.createException("QueryItemException", "Google Drive does not support the OR operator.");
			}
			appendDriveClauses(compoundNode.left, queryExpr, arguments, false);
			queryExpr.append(" AND ");
			appendDriveClauses(compoundNode.right, queryExpr, arguments, false);
		}
		else
		{
			QueryItem queryItem = (QueryItem)node;
			String queryOperator = queryItem.operator.toString();
			String queryColumn = queryItem.column.name.toString();
			// Columns listed here raise an error, while columns in neither this list nor
			// supportedColumns add no text.
			String notSearchableColumns[] =
			{
				"Formats",
				"Extension",
				"CreatedDate",
				"Size",
				"Restricted",
				"Viewed",
				"ETag",
				"ParentIsRoot",
				"ChildIds",
				"ChildLinks"
			};
			String supportedColumns[] =
			{
				"Title",
				"Description",
				"MIMEType",
				"ModifiedDate",
				"Owners",
				"Folder",
				"Starred",
				"Hidden",
				"Trashed",
				"ParentIds"
			};

			String stringOperators[] =
			{
				"like", "=", "not like", "<>", "!="
			};
			String likeOperator[] =
			{
				"like"
			};
			String stringEqualityOperators[] =
			{
				"=", "!=", "<>"
			};
			String dateOperators[] =
			{
				"<=", "<", "=", ">", ">="
			};
			String trashedOperators[] =
			{
				"="
			};
			String starredOperators[] =
			{
				"="
			};
			String hiddenOperators[] =
			{
				"="
			};
			String parentIdsOperators[] =
			{
				"in", "not in"
			};
			String ownersOperators[] =
			{
				"in", "not in"
			};
			String inOperators3[] =
			{
				"in", "not in"
			};
			String parentOperator[] =
			{
				"in", "not in"
			};
			String folderOperators[] =
			{
				"=", "!=", "<>"
			};
			if (containsIgnoreCase(supportedColumns, queryColumn)) {
				if (queryExpr.length() > 0) {
					queryExpr.append(" AND ");
				}

				// Negated forms are written as a "not" prefix, so Title <> 'x' becomes: not title
				// = 'x'.
				if (queryColumn.equalsIgnoreCase("title") &&
						containsIgnoreCase(stringOperators, queryOperator)) {
					if (queryOperator.equalsIgnoreCase("LIKE")) {
						queryExpr.append("title contains ");
					} else if (queryOperator.equalsIgnoreCase("=")) {
						queryExpr.append("title = ");
					} else if (queryOperator.equalsIgnoreCase("NOT LIKE")) {
						queryExpr.append("not title contains ");
					} else if (queryOperator.equalsIgnoreCase("!=")) {
						queryExpr.append("not title = ");
					} else if (queryOperator.equalsIgnoreCase("<>")) {
						queryExpr.append("not title = ");
					}
					queryExpr.append(resolveFormattedValue(queryItem, arguments, queryOperator, true));
				} else if (queryColumn.equalsIgnoreCase("description") &&
						containsIgnoreCase(likeOperator, queryOperator)) {
					queryExpr.append("fullText contains ");
					queryExpr.append(resolveFormattedValue(queryItem, arguments, queryOperator, true));
				} else if (queryColumn.equalsIgnoreCase("mimetype") &&
						containsIgnoreCase(stringEqualityOperators, queryOperator)) {
					if (queryOperator.equalsIgnoreCase("=")) {
						queryExpr.append("mimeType = " + resolveFormattedValue(queryItem, arguments, queryOperator, true));
					} else if (queryOperator.equalsIgnoreCase("<>") || queryOperator.equalsIgnoreCase("!=")) {
						queryExpr.append("mimeType != " + resolveFormattedValue(queryItem, arguments, queryOperator, true));
					} 
				} else if (queryColumn.equalsIgnoreCase("modifieddate") &&
						containsIgnoreCase(dateOperators, queryOperator)) {
					// The SQL operator is copied as is, so ModifiedDate >= v becomes modifiedDate
					// >= followed by the value reformatted by toDateTimeLiteral.
					queryExpr.append("modifiedDate " + queryOperator + " ");
					queryExpr.append(toDateTimeLiteral(resolveFormattedValue(queryItem, arguments, queryOperator, true)));
				} else if (queryColumn.equalsIgnoreCase("trashed") &&
						containsIgnoreCase(trashedOperators, queryOperator) ||
						(queryColumn.equalsIgnoreCase("starred") &&
								containsIgnoreCase(starredOperators, queryOperator)) ||
								(queryColumn.equalsIgnoreCase("hidden") &&
										containsIgnoreCase(hiddenOperators, queryOperator))) {
					if (queryOperator.equalsIgnoreCase("=")) {
						// Boolean columns take their value unquoted and lower-case the column, so
						// Starred = true becomes: starred = true.
						queryExpr.append(queryColumn.toLowerCase() + " " + queryOperator + " ");
						queryExpr.append(resolveFormattedValue(queryItem, arguments, queryOperator, false));
					} else if (queryOperator.equalsIgnoreCase("<>") || queryOperator.equalsIgnoreCase("!=")) {
						queryExpr.append("not " + queryColumn.toLowerCase() + " " + "=" + " ");
						queryExpr.append(resolveFormattedValue(queryItem, arguments, queryOperator, false));
					} 
				} else if (queryColumn.equalsIgnoreCase("parentIds") &&
						containsIgnoreCase(parentIdsOperators, queryOperator) ||
						(queryColumn.equalsIgnoreCase("owners") &&
								containsIgnoreCase(ownersOperators, queryOperator)))  {
					if (queryColumn.equalsIgnoreCase("parentIds")) {
						// Owners keeps its own lower-cased name, whereas ParentIds is renamed to
						// parents, giving for example: parents in 'id'.
						queryExpr.append("parents " + queryOperator + " ");
					} else {
						queryExpr.append(queryColumn.toLowerCase() + " " + queryOperator + " ");
					}
					queryExpr.append(resolveFormattedValue(queryItem, arguments, queryOperator, true));
				} else if ((queryColumn.equalsIgnoreCase("folder") &&
						containsIgnoreCase(folderOperators, queryOperator)))  {
					// The value comes back quoted, so TRUE becomes 'TRUE', which matches 'true'
					// case-insensitively and is replaced by a MIME-type test for folders.
					String resolvedValue = resolveFormattedValue(queryItem, arguments, queryOperator, true);
					if (resolvedValue.equalsIgnoreCase("'true'")) {
						queryExpr.append("mimeType = 'application/vnd.google-apps.folder'");
					} else if (resolvedValue.equalsIgnoreCase("'false'")) {
						queryExpr.append("mimeType != 'application/vnd.google-apps.folder'");
					} else {
						throw ErrorMessages.createException("QueryItemException", "The Folder column is type boolean, and requires a value of TRUE or FALSE.");
					}
				} else {
					throw ErrorMessages.createException("QueryItemException", "'{0}' is not supported for column '{1}' in ProviderGoogle.", new Object[]{queryColumn, queryOperator});
				}
			} else if (containsIgnoreCase(notSearchableColumns, queryColumn)) {
				throw ErrorMessages.createException("QueryItemException", "The column {0} is not a searchable column.", new Object[]{queryColumn});
			}
		}
	}

	/**
	 * Returns the raw text without quoting. A parameter with a matching, non-null argument is
	 * replaced by the argument's string form; otherwise the original value text is used.
	 */
	private static String resolveValue(QueryItem queryItem, List<Argument> arguments, String queryOperator)
	{
		Value value = queryItem.value;
		if (queryItem.value.isParameter() && arguments != null)
		{
			Argument argument = ArgumentUtils.findByName(arguments, queryItem.value.text);
			if (argument != null && argument.value != null)
				value = new Value(argument.value.toString(), ValueType.Str);
		}
		String valueStr = value.text;
		// Only LIKE strips wildcards here, removing every %, so '%ab%c%' gives abc.
		if (queryOperator.equalsIgnoreCase("LIKE"))
			valueStr = StringUtils.replace(value.text, "%", "");

		return valueStr;
	}

	/**
	 * Follows the same argument lookup as resolveValue, then normalises quoting. For example,
	 * 'it's' loses its outer quotes, has its inner quote escaped to it\'s, and, when wrapInQuotes
	 * is set, is returned as 'it\'s'.
	 */
	private static String resolveFormattedValue(QueryItem queryItem, List<Argument> arguments, String queryOperator, boolean wrapInQuotes) {
		Value value = queryItem.value;
		if (queryItem.value.isParameter() && arguments != null)
		{
			Argument argument = ArgumentUtils.findByName(arguments, queryItem.value.text);
			if (argument != null && argument.value != null)
				value = new Value(argument.value.toString(), ValueType.Str);
		}
		String valueStr = value.text;
		// NOT LIKE is also stripped here because Drive title clauses accept it.
		if (queryOperator.equalsIgnoreCase("LIKE") || queryOperator.equalsIgnoreCase("NOT LIKE"))
			valueStr = StringUtils.replace(value.text, "%", "");

		// Outer quotes are removed first so that the escape step below touches only inner quotes.
		if (valueStr.startsWith("'") && valueStr.endsWith("'")) {
			valueStr = valueStr.substring(1, valueStr.length()-1);
		}
		
		valueStr = StringUtils.replace(valueStr, "'", "\\'");
		
		if (wrapInQuotes) {
			valueStr = "'" + valueStr + "'";	
		}

		return valueStr;
	}

	/**
	 * Parses the text with DateFormatter, formats it with the fixed pattern and wraps it in single
	 * quotes; a parse failure surfaces as OperationException.
	 */
	private static String toDateTimeLiteral(String str) throws OperationException {
		DateFormatter dateAndTime = DateFormatter.parse(str);
		return "'" + dateAndTime.format("YYYY-MM-DDTHH:mm:ssz") + "'";
	}
	
	/**
	 * Linear case-insensitive scan that returns false for an empty array or a null target.
	 */
	private static boolean containsIgnoreCase(String[] arr, String targetValue)
	{
		boolean containsValue = false;
		for (int index = 0; index < arr.length; index++)
		{
			if (arr[index].equalsIgnoreCase(targetValue))
			{
				containsValue = true;
				break;
			}
		}
		return containsValue;
	}
}
