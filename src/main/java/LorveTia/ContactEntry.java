package LorveTia;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * The Atom entries and feeds of the Contacts API (GData 3.0) for the contact and contact group
 * handlers. A contact is held in a store under the handlers' input names: the parts of the name
 * and organization, notes, nickname, birthday, gender and billinginfo, and the typed lists
 * event/eventtype, emailaddress/emailaddresstype, phonenumber/phonenumbertype,
 * address/addresstype, relation/relationtype, website/websitetype and im/imtype, plus group. A
 * type is one of the table's type names (HOME, WORK, ANNIVERSARY, SPOUSE, HOMEPAGE, GOOGLETALK...)
 * or else a custom label.
 */
class ContactEntry
{
	/**
	 * The rel and protocol values start with this. typeOf strips everything up to '#', so GD +
	 * "home" reads back as HOME.
	 */
	static final String GD = "http://schemas.google.com/g/2005#";
	/**
	 * These declarations go on each new entry and on the wrapper in replace, so that the prefixed
	 * elements parse.
	 */
	static final String NAMESPACES = " xmlns='http://www.w3.org/2005/Atom' xmlns:gd='http://schemas.google.com/g/2005' xmlns:gContact='http://schemas.google.com/contact/2008'";

	// The single values: input name, element, parent element ("" at the entry), and the attribute
	// that holds the value ("" for the element's text).
	static final String[][] FIELDS = {
		{"nameprefix", "gd:namePrefix", "gd:name", ""}, {"givenName", "gd:givenName", "gd:name", ""},
		{"additionalName", "gd:additionalName", "gd:name", ""}, {"familyName", "gd:familyName", "gd:name", ""},
		{"namesuffix", "gd:nameSuffix", "gd:name", ""}, {"fullname", "gd:fullName", "gd:name", ""},
		{"orgname", "gd:orgName", "gd:organization", ""}, {"orgtitle", "gd:orgTitle", "gd:organization", ""},
		{"notes", "content", "", ""}, {"nickname", "gContact:nickname", "", ""},
		{"birthday", "gContact:birthday", "", "when"}, {"gender", "gContact:gender", "", "value"},
		{"billinginfo", "gContact:billingInformation", "", ""}};

	// The lists: input name, element, the child that holds the value ("" for the element itself),
	// the attribute that holds it ("" for the text), and the prefix of the output names.
	static final String[][] LISTS = {
		{"event", "gContact:event", "gd:when", "startTime", "event"},
		{"emailaddress", "gd:email", "", "address", "email"},
		{"phonenumber", "gd:phoneNumber", "", "", "phonenumber"},
		{"address", "gd:structuredPostalAddress", "gd:formattedAddress", "", "address"},
		{"relation", "gContact:relation", "", "", "relation"},
		{"website", "gContact:website", "", "href", "website"},
		{"im", "gd:im", "", "address", "im"},
		{"group", "gContact:groupMembershipInfo", "", "href", "group"}};

