package LorveTia;

import java.util.Vector;

/**
 * Utility class that contains XML related methods.
 */
public class XmlFieldUtils
{
    /**
     * Scans the record fields specified by inputFields and searches for multiple valued fields.
     * Returns the multiple valued fields in individual output fields. By default, the multivalued
     * fields are separated by a semicolon ";" character. There is a special treatment of the
     * recurrence field. In this case, the field is separated by the pipe "|" delimiter. The
     * individual values are stored in the output field under their index.
     *
     * @param record The record object that contains the source and destination data.
     * @param outputFields An array of output fields that correspond to the input fields.
     * @param inputFields An array of input fields that the method will scan for multiple valued fields.
     * @throws OperationException
     */
    public static void splitMultiValued(SettingsStore record, String[] outputFields,
            String[] inputFields) throws OperationException
    {

        // inputFields must be at least as long as outputFields, since both are read with the same
        // index.
        for (int i = 0; i < outputFields.length; i++)
        {
            if (record.getCount(inputFields[i]) > 0)
            {
                String seperator = ";";
                // The field name is compared in lower case, so any casing of "recurrence" splits
                // on "|".
                if (outputFields[i].toLowerCase().equals("recurrence"))
                    seperator = "|";

                String[] values = StringUtils.split(record.get(inputFields[i]), false, seperator);
                for (int j = 0; j < values.length; j++)
                {
                    record.setValue(outputFields[i], values[j].trim(), j);
                }
            }
        }

    }


    /**
     * Concatenates multi valued fields into a combined field.
     *
     * @param record The record that contains the individual multi valued fields and
     *            destination field.
     * @param outputFields The array of fields the method will scan for multiple valued fields.
     * @param inputFields The array of combined fields which receive the joined values.
     * @throws OperationException
     */
    public static void joinMultiValued(SettingsStore record, String[] outputFields, String[] inputFields)
            throws OperationException
    {

        for (int i = 0; i < outputFields.length; i++)
        {
            int fieldCount = record.getCount(outputFields[i]);
            if (fieldCount > 0)
            {
                String newField = "";

                for (int j = 0; j < fieldCount; j++)
                {
                    // Values are joined with "; ". The semicolon matches the default
                    // splitMultiValued separator, which trims the extra space when splitting.
                    if (newField.length() > 0)
                        newField = newField + "; ";
                    newField = newField + record.getValue(outputFields[i], j);

                }

                record.set(inputFields[i], newField);
            }
        }

    }


    /**
     * Builds an individual XML element based upon a field value.
     *
     *
     * @param outputField The field that contains the value.
     * @param inputField The element name.
     * @param record The record with field data.
     * @param rowCount The zero based row number in the field.
     * @return A String that contains the generated xml element.
     * @throws OperationException Thrown if the generation fails.
     */
    public static String buildXmlElement(String outputField, String inputField, SettingsStore record, int rowCount)
            throws OperationException
    {
        String xmlElement = "";
        if (record.getValue(outputField, rowCount) != null)
        {
            // The value is XML-escaped, but the element name is used as given and is not checked.
            xmlElement = "<" + inputField + ">"
                    + StringUtils.escapeXml(record.getValue(outputField, rowCount)) + "</" + inputField + ">";
        }
        else
        {
            xmlElement = "<" + inputField + ">" + "" + "</" + inputField + ">";
        }

        return xmlElement;
    }


    /**
     * Builds the XML element based upon the output fields and input fields field data in the
     * record. The outputFields are an array of field names that the method uses to retrieve field
     * data from the record. The inputFields are the output XML element names. The XML fragment
     * will be built in the "parent" element in the Record object. Rows will be built when a
     * particular field has multiple value entries.
     *
     * @param record The Record that contains the field and data values.
     * @param outputFields The list of output fields names used to retrieve field data.
     * @param inputFields The array of input field names used to build the XML elements.
     * @param parent The parent field which will contain the generated XML fragment.
     * @throws OperationException Thrown on record field get/set error conditions.
     */
    public static void buildRowsXml(SettingsStore record, String[] outputFields,
            String[] inputFields, String parent) throws OperationException
    {
        boolean isNull = true;
        int rowCount = 0;

        // Determine the number of rows need to expand the multi valued field.
        // If no field data exists then no XML will be created.
        for (int i = 0; i < outputFields.length; i++)
        {
            // Only row 0 decides whether any data exists. The largest count over the fields with
            // data sets how many rows are built.
            if (record.getValue(outputFields[i], 0) != null)
            {
                isNull = false;
                if (record.getCount(outputFields[i]) > rowCount)
                    rowCount = record.getCount(outputFields[i]);
            }
        }

        if (isNull == true)
        {
            return;
        }
        else
        {
            String xmlString = "<"+parent+">";
            // Fields with fewer values than rowCount give empty elements in the later rows.
            for (int i = 0; i < rowCount; i++)
            {
                xmlString = xmlString + "<row>";
                for (int j = 0; j < outputFields.length; j++)
                {
                    xmlString = xmlString + buildXmlElement(outputFields[j], inputFields[j], record, i);

                }
                xmlString = xmlString + "</row>";

            }
            xmlString = xmlString + "</"+parent+">";
            record.set(parent, xmlString);
        }
    }


