/*
 * Runs contact requests against Google contacts. execute reads the inputs, turns any paging token
 * into a start index, and picks a get, list, create, update or delete operation from the action
 * input. It then reshapes flat input names into Google field lists and dispatches the operation
 * with this object as the row receiver. processResult runs for each returned row, reverses the
 * reshaping and writes the next paging token. The context, maxResults and currentIndex fields
 * carry state from execute to processResult, so execute must run first.
 */
package LorveTia;

public class ContactsOperation implements ContactsService
{
	
	/**
	 * Passed with googleEntryNames to joinMultiValued in processResult; the two arrays pair by
	 * index and must keep the same length and order.
	 */
	protected String[] rssEntryNames={"event_anniversary", "event_customtype", "event_custom", "group", "email_home", "email_work", "email_customtype", "email_custom", "phonenumber_home", "phonenumber_work", "phonenumber_mobile", "phonenumber_googlevoice", "homefax", "workfax", "pager", "phonenumber_customtype", "phonenumber_custom", "address_home", "address_work", "address_customtype", "address_custom"};
	
	protected String[] googleEntryNames={"Anniversaries", "CustomEventTypes", "CustomEvents", "Groups", "HomeEmailAddresses", "WorkEmailAddresses", "CustomEmailAddressTypes", "CustomEmailAddresses", "HomePhoneNumbers", "WorkPhoneNumbers", "MobilePhoneNumbers", "GoogleVoicePhoneNumbers", "HomeFaxes", "WorkFaxes", "Pagers", "CustomPhoneNumberTypes", "CustomPhoneNumbers", "HomeAddresses", "WorkAddresses", "CustomAddressTypes", "CustomAddresses"};
	
	/**
	 * Input names read by expandMultiValues, paired by index with typeCategories and typeValues;
	 * all three hold 17 entries and must stay aligned.
	 */
	protected String[] multiValueGoogleNames={"Anniversaries", "CustomEvents", "Groups", "HomeEmailAddresses", "WorkEmailAddresses", "CustomEmailAddresses", "HomePhoneNumbers", "WorkPhoneNumbers", "MobilePhoneNumbers", "GoogleVoicePhoneNumbers", "HomeFaxes", "WorkFaxes", "Pagers", "CustomPhoneNumbers", "HomeAddresses", "WorkAddresses", "CustomAddresses"};
	
	/**
	 * The empty category marks the Groups entry, whose values are stored straight under the type
	 * value name.
	 */
	protected String[] typeCategories={"event", "event", "", "emailaddress", "emailaddress", "emailaddress", "phonenumber", "phonenumber", "phonenumber", "phonenumber", "phonenumber", "phonenumber", "phonenumber", "phonenumber", "address", "address", "address"};
	
	/**
	 * An empty type value marks a custom entry, whose type is taken from the custom types input
	 * instead of being fixed.
	 */
	protected String[] typeValues={"ANNIVERSARY", "", "group", "HOME", "WORK", "", "HOME", "WORK", "MOBILE", "GOOGLEVOICE", "HOMEFAX", "WORKFAX", "PAGER", "", "HOME", "WORK", ""};
	
	/**
	 * Known types for joinTypedValues; each is lowercased to find its result field, so FRIEND
	 * reads relation_friend.
	 */
	protected String[] relationTypes={"ASSISTANT", "BROTHER", "CHILD", "DOMESTICPARTNER", "FATHER", "FRIEND", "MANAGER", "MOTHER", "PARENT", "PARTNER", "REFERREDBY", "RELATIVE", "SISTER", "SPOUSE"};
	
	protected String[] imTypes={"GOOGLETALK", "AIM", "YAHOO", "SKYPE", "QQ", "MSN", "ICQ", "JABBER"};
	
	protected String[] websiteTypes={"HOMEPAGE", "BLOG", "PROFILE", "HOME", "WORK", "FTP"};
	
	/**
	 * Flat input names moved to, and copied back from, the Google names at the same index in
	 * googleNameFields.
	 */
	protected String[] rssNameFields={"givenName", "additionalName", "familyName", "orgname", "orgtitle", "billinginfo"};
	
	protected String[] googleNameFields={"FirstName", "MiddleName", "LastName", "OrganizationName", "OrganizationTitle", "BillingInfo"};
	protected String operationName;
	protected Operation operation;
	protected ExecutionContext context;
	/**
	 * Row limit taken from MaxItems; 0 means no limit.
	 */
	protected int maxResults=0;
	/**
	 * Rows handled so far; counted up in processResult and restored from the paging token, so the
	 * limit spans pages.
	 */
	protected int currentIndex=0;
	public ContactsOperation()
	{
	}