	// The type names of the lists: list, type, the attribute and value that stand for it, and the
	// output name of its values (null where the type's values go out as a custom type). Relation
	// types are those of RelationType.
	static final String[][] TYPES = {
		{"event", "ANNIVERSARY", "rel", "anniversary", "event_anniversary"}, {"event", "OTHER", "rel", "other", null},
		{"emailaddress", "HOME", "rel", GD + "home", "email_home"}, {"emailaddress", "WORK", "rel", GD + "work", "email_work"},
		{"emailaddress", "OTHER", "rel", GD + "other", null},
		{"phonenumber", "HOME", "rel", GD + "home", "phonenumber_home"}, {"phonenumber", "WORK", "rel", GD + "work", "phonenumber_work"},
		{"phonenumber", "MOBILE", "rel", GD + "mobile", "phonenumber_mobile"},
		{"phonenumber", "GOOGLEVOICE", "label", "grandcentral", "phonenumber_googlevoice"},
		{"phonenumber", "HOMEFAX", "rel", GD + "home_fax", "homefax"}, {"phonenumber", "WORKFAX", "rel", GD + "work_fax", "workfax"},
		{"phonenumber", "PAGER", "rel", GD + "pager", "pager"}, {"phonenumber", "OTHER", "rel", GD + "other", null},
		{"address", "HOME", "rel", GD + "home", "address_home"}, {"address", "WORK", "rel", GD + "work", "address_work"},
		{"address", "OTHER", "rel", GD + "other", null},
		{"website", "HOMEPAGE", "rel", "home-page", "website_homepage"}, {"website", "BLOG", "rel", "blog", "website_blog"},
		{"website", "PROFILE", "rel", "profile", "website_profile"}, {"website", "HOME", "rel", "home", "website_home"},
		{"website", "WORK", "rel", "work", "website_work"}, {"website", "FTP", "rel", "ftp", "website_ftp"},
		{"website", "OTHER", "rel", "other", null},
		{"im", "GOOGLETALK", "protocol", GD + "GOOGLE_TALK", "im_googletalk"}, {"im", "AIM", "protocol", GD + "AIM", "im_aim"},
		{"im", "YAHOO", "protocol", GD + "YAHOO", "im_yahoo"}, {"im", "SKYPE", "protocol", GD + "SKYPE", "im_skype"},
		{"im", "QQ", "protocol", GD + "QQ", "im_qq"}, {"im", "MSN", "protocol", GD + "MSN", "im_msn"},
		{"im", "ICQ", "protocol", GD + "ICQ", "im_icq"}, {"im", "JABBER", "protocol", GD + "JABBER", "im_jabber"}};

	static String contactInfo = "<output name='fullname' desc='The full name.'/><output name='nameprefix' desc='The name prefix.'/>"
		+ "<output name='givenname' desc='The first name.'/><output name='additionalname' desc='The middle name.'/>"
		+ "<output name='familyname' desc='The last name.'/><output name='namesuffix' desc='The name suffix.'/>"
		+ "<output name='nickname' desc='The nickname.'/><output name='birthday' desc='The birthday.'/><output name='gender' desc='The gender.'/>"
		+ "<output name='orgname' desc='The name of the organization.'/><output name='orgtitle' desc='The title in the organization.'/>"
		+ "<output name='notes' desc='The notes.'/><output name='billinginfo' desc='The billing information.'/><output name='photo' desc='The photo link.'/>"
		+ "<output name='event_anniversary#' desc='The anniversaries.'/><output name='event_customtype#' desc='The types of the other events.'/>"
		+ "<output name='event_custom#' desc='The dates of the other events.'/><output name='group#' desc='The Ids of the groups of the contact.'/>"
		+ "<output name='email_home#' desc='The home email addresses.'/><output name='email_work#' desc='The work email addresses.'/>"
		+ "<output name='phonenumber_home#' desc='The home phone numbers.'/><output name='phonenumber_work#' desc='The work phone numbers.'/>"
		+ "<output name='phonenumber_mobile#' desc='The mobile phone numbers.'/><output name='phonenumber_googlevoice#' desc='The Google Voice numbers.'/>"
		+ "<output name='homefax#' desc='The home fax numbers.'/><output name='workfax#' desc='The work fax numbers.'/><output name='pager#' desc='The pagers.'/>"
		+ "<output name='address_home#' desc='The home addresses.'/><output name='address_work#' desc='The work addresses.'/>"
		+ "<output name='relation_[type]#' desc='The relations of each type.'/><output name='website_[type]#' desc='The websites of each type.'/>"
		+ "<output name='im_[type]#' desc='The instant messenger names of each type.'/>"
		+ "<output name='[email|phonenumber|address|relation|website|im]_customtype#' desc='The custom types of the values of the list.'/>"
		+ "<output name='[email|phonenumber|address|relation|website|im]_custom#' desc='The values of the custom types.'/>"
		+ "<output name='etag' desc='The ETag of the contact.'/><output name='updated' desc='The time of the last update.'/>"
		+ "<output name='selflink' desc='The self link of the contact.'/><output name='editlink' desc='The edit link of the contact.'/>";

