/*
 * Runs one of four access-control-list actions on a document. execute checks the input the action
 * requires, picks the matching operation and renames the inputs, then dispatches the operation
 * with itself as the receiver. processResult maps the renamed fields back onto the returned record
 * and finishes the context.
 */
package LorveTia;

public class DocumentsAclCommand
    implements Operation, RowReceiver
{

  protected ExecutionContext context;
  protected String entityName;
  protected Operation operation;

  public DocumentsAclCommand() {}

  public String describe()
  {
    // Returns a fixed descriptor saying that inputs vary and that the output carries an id plus
    // other values.
    return new StringBuffer("<rsb:info                     desc='Perform an operation on Documents action control groups.'>").append("<input name='*'               desc='Inputs may vary for various operations.' />").append("<output name='id'             desc='Id of the returned entity.' />").append("<output name='*'              desc='Entities may be returned with many values.' />").append("</rsb:info>").toString();
  }

  public void execute(ExecutionContext context)
      throws OperationException
  {
    entityName = "";
    this.context = context;
    SettingsStore record = context.getInputs();
    // Config values are loaded into the same store as the inputs, so the operation gets both from
    // one record.
    record.load(context.getConfig());
    String action = context.getInput("action");
    ConnectionHelper.configure(context, record);
    // Get and Post need DocumentId, and Merge and Delete need Id. Any other action is rejected
    // before anything is dispatched.
    if (action.equals("Get")) {
      if (StringUtils.isEmpty(record.get("DocumentId"))) {
        throw ErrorMessages.createException("DocumentsACLException", "You must specify a document Id for the document or folder you are trying to get access control lists for.");
      }

      entityName = "googleDocsACLList";
      operation = new AclListOperation();
    } else if (action.equals("Post")) {
      if (StringUtils.isEmpty(record.get("DocumentId"))) {
        throw ErrorMessages.createException("DocumentsACLException", "You must specify a document Id for the document or folder you are trying to get access control lists for.");
      }

      entityName = "googleDocsACLAdd";
      operation = new AclAddOperation();
    } else if (action.equals("Merge")) {
      if (StringUtils.isEmpty(record.get("Id"))) {
        throw ErrorMessages.createException("DocumentsACLException", "You must specify a document Id for the document or folder you are trying to add an access control list for.");
      }

      entityName = "googleDocsACLUpdate";
      operation = new AclUpdateOperation();
    } else if (action.equals("Delete")) {
      if (StringUtils.isEmpty(record.get("Id"))) {
        throw ErrorMessages.createException("DocumentsACLException", "You must specify a document Id for the document or folder you are trying to add an access control list for.");
      }

      entityName = "googleDocsACLDelete";
      operation = new AclDeleteOperation();
    } else {
      throw ErrorMessages.createException("DocumentsACLException", "Action not supported. You must execute SELECT, UPDATE, INSERT, or DELETE.");
    }

    // Id is copied to aclid, and DocumentId is turned into an id URL by buildIdUrl; processResult
    // reverses both on the way back.
    if (!StringUtils.isEmpty(record.get("Id"))) {
      record.set("aclid", record.get("Id"));
    }
    if (!StringUtils.isEmpty(record.get("DocumentId"))) {
      record.set("id", XmlFieldUtils.buildIdUrl(record.get("DocumentId"), "Id"));
    }
    // Results come back through processResult on this object.
    context.dispatch(operation, record, this);
  }

  public void processResult(SettingsStore record)
      throws OperationException
  {
    // Restores Id from aclid, and restores DocumentId from the caller's input as reduced by
    // extractId, so results carry the names the caller used.
    if (!StringUtils.isEmpty(record.get("aclid"))) {
      record.set("Id", record.get("aclid"));
    }
    if (!StringUtils.isEmpty(context.getInput("DocumentId"))) {
      record.set("DocumentId", XmlFieldUtils.extractId(context.getInput("DocumentId")));
    }

    context.finish();
  }
}