	public String describe()
	{
		StringBuffer stringbuffer = new StringBuffer();
		stringbuffer.append("<rsb:info                     desc='Perform an operation on contacts.'>");
		stringbuffer.append("<input name='*'               desc='Inputs may vary for various operations.' />");
		stringbuffer.append("<output name='id'             desc='Id of the returned entity.' />");
		stringbuffer.append("<output name='*'              desc='Entities may be returned with many values.' />");
		stringbuffer.append("</rsb:info>");
		return stringbuffer.toString();
	}

	public void execute(ExecutionContext context) throws OperationException
	{
		operationName="";
		this.context=context;
		SettingsStore store = context.getInputs();
		store.load(context.getConfig());
		String nextRows;
		String action = context.getInput("action");
		ConnectionHelper.configure(context, store);
		ParameterValidator.validate(context, store, "Contacts", new String[] {"maxresults","maxitems", "startmodifieddate", "endmodifieddate", "query", "orderby"});
		if (!StringUtils.isEmpty(context.getInput("rows@next")))
		{
			// the paging token has the form "startindex:returnedcount"
			nextRows = context.getInput("rows@next");
			// Without a colon the whole token is the start index and currentIndex keeps its
			// current value.
			if (nextRows.contains(":"))
			{
				int ind = nextRows.lastIndexOf(":");
				store.set("startindex", nextRows.substring(0, ind));
				currentIndex=StringUtils.parseInt(nextRows.substring(ind + 1));
			} else
			{
				store.set("startindex", nextRows);
			}
		}
		if(!StringUtils.isEmpty(store.get("maxitems")))
			maxResults=StringUtils.parseInt(store.get("MaxItems"));
		// Get with an Id fetches one contact through its self link and Get without one lists
		// contacts; Merge and Delete address the contact through an edit link taken from Id.
		if (action.equals("Get"))
		{
			if (!StringUtils.isEmpty(context.getInput("Id")))
			{
				operationName="googleContactGet";
				operation=new GoogleContactGet();
				store.set("selflink", store.get("Id"));
			} else
			{
				operationName="googleContactList";
				operation=new GoogleContactList();
			}
		} else
		{
			if (action.equals("Post"))
			{
				operationName="googleContactCreate";
				operation=new GoogleContactCreate();
			} else
			{
				if (action.equals("Merge"))
				{
					operationName="googleContactUpdate";
					operation=new GoogleContactUpdate();
					store.set("editlink", store.get("Id"));
				} else
				{
					if (action.equals("Delete"))
					{
						operationName="googleContactDelete";
						operation=new GoogleContactDelete();
						store.set("editlink", store.get("Id"));
					} else
					{
						throw ErrorMessages.createException("ContactsException", "Action not supported. You must execute SELECT, UPDATE, INSERT, or DELETE.");
					}
				}
			}
		}
		// Names are moved first, then multi-valued and typed inputs are split into indexed type
		// and value pairs, and finally each custom types list is checked against its values list
		// before dispatch.
		XmlFieldUtils.moveFields(store, rssNameFields, googleNameFields);
		expandMultiValues(store, typeCategories, typeValues, multiValueGoogleNames);
		convertTypedValues(store, "relation");
		convertTypedValues(store, "website");
		convertTypedValues(store, "im");
		checkSameCount(store, "CustomEventTypes", "CustomEvents");
		checkSameCount(store, "CustomEmailAddressTypes", "CustomEmailAddresses");
		checkSameCount(store, "CustomPhoneNumberTypes", "CustomPhoneNumbers");
		checkSameCount(store, "CustomAddressTypes", "CustomAddresses");
		context.dispatch(operation, store, this);
	}

	/**
	 * Example with maxResults 2 and nextindex 26: row 1 sets currentIndex to 1 and rows@next to
	 * "26:1"; row 2 reaches the limit, so no token is set; a third row exceeds it and skips the
	 * finish call.
	 */
	public void processResult(SettingsStore store) throws OperationException
	{
		XmlFieldUtils.joinMultiValued(store, rssEntryNames, googleEntryNames);
		joinTypedValues(store, relationTypes, "relation");
		joinTypedValues(store, websiteTypes, "website");
		joinTypedValues(store, imTypes, "im");
		XmlFieldUtils.copyFields(store, rssNameFields, googleNameFields);
		store.set("ggl:Id", store.get("editlink"));
		int nextId=0;
		if(!StringUtils.isEmpty(store.get("nextindex")))
			nextId=StringUtils.parseInt(store.get("nextindex"));
		currentIndex++;
		if( currentIndex<=maxResults||maxResults==0)
		{
			if(nextId>0&&(currentIndex<maxResults||maxResults==0))
				store.set("rows@next", StringUtils.formatInt(nextId)+":"+currentIndex);
			context.finish();
		}
	}