	static String contactInputInfo = "<input name='fullname' desc='The full name.'/><input name='nameprefix' desc='The name prefix.'/>"
		+ "<input name='givenname' desc='The first name.'/><input name='additionalname' desc='The middle name.'/>"
		+ "<input name='familyname' desc='The last name.'/><input name='namesuffix' desc='The name suffix.'/>"
		+ "<input name='nickname' desc='The nickname.'/><input name='birthday' desc='The birthday, as YYYY-MM-DD or --MM-DD.'/>"
		+ "<input name='gender' desc='The gender.' values='male,female'/><input name='orgname' desc='The name of the organization.'/>"
		+ "<input name='orgtitle' desc='The title in the organization.'/><input name='notes' desc='The notes.'/>"
		+ "<input name='billinginfo' desc='The billing information.'/><input name='group#' desc='The Ids of the groups of the contact.'/>"
		+ "<input name='event#' desc='The event dates.'/><input name='eventtype#' desc='The event types: ANNIVERSARY or a custom type.'/>"
		+ "<input name='emailaddress#' desc='The email addresses.'/><input name='emailaddresstype#' desc='Their types: HOME, WORK or a custom type.'/>"
		+ "<input name='phonenumber#' desc='The phone numbers.'/><input name='phonenumbertype#' desc='Their types: HOME, WORK, MOBILE, GOOGLEVOICE, HOMEFAX, WORKFAX, PAGER or a custom type.'/>"
		+ "<input name='address#' desc='The addresses.'/><input name='addresstype#' desc='Their types: HOME, WORK or a custom type.'/>"
		+ "<input name='relation#' desc='The relations.'/><input name='relationtype#' desc='Their types, such as SPOUSE, or a custom type.'/>"
		+ "<input name='website#' desc='The websites.'/><input name='websitetype#' desc='Their types, such as HOMEPAGE, or a custom type.'/>"
		+ "<input name='im#' desc='The instant messenger names.'/><input name='imtype#' desc='Their types, such as GOOGLETALK, or a custom type.'/>";

	static String groupInfo = "<output name='id' desc='The Id of the group.'/><output name='group' desc='The title of the group.'/>"
		+ "<output name='systemgroup' desc='Whether the group is a system group.'/><output name='etag' desc='The ETag of the group.'/>"
		+ "<output name='updated' desc='The time of the last update.'/><output name='selflink' desc='The self link of the group.'/>"
		+ "<output name='editlink' desc='The edit link of the group.'/>";

	/**
	 * The feed of the domain's shared contacts when a domain is given, else of the email account,
	 * else of the signed-in user ("default"); base is contactsUrl or groupsUrl.
	 */
	static String feedUrl(ExecutionContext ctx, String base) throws OperationException
	{
		String user = ctx.getInput("domain");
		if (StringUtils.isEmpty(user))
			user = ctx.getInput("email");
		if (StringUtils.isEmpty(user))
			user = "default";
		// With no domain or email this gives base + "default/full".
		return base + StringUtils.urlEncode(user) + "/full";
	}

