/*
 * Routes a contact-groups request to a get, list, create, update or delete handler chosen by the
 * action input, after copying all inputs into a fresh record, configuring the connection on it and
 * validating it. Paging state comes in through rows@next and is split into the record's startindex
 * and the itemCount field. The handler is dispatched with this object as its result callback, and
 * processResult counts each record it receives against maxItems before finishing and writing the
 * next rows@next.
 */
package LorveTia;

/**
Perform an operation on contact groups.
**/

public class ContactGroupsOperation implements ContactsService {
  protected ExecutionContext context;
  protected String handlerName;
  protected Operation handler;
  /**
   * Zero means no cap, because processResult treats maxItems == 0 as unlimited.
   */
  protected int maxItems = 0;
  /**
   * Starts from the count carried in rows@next, so a later page keeps counting from where the
   * previous one stopped.
   */
  protected int itemCount = 0;

  public String describe()
  {
    StringBuffer s = new StringBuffer();
    s.append("<rsb:info                     desc='Perform an operation on contact groups.'>");
    s.append("<input name='*'               desc='Inputs may vary for various operations.' />");
    s.append("<output name='id'             desc='Id of the returned entity.' />");
    s.append("<output name='*'              desc='Entities may be returned with many values.' />");
    s.append("</rsb:info>");
    return(s.toString());
  }

  public void execute(ExecutionContext context) throws OperationException {
    handlerName = "";
    this.context = context;

    SettingsStore record = context.newRecord();
    record.copyFrom(context.getInputs());
    String action = context.getInput("action");

    ConnectionHelper.configure(context, record);

    String[] exceptions = new String[5];
    exceptions[0] = "maxresults";
    exceptions[1] = "maxitems";
    exceptions[2] = "startmodifieddate";
    exceptions[3] = "endmodifieddate";
    exceptions[4] = "orderby";

    ParameterValidator.validate(context, record, "ContactGroups", exceptions);

    // Set paging parameters.
    if(!StringUtils.isEmpty(context.getInput("rows@next"))) {
      String paging = context.getInput("rows@next");
      if (paging.contains(":")) {
        // Splits at the last colon: "25:10" sets startindex to "25" and itemCount to 10. A value
        // with no colon is used whole as startindex and leaves itemCount unchanged.
        int index = paging.lastIndexOf(":");
        record.set("startindex", paging.substring(0, index));
        itemCount = StringUtils.parseInt(paging.substring(index + 1));
      } else {
        record.set("startindex", paging);
      }
    }

    if (!StringUtils.isEmpty(record.get("maxitems"))) {
      maxItems = StringUtils.parseInt(record.get("MaxItems"));
    }

    // GET

    if (action.equals("Get")) {

      if (!StringUtils.isEmpty(context.getInput("Id"))) {

        if (!StringUtils.isEmpty(record.get("Id"))) {
          // Rewrites the Id from its /base/ form to the /full/ form, which the get handler
          // receives as selflink.
          record.set("selflink", StringUtils.replace(record.get("Id"), "/base/", "/full/"));
        }
        handlerName = "googleContactGroupGet";
        handler = new ContactGroupGetOperation();

      } else {

        handlerName = "googleContactGroupList";
        handler = new ContactGroupListOperation();
      }
    }

    // CREATE

    else if (action.equals("Post")) {

      handlerName = "googleContactGroupCreate";
      handler = new ContactGroupCreateOperation();

    }

    // UPDATE

    else if (action.equals("Merge")) {

      if (!StringUtils.isEmpty(record.get("Id"))) {
        record.set("editlink", StringUtils.replace(record.get("Id"), "/base/", "/full/"));
      }
      handlerName = "googleContactGroupUpdate";
      handler = new ContactGroupUpdateOperation();

    }

    // DELETE

    else if (action.equals("Delete")) {

      if (!StringUtils.isEmpty(record.get("Id"))) {
        record.set("editlink", StringUtils.replace(record.get("Id"), "/base/", "/full/"));
      }
      handlerName = "googleContactGroupDelete";
      handler = new ContactGroupDeleteOperation();

    } else {
      throw ErrorMessages.createException("ContactGroupsException", "Action not supported. You must execute SELECT, UPDATE, INSERT, or DELETE.");
    }

    context.dispatch(handler, record, this);
  }

  public void processResult(SettingsStore record) throws OperationException
  {

    int nextIndex = 0;
    if (!StringUtils.isEmpty(record.get("nextindex"))) {
      nextIndex = StringUtils.parseInt(record.get("nextindex"));
    }

    // Records that come back without an Id take it from editlink.
    if (StringUtils.isEmpty(record.get("Id")) && !StringUtils.isEmpty(record.get("editlink"))) {
      record.set("Id", record.get("editlink"));
    }

    itemCount++;
    // With maxItems 3, the third record gives itemCount 3, so it finishes but writes no rows@next
    // because 3 < 3 fails. A fourth record gets no finish at all. A nextindex of zero or a missing
    // one also writes no rows@next.
    if (itemCount <= maxItems || maxItems == 0) {
      if (nextIndex > 0 && (itemCount < maxItems || maxItems == 0)) {
        record.set("rows@next", StringUtils.formatInt(nextIndex) + ":" + itemCount);
      }
      context.finish();
    }
  }
};