	/**
	 * Throws when the two names hold different value counts; both absent counts as equal.
	 */
	private void checkSameCount(SettingsStore store, String typesName, String valuesName)
		throws OperationException
	{
		if (store.getCount(typesName) != store.getCount(valuesName))
		{
			throw ErrorMessages.createException("ContactsException", "You must specify the same number of values for both {0} and {1}.", new Object[] {
				typesName, valuesName
			});
		} else
		{
			return;
		}
	}

	/**
	 * Splits each semicolon list in sourceNames into type and value entries, appending each at the
	 * current count. Example: HomeEmailAddresses "a@x; b@x" adds emailaddresstype HOME twice and
	 * emailaddress a@x and b@x. For a custom entry the j-th custom type pairs with the j-th value.
	 */
	private void expandMultiValues(SettingsStore store, String[] categories, String[] types, String[] sourceNames)
		throws OperationException
	{
		for (int i = 0; i < categories.length; i++)
		{
			if (store.getCount(sourceNames[i]) > 0)
			{
				String values[] = store.get(sourceNames[i]).split(";");
				for (int j = 0; j < values.length; j++)
				{
					if (categories[i].equals(""))
					{
						store.setValue(types[i], values[j].trim(), store.getCount(types[i]));
						continue;
					}
					if (types[i].equals(""))
					{
						String customTypes[] = store.get("Custom" + categories[i] + "Types").split(";");
						store.setValue(categories[i] + "type", customTypes[j].trim(), store.getCount(categories[i] + "type"));
						store.setValue(categories[i], values[j].trim(), store.getCount(categories[i]));
					} else
					{
						store.setValue(categories[i] + "type", types[i], store.getCount(categories[i] + "type"));
						store.setValue(categories[i], values[j].trim(), store.getCount(categories[i]));
					}
				}

			}
		}

	}

	/**
	 * Turns the two semicolon lists into indexed entries; relationTypes "FRIEND; SPOUSE" with
	 * relationValues "Ann; Bob" give relationtype FRIEND, SPOUSE and relation Ann, Bob. Does
	 * nothing if either list is empty.
	 */
	private void convertTypedValues(SettingsStore store, String prefix)
		throws OperationException
	{
		if (StringUtils.isEmpty(store.get(prefix + "Types")) || StringUtils.isEmpty(store.get(prefix + "Values")))
		{
			return;
		}
		String types[] = store.get(prefix + "Types").split(";");
		String values[] = store.get(prefix + "Values").split(";");
		if (types.length != values.length)
		{
			throw ErrorMessages.createException("ContactsException", "{0}Types and {1}Values are not the same length.", new Object[] {
				prefix, prefix
			});
		}
		for (int i = 0; i < types.length;)
		{
			store.setValue(prefix + "type", types[i].trim(), store.getCount(prefix + "type"));
			store.setValue(prefix, values[i].trim(), store.getCount(prefix));
			i++;
		}

	}

	/**
	 * Collects every prefix_<type> value for each known type, then the custom pairs, into ";
	 * "-joined Types and Values lists; two relation_friend values give relationTypes "FRIEND;
	 * FRIEND". The lists are written only when something was found.
	 */
	private void joinTypedValues(SettingsStore store, String[] types, String prefix)
		throws OperationException
	{
		String typeList = "";
		String valueList = "";
		for (int i = 0; i < types.length; i++)
		{
			int j = store.getCount(prefix + "_" + types[i].toLowerCase());
			if (j > 0)
			{
				for (int k = 0; k < j; k++)
				{
					if (typeList.length() > 0)
					{
						typeList = typeList + "; ";
						valueList = valueList + "; ";
					}
					typeList = typeList + types[i];
					valueList = valueList + store.getValue(prefix + "_" + types[i].toLowerCase(), k);
				}

			}
		}

		if (store.getCount(prefix + "_customtype") > 0 && store.getCount(prefix + "_custom") > 0)
		{
			int customCount = store.getCount(prefix + "_customtype");
			for (int i1 = 0; i1 < customCount; i1++)
			{
				if (typeList.length() > 0)
				{
					typeList = typeList + "; ";
					valueList = valueList + "; ";
				}
				typeList = typeList + store.getValue(prefix + "_customtype", i1);
				valueList = valueList + store.getValue(prefix + "_custom", i1);
			}

		}
		if (typeList.length() > 0)
		{
			store.set(prefix + "Types", typeList);
			store.set(prefix + "Values", valueList);
		}
	}
}