	/**
	 * The query of a feed request: startindex (default 1), maxresults (default 100), query,
	 * orderby, startmodifieddate, endmodifieddate, showdeleted and, on the contacts feed, group
	 * (on the groups feed it would ask for the members of a group).
	 */
	static String feedQuery(ExecutionContext ctx, boolean contacts) throws OperationException
	{
		StringBuffer q = new StringBuffer();
		// Feed indexes start at 1.
		q.append("?start-index=").append(StringUtils.toInt(ctx.getInput("startindex"), 1));
		q.append("&max-results=").append(StringUtils.toInt(ctx.getInput("maxresults"), 100));
		String[][] names = {{"query", "q"}, {"orderby", "orderby"}, {"startmodifieddate", "updated-min"},
			{"endmodifieddate", "updated-max"}, {"group", "group"}};
		// The last pair, group, is sent only on the contacts feed, so group must stay last in
		// names.
		for (int i = 0; i < (contacts ? names.length : names.length - 1); i++)
		{
			if (!StringUtils.isEmpty(ctx.getInput(names[i][0])))
				q.append("&").append(names[i][1]).append("=").append(StringUtils.urlEncode(ctx.getInput(names[i][0])));
		}
		if (StringUtils.toBoolean(ctx.getInput("showdeleted"), false))
			q.append("&showdeleted=true");
		return q.toString();
	}

	/**
	 * The start index of the feed's next page, or 0 when the page read is the last.
	 */
	static String nextIndex(XmlReader xml)
	{
		int start = StringUtils.toInt(xml.getString("/feed/openSearch:startIndex", "1"), 1);
		int total = StringUtils.toInt(xml.getString("/feed/openSearch:totalResults", "0"), 0);
		int count = xml.countNodes("/feed/entry");
		// startIndex 101 with 100 entries and totalResults 250 gives 201. startIndex 201 with 50
		// entries gives 251, past 250, so 0. An empty page always gives 0, which ends paging.
		return StringUtils.formatInt(count > 0 && start + count <= total ? start + count : 0);
	}

	/**
	 * The headers of a request: the body's type when there is one, and If-Match when an ETag is
	 * given.
	 */
	static Hashtable headers(boolean body, String etag)
	{
		Hashtable h = new Hashtable();
		if (body)
			h.put("Content-Type", "application/atom+xml; charset=UTF-8");
		// A null ETag sends no If-Match; an empty one still sends the header.
		if (etag != null)
			h.put("If-Match", etag);
		return h;
	}

	/**
	 * Reads the entry at the path (a contact or a group) into a store under the input names,
	 * with its id, title, systemgroup, etag, updated, and its edit, self and photo links.
	 */
	static SettingsStore read(XmlReader xml, String path) throws OperationException
	{
		SettingsStore entry = new Record();
		xml.select(path);
		// The etag is read while the entry itself is selected, before the loop moves to its
		// children.
		entry.set("etag", xml.getAttribute("gd:etag"));
		int count = xml.count();
		boolean organization = false;
		for (int i = 0; i < count; i++)
		{
			// The select of a child below moves the cursor, so the entry is selected again for
			// nameAt and valueAt.
			xml.select(path);
			String name = xml.nameAt(i);
			String text = xml.valueAt(i);
			// Child positions in a path count from 1, while i counts from 0.
			String child = path + "/[" + (i + 1) + "]";
			xml.select(child);
			if (name.equals("id") || name.equals("updated") || name.equals("title"))
			{
				entry.set(name, text);
			} else if (name.equals("gContact:systemGroup"))
			{
				entry.set("systemgroup", xml.getAttribute("id"));
			} else if (name.equals("link"))
			{
				String rel = StringUtils.valueOrDefault(xml.getAttribute("rel"), "");
				if (rel.equals("edit") || rel.equals("self"))
					entry.set(rel + "link", xml.getAttribute("href"));
				else if (rel.endsWith("#photo"))
					entry.set("photo", xml.getAttribute("href"));
			} else if (name.equals("gd:name") || (name.equals("gd:organization") && !organization))
			{
				// Only the first gd:organization is read; replace likewise takes out only the
				// first. Every gd:name is read.
				organization = organization || name.equals("gd:organization");
				// The parent is selected here, so count and nameAt walk its parts.
				for (int k = 0; k < xml.count(); k++)
				{
					for (int f = 0; f < FIELDS.length; f++)
					{
						if (FIELDS[f][2].equals(name) && FIELDS[f][1].equals(xml.nameAt(k)))
							entry.set(FIELDS[f][0], xml.valueAt(k));
					}
				}
			}
			// A top-level field takes its value from the text or from its attribute, such as
			// birthday from when.
			for (int f = 0; f < FIELDS.length; f++)
			{
				if (FIELDS[f][2].length() == 0 && FIELDS[f][1].equals(name))
					entry.set(FIELDS[f][0], FIELDS[f][3].length() == 0 ? text : xml.getAttribute(FIELDS[f][3]));
			}
			for (int l = 0; l < LISTS.length; l++)
			{
				// Elements marked deleted='true' are left out.
				if (!LISTS[l][1].equals(name) || "true".equals(xml.getAttribute("deleted")))
					continue;
				// The type comes from the list element's own attributes, before any child is
				// selected.
				String type = typeOf(LISTS[l][0], xml.getAttribute("rel"), xml.getAttribute("label"), xml.getAttribute("protocol"));
				String value = text;
				if (LISTS[l][2].length() > 0)
				{
					// The child's text is used when it has one, else the element's. The child is
					// then selected so the value attribute is read from it, such as startTime on
					// gd:when.
					value = xml.getString(child + "/" + LISTS[l][2], text);
					xml.select(child + "/" + LISTS[l][2]);
				}
				if (LISTS[l][3].length() > 0)
					value = xml.getAttribute(LISTS[l][3]);
				// Values and types are added in step, so index k of a list pairs with index k of
				// its type list; group has no type list.
				entry.add(LISTS[l][0], value);
				if (!LISTS[l][0].equals("group"))
					entry.add(LISTS[l][0] + "type", type);
			}
		}
		return entry;
	}