    /**
     * Parses the generated XML elements contained within the record field denoted by parent field
     * parameter. The method then sets the individual values within the record field. The inputFields
     * define the list of element names inside the XML segment. The outputFields denote the field
     * names in the record that will contain the values of the parsed XML segment and their
     * multi-value indices.
     *
     * @param context The execution context object.
     * @param record The record object that contains the XML data.
     * @param outputFields The list of output fields names that will contain the parsed values.
     * @param inputFields The array of elements names that are contained within the XML segment.
     * @param parent The parent field that contains the XML fragment.
     * @throws OperationException Thrown on XML and field errors.
     */
    public static void parseRowsXml(ExecutionContext context, SettingsStore record, String[] outputFields,
            String[] inputFields, String parent) throws OperationException
    {
        Vector inputFieldsv = new Vector();
        int rowCount = 0;

        if (StringUtils.isEmpty(record.get(parent)))
            return;

        for (String item : inputFields)
        {
            inputFieldsv.add(item);
        }
        
        XmlReader xmlReader = new XmlReader(context, record.get(parent));
        String xmlField = "/" + parent;
        xmlReader.select(xmlField);
        rowCount = xmlReader.count();
        String xmlRef = "";
        for (int i = 0; i < rowCount; i++)
        {
            int itemCount = 0;
            // XPath positions start at 1, while record indices start at 0.
            xmlRef = "/" + parent + "/row[" + (i + 1) + "]";
            xmlReader.select(xmlRef);
            itemCount = xmlReader.count();
            for (int j = 0; j < itemCount; j++)
            {
                int position = inputFieldsv.indexOf(xmlReader.nameAt(j));
                // An element name that is not in inputFields stops the whole parse; elements set
                // before this point stay set.
                if (position < 0)
                    throw ErrorMessages.createException("GoogleUtiltiesException",
                            "Invalid XML: Row element not allowed in XML aggregate.");

                record.setValue(outputFields[position], xmlReader.valueAt(j), i);
            }
        }

    }


    /**
     * Copies fields from source to a target. Both field arrays have the same number of
     * elements in the same order. If the field is not null
     * and contains data then that field is copied to the destination. If the source and
     * destination are the same the copy will not be made.
     *
     * @param record The source record object.
     * @param inputFields The string array that contains the source fields.
     * @param outputFields The string array that contains the target fields.
     * @throws OperationException Thrown on Record set error conditions.
     */
    public static void copyFields(SettingsStore record, String[] inputFields, String[] outputFields)
            throws OperationException
    {
        for (int i = 0; i < inputFields.length; i++)
        {
            if (!StringUtils.isEmpty(record.get(inputFields[i])))
            {
                // Names are compared ignoring case, so a field is never copied onto itself.
                if (!inputFields[i].toLowerCase().equals(outputFields[i].toLowerCase()))
                    record.set(outputFields[i], record.get(inputFields[i]));
            }
        }

    }


    /**
     * Moves fields from the output fields back to the input fields. Both field arrays have the
     * same number of elements in the same order. If the field is not null and contains data then
     * that field is moved and the original is cleared. If the source and destination are the
     * same the move will not be made.
     *
     * @param record The source record object.
     * @param inputFields The String array that contains the target fields.
     * @param outputFields The String array that contains the source fields.
     * @throws OperationException Thrown on Record set error conditions.
     */
    public static void moveFields(SettingsStore record, String[] inputFields, String[] outputFields)
            throws OperationException
    {
        for (int i = 0; i < outputFields.length; i++)
        {
            if (!StringUtils.isEmpty(record.get(outputFields[i])))
            {
                if (!outputFields[i].toLowerCase().equals(inputFields[i].toLowerCase()))
                {
                    record.set(inputFields[i], record.get(outputFields[i]));
                    // The source is cleared only after the copy, and only when the names differ,
                    // so a field is never wiped onto itself.
                    record.set(outputFields[i], null);
                }
            }
        }

    }


    /**
     * Creates a valid Google ID URL from a raw ID. The actual URL format depends upon the id and
     * the idType. If the id value is a URL, then the original id is returned.
     *
     * @param id An id string which may represent the id or document id.
     * @param idType contains a string that denotes whether the id value represents "id" or
     *            "parentid".
     * @return A String that contains the generated URL.
     * @throws OperationException The id type is undefined.
     */
	public static String buildIdUrl(String id, String idType) throws OperationException
	{
		String rawId = "";
		String urlId = "";

		// A value that is already an https URL is returned without normalisation or a check of
		// idType.
		if (id.startsWith("https://"))
		{
			return id;
		}
		else
		{
			rawId = StringUtils.normalizeId(id);
		}

		if (idType.toLowerCase().equals("id"))
		{
			urlId = "https://docs.google.com/feeds/id/" + rawId;
		}
		else if (idType.toLowerCase().equals("parentid"))
		{
			urlId = "https://docs.google.com/feeds/default/private/full/" + rawId;
		}
		else
		{
			throw ErrorMessages.createException("GoogleUtilitiesException",
					"The Id and/or Id type is invalid.");
		}

		return urlId;

	}


	/**
	 * Extracts the raw google document id from the provided id URL.
	 *
	 * @param id The source URL that contains a Google URL.
	 * @return A string that represents the raw document id.
	 * @throws OperationException
	 */
	public static String extractId(String id) throws OperationException
	{
		String returnId = null;

		if (id == null)
		{
			return null;
		}

		if (id.startsWith("https://"))
		{
			// Normalize the id if the URL contains a query string.
			String normalizedId = StringUtils.removeQuery(id);
			
			// Require a : or . character in the last item of the URL.
			String[] itemArray = normalizedId.split("/");
			// If the last path part has no ':' or '.', it is dropped and the shorter URL is tried
			// again. This works from the original id, so a query string cut off here is handled
			// again in the next call.
			if (!itemArray[itemArray.length-1].contains(":") && !itemArray[itemArray.length-1].contains("."))
			{
			    // Otherwise strip the last item and try again.
			    return extractId(id.substring(0,id.lastIndexOf('/')));
			}
			else
			{			
			    returnId = normalizedId.substring(normalizedId.lastIndexOf('/') + 1);
			}
		}
		else
		{
			returnId = id;
		}

		return returnId;
	}


}
