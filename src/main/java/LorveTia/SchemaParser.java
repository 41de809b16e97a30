/*
 * Collects schema metadata from a stream of XML records into lists of columns and parameters, plus
 * a title and summary. processResult runs once per record and sorts it by its info:type attribute.
 * A record without that attribute becomes a plain column, summary sets the title and description,
 * data becomes a detailed column, and input or output becomes a parameter; any other type is
 * ignored. Results build up across calls, so both vectors keep record order and a later summary
 * replaces an earlier one.
 */
package LorveTia;

class SchemaParser implements RowReceiver {
public java.util.Vector columns = new java.util.Vector();
public java.util.Vector parameters = new java.util.Vector();
public String title = "";
public String summary = "";

public SchemaParser() {
}

public void processResult(SettingsStore nextRecord) throws OperationException {

// Each record must be an XmlRecord; a record of any other SettingsStore type makes this cast throw
// ClassCastException.
XmlRecord rec = (XmlRecord)nextRecord;
AttributeItem attr = rec.getAttributes();
if(attr.getAttribute("info:type") == null) {
ColumnInfo ci = new ColumnInfo();
// Only the column name goes through StringUtil.decode. The other values are stored as they are
// returned.
ci.name = StringUtil.decode(attr.getAttributeValue("columnname", false));
ci.dataType = attr.getAttributeValue("datatype", false);
ci.description = attr.getAttributeValue("description", false);
ci.key = attr.getAttributeValue("iskey", false);
columns.add(ci);
}
else if(attr.getAttribute("info:type").equals("summary")) {
this.title = attr.getAttribute("info:title");
this.summary = attr.getAttribute("info:description");
}
else if(attr.getAttribute("info:type").equals("data")) {
ColumnInfo ci = new ColumnInfo();
ci.name = StringUtil.decode(attr.getAttributeValue("info:name", false));
ci.alias = attr.getAttributeValue("info:alias", false);
ci.dataType = attr.getAttributeValue("info:datatype", false);
ci.columnSize = attr.getAttributeValue("info:columnsize", false);
ci.description = attr.getAttributeValue("info:description", false);
ci.key = attr.getAttributeValue("info:iskey", false);
ci.value = attr.getAttributeValue("info:value", false);
ci.readOnly = attr.getAttributeValue("info:isreadonly", false);
columns.add(ci);
}
else if(attr.getAttribute("info:type").equals("input") || attr.getAttribute("info:type").equals("output")) {
ParameterInfo pi = new ParameterInfo();

pi.name = attr.getAttributeValue("info:name", false);
pi.description = attr.getAttributeValue("info:description", false);
pi.required = attr.getAttributeValue("info:required", false);
// pi.type holds the info:type value itself, so here it is always input or output.
pi.type = attr.getAttributeValue("info:type", false);
pi.defaultValue = attr.getAttributeValue("info:default", false);

// A parameter without a name is dropped. Missing description, required and type values get
// defaults, for example false for required.
if(pi.name == null) return;
if(pi.description == null) pi.description = "";
if(pi.required == null) pi.required = "false";
if(pi.type == null) pi.type = "";
if(pi.description == null) pi.description = "";

parameters.add(pi);
}
}
}