	/**
	 * The type of a list's element from its attributes: a type name, or else its label, its IM
	 * protocol, or the name its rel ends with.
	 */
	static String typeOf(String list, String rel, String label, String protocol)
	{
		// The first TYPES row of the list that matches wins.
		for (int i = 0; i < TYPES.length; i++)
		{
			String value = TYPES[i][2].equals("rel") ? rel : TYPES[i][2].equals("label") ? label : protocol;
			if (TYPES[i][0].equals(list) && TYPES[i][3].equals(value))
				return TYPES[i][1];
		}
		// A known relation rel such as domestic-partner becomes DOMESTICPARTNER.
		if (list.equals("relation") && !StringUtils.isEmpty(rel) && !RelationType.fromString(rel).isCustom())
			return StringUtils.replace(rel, "-", "").toUpperCase();
		if (!StringUtils.isEmpty(label))
			return label;
		String custom = list.equals("im") && !StringUtils.isEmpty(protocol) ? protocol : StringUtils.valueOrDefault(rel, "");
		// rel GD + "assistant" gives ASSISTANT. A rel with no '#' is uppercased whole (indexOf -1
		// + 1 = 0). No rel, label or protocol gives "".
		return custom.substring(custom.indexOf('#') + 1).toUpperCase();
	}

	/**
	 * The rel of a relation type name such as DOMESTICPARTNER, or null for a custom type.
	 */
	static String relationRel(String type)
	{
		// Type names carry no hyphens, so these two are put back before the lookup:
		// DOMESTICPARTNER becomes domestic-partner.
		RelationType r = RelationType.fromString(type.toLowerCase().replace("domesticpartner", "domestic-partner").replace("referredby", "referred-by"));
		return r.isCustom() ? null : r.getValue();
	}

	/**
	 * The attributes that give a list's element its type; a type that is no type name is a label.
	 */
	static String typeAttributes(String list, String type)
	{
		// A group membership has no type; it is written only as not deleted.
		if (list.equals("group"))
			return " deleted='false'";
		// An empty or null type is written as OTHER.
		if (StringUtils.isEmpty(type))
			type = "OTHER";
		for (int i = 0; i < TYPES.length; i++)
		{
			// Type names match without case. An IM type also gets rel GD + "other" beside its
			// protocol.
			if (TYPES[i][0].equals(list) && TYPES[i][1].equalsIgnoreCase(type))
				return " " + TYPES[i][2] + "='" + TYPES[i][3] + "'" + (list.equals("im") ? " rel='" + GD + "other'" : "");
		}
		if (list.equals("relation") && relationRel(type) != null)
			return " rel='" + relationRel(type) + "'";
		// A type that is no type name becomes a label, escaped because it is caller text in an
		// attribute.
		return " label='" + StringUtils.escapeXml(type) + "'";
	}

	/**
	 * Sets a contact's outputs: each single value under its input name, each list value under the
	 * output name of its type or as a custom type and value, and the links, etag and updated.
	 */
	static void setOutputs(ExecutionContext ctx, SettingsStore entry) throws OperationException
	{
		String[] names = {"photo", "etag", "updated", "selflink", "editlink"};
		// The first FIELDS.length steps take the input names, the rest the five extra names; only
		// values present are set.
		for (int i = 0; i < FIELDS.length + names.length; i++)
		{
			String name = i < FIELDS.length ? FIELDS[i][0] : names[i - FIELDS.length];
			if (entry.get(name) != null)
				ctx.setOutput(name, entry.get(name));
		}
		for (int l = 0; l < LISTS.length; l++)
		{
			for (int k = 0; k < entry.getCount(LISTS[l][0]); k++)
			{
				String value = entry.getValue(LISTS[l][0], k);
				String type = entry.getValue(LISTS[l][0] + "type", k);
				// Group values all go to group#, whatever their type.
				String output = LISTS[l][0].equals("group") ? "group" : null;
				for (int i = 0; i < TYPES.length && output == null; i++)
				{
					if (TYPES[i][0].equals(LISTS[l][0]) && TYPES[i][1].equals(type))
						output = TYPES[i][4];
				}
				// A known relation type goes to relation_ plus its lower-case name, such as
				// relation_spouse; TYPES holds no relation rows.
				if (LISTS[l][0].equals("relation") && relationRel(type) != null)
					output = "relation_" + type.toLowerCase();
				// A custom type's name and value go out at the same index of _customtype# and
				// _custom#, so they stay in pairs.
				if (output == null)
				{
					ctx.setOutput(LISTS[l][4] + "_customtype#", type);
					output = LISTS[l][4] + "_custom";
				}
				ctx.setOutput(output + "#", value);
			}
		}
	}

	/**
	 * Sets a group's outputs: id, group (its title), systemgroup, etag, updated and the links.
	 */
	static void setGroupOutputs(ExecutionContext ctx, SettingsStore entry) throws OperationException
	{
		ctx.setOutput("id", entry.get("id"));
		ctx.setOutput("group", entry.get("title"));
		ctx.setOutput("systemgroup", StringUtils.booleanToString(!StringUtils.isEmpty(entry.get("systemgroup"))));
		ctx.setOutput("etag", entry.get("etag"));
		ctx.setOutput("updated", entry.get("updated"));
		ctx.setOutput("selflink", entry.get("selflink"));
		ctx.setOutput("editlink", entry.get("editlink"));
	}

	/**
	 * One element: with the value in the attribute when one is named, else as its text.
	 */
	static String element(String name, String attributes, String attribute, String value)
	{
		// The value is escaped both as an attribute and as text.
		if (attribute.length() > 0)
			return "<" + name + attributes + " " + attribute + "='" + StringUtils.escapeXml(value) + "'/>";
		return "<" + name + attributes + ">" + StringUtils.escapeXml(value) + "</" + name + ">";
	}

	/**
	 * The elements of a contact for the named elements (all when null), from the values in the
	 * store; empty values are left out.
	 */
	static String elements(SettingsStore s, Vector names) throws OperationException
	{
		StringBuffer xml = new StringBuffer();
		String[] parents = {"gd:name", "gd:organization"};
		for (int p = 0; p < parents.length; p++)
		{
			StringBuffer parts = new StringBuffer();
			for (int f = 0; f < FIELDS.length; f++)
			{
				if (FIELDS[f][2].equals(parents[p]) && !StringUtils.isEmpty(s.get(FIELDS[f][0])))
					parts.append(element(FIELDS[f][1], "", "", s.get(FIELDS[f][0])));
			}
			// A parent is written only when it has a part and is named. The organization is always
			// written with rel work.
			if (parts.length() > 0 && (names == null || names.contains(parents[p])))
				xml.append("<").append(parents[p]).append(p == 0 ? "" : " rel='" + GD + "work'").append(">").append(parts).append("</").append(parents[p]).append(">");
		}
		for (int f = 0; f < FIELDS.length; f++)
		{
			String value = s.get(FIELDS[f][0]);
			// notes goes out as content type='text'. gender is lowercased, so Male becomes male,
			// one of the input's values.
			if (FIELDS[f][2].length() == 0 && !StringUtils.isEmpty(value) && (names == null || names.contains(FIELDS[f][1])))
				xml.append(element(FIELDS[f][1], FIELDS[f][1].equals("content") ? " type='text'" : "", FIELDS[f][3],
					FIELDS[f][1].equals("gContact:gender") ? value.toLowerCase() : value));
		}
		for (int l = 0; l < LISTS.length; l++)
		{
			// A list that is not named writes none of its values.
			for (int k = 0; k < s.getCount(LISTS[l][0]) && (names == null || names.contains(LISTS[l][1])); k++)
			{
				String value = s.getValue(LISTS[l][0], k);
				// An empty value is skipped, but k still advances, so later values keep their own
				// types.
				if (StringUtils.isEmpty(value))
					continue;
				String attributes = typeAttributes(LISTS[l][0], s.getValue(LISTS[l][0] + "type", k));
				// A list with a child nests it: an event becomes gContact:event with its rel
				// around gd:when with startTime.
				if (LISTS[l][2].length() > 0)
					xml.append("<" + LISTS[l][1] + attributes + ">" + element(LISTS[l][2], "", LISTS[l][3], value) + "</" + LISTS[l][1] + ">");
				else
					xml.append(element(LISTS[l][1], attributes, LISTS[l][3], value));
			}
		}
		return xml.toString();
	}

	/**
	 * A new contact's entry from the inputs.
	 */
	static String create(SettingsStore in) throws OperationException
	{
		return "<entry" + NAMESPACES + "><category scheme='http://schemas.google.com/g/2005#kind' term='http://schemas.google.com/contact/2008#contact'/>"
			+ elements(in, null) + "</entry>";
	}

	/**
	 * A new group's entry with its title.
	 */
	static String createGroup(String title)
	{
		return "<entry" + NAMESPACES + "><category scheme='http://schemas.google.com/g/2005#kind' term='http://schemas.google.com/contact/2008#group'/>"
			+ element("title", "", "", title) + "</entry>";
	}

	/**
	 * The contact's entry with what the inputs give put in: a name or organization part is set in
	 * its parent (a new name part drops the full name unless one is given too), a single value is
	 * replaced, and the values of a list's types that the inputs give replace those of the same
	 * types, while groups are replaced as a whole. The rest of the entry stays as it was.
	 */
	static String update(String xml, SettingsStore old, SettingsStore in) throws OperationException
	{
		SettingsStore merged = new Record();
		merged.copyFrom(old);
		Vector names = new Vector();
		for (int f = 0; f < FIELDS.length; f++)
		{
			// Only fields the inputs hold count. An input given as empty still counts; elements
			// leaves it out, so the field is cleared.
			if (in.getCount(FIELDS[f][0]) == 0)
				continue;
			merged.set(FIELDS[f][0], in.get(FIELDS[f][0]));
			// A name or organization part names its parent, since the parent is rewritten whole
			// from merged.
			String name = FIELDS[f][2].length() > 0 ? FIELDS[f][2] : FIELDS[f][1];
			if (!names.contains(name))
				names.add(name);
		}
		// A changed name part drops the old full name, so the service can build a new one unless
		// one is given.
		if (names.contains("gd:name") && in.getCount("fullname") == 0)
			merged.remove("fullname");
		for (int l = 0; l < LISTS.length; l++)
		{
			String list = LISTS[l][0];
			if (in.getCount(list) == 0)
				continue;
			Vector values = new Vector();
			Vector types = new Vector();
			// Old values are kept unless their type is among the given types, matched without
			// case. Old HOME a and WORK b with input HOME c give WORK b and HOME c. Groups keep no
			// old values.
			for (int k = 0; k < old.getCount(list) && !list.equals("group"); k++)
			{
				boolean given = false;
				for (int j = 0; j < in.getCount(list + "type"); j++)
					given = given || old.getValue(list + "type", k).equalsIgnoreCase(in.getValue(list + "type", j));
				if (!given)
				{
					values.add(old.getValue(list, k));
					types.add(old.getValue(list + "type", k));
				}
			}
			for (int k = 0; k < in.getCount(list); k++)
			{
				values.add(in.getValue(list, k));
				// A value with no type gets "", which typeAttributes writes as OTHER.
				types.add(StringUtils.valueOrDefault(in.getValue(list + "type", k), ""));
			}
			merged.setValues(list, values);
			merged.setValues(list + "type", types);
			// Naming the list element makes replace remove all its old elements; the kept ones are
			// written again from merged.
			names.add(LISTS[l][1]);
		}
		// merged holds the whole contact, but only the named elements are written.
		return replace(xml, names, elements(merged, names));
	}

	/**
	 * The entry with the named elements taken out (only the first organization) and the new
	 * elements added.
	 */
	static String replace(String xml, Vector names, String elements) throws OperationException
	{
		try
		{
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			// Without namespace awareness, node names keep their prefixes, so they match names
			// such as gd:name as written.
			f.setNamespaceAware(false);
			Document doc = f.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
			Element entry = doc.getDocumentElement();
			boolean orgRemoved = false;
			for (Node c = entry.getFirstChild(); c != null;)
			{
				// The next sibling is taken first, since removeChild detaches c from the list.
				Node next = c.getNextSibling();
				// Only the first gd:organization is removed, matching read, which reads only the
				// first.
				if (c instanceof Element && names.contains(c.getNodeName()) && !(c.getNodeName().equals("gd:organization") && orgRemoved))
				{
					orgRemoved = orgRemoved || c.getNodeName().equals("gd:organization");
					entry.removeChild(c);
				}
				c = next;
			}
			// The new elements are parsed inside a wrapper that declares the prefixes, then
			// imported into the entry's document.
			Element added = f.newDocumentBuilder().parse(new InputSource(new StringReader("<x" + NAMESPACES + ">" + elements + "</x>"))).getDocumentElement();
			for (Node c = added.getFirstChild(); c != null; c = c.getNextSibling())
				entry.appendChild(doc.importNode(c, true));
			String[] ns = {"xmlns", "http://www.w3.org/2005/Atom", "xmlns:gd", "http://schemas.google.com/g/2005", "xmlns:gContact", "http://schemas.google.com/contact/2008"};
			for (int i = 0; i < ns.length; i += 2)
			{
				// Declarations are added only when missing, so the prefixes of the added elements
				// are declared in the output.
				if (!entry.hasAttribute(ns[i]))
					entry.setAttribute(ns[i], ns[i + 1]);
			}
			StringWriter out = new StringWriter();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
			return out.toString();
		} catch (Exception ex)
		{
			// Any parse or transform failure comes out as a ContactsException.
			throw new OperationException("ContactsException", "The entry could not be updated: " + ex.getMessage());
		}
	}
}
