package LorveTia;

import java.util.Hashtable;

/**
 * Runs the stored procedure that the script's Operation input names.
 */
public class StoredProceduresCommand implements Operation, RowReceiver {

   protected ExecutionContext request;

   /**
    * The operations by name; each call gets a new instance.
    */
   protected static final Hashtable<String, Class> OPERATIONS = new Hashtable<String, Class>();

   static {
      // Keys are in lower case, since execute looks up the lowered Operation name.
      OPERATIONS.put("googleauth", ClientLoginOperation.class);
      OPERATIONS.put("googledatasearch", DataSearchOperation.class);
      OPERATIONS.put("googledataupdate", UpdateEntryOperation.class);
      OPERATIONS.put("googledatadelete", DataDeleteOperation.class);
      OPERATIONS.put("googlecalcolorget", CalendarColorsGet.class);
      OPERATIONS.put("googlecontactlist", GoogleContactList.class);
      OPERATIONS.put("googlegeocode", GeocodeOperation.class);
      OPERATIONS.put("googledistance", DistanceMatrixOperation.class);
      OPERATIONS.put("googletasklist", ListTasksOperation.class);
      OPERATIONS.put("googleplusactivityget", PlusActivityGet.class);
      OPERATIONS.put("googlesheetdeleteworksheet", DeleteWorksheetOperation.class);
      OPERATIONS.put("googlesearchweb", SearchWebOperation.class);
      OPERATIONS.put("googletalksend", TalkSendOperation.class);
      OPERATIONS.put("googletalkbuddies", TalkBuddiesOperation.class);
   }

   public String describe() {
      StringBuffer sb = new StringBuffer();
      sb.append("<rsb:info                     desc='Run a stored procedure.'>");
      sb.append("<input name='operation'       desc='The name of the operation to run.' required='true' />");
      sb.append("<input name='*'               desc='Inputs may vary for various operations.' />");
      sb.append("<output name='*'              desc='Outputs may vary for various operations.' />");
      sb.append("</rsb:info>");
      return sb.toString();
   }

   public void execute(ExecutionContext request) throws OperationException {
      this.request = request;
      SettingsStore settings = request.getInputs();
      ConnectionHelper.configure(request, settings);
      // A missing Operation input becomes empty, which matches no key and is reported as not
      // supported.
      String name = StringUtils.valueOrDefault(settings.get("Operation"), "");
      Class cls = OPERATIONS.get(name.toLowerCase());
      if (cls == null) {
         throw ErrorMessages.createException("StoredProceduresException", "The stored procedure operation {0} is not supported.", name);
      }
      Operation handler;
      try {
         // Each listed class needs an accessible no-argument constructor; any failure here is
         // reported as the operation not being created.
         handler = (Operation) cls.getDeclaredConstructor().newInstance();
      } catch (Exception ex) {
         throw ErrorMessages.createException("StoredProceduresException", "The operation {0} could not be created: {1}", name, ex);
      }
      // This command is passed as the receiver, so the rows of the operation come back to
      // processResult.
      request.dispatch(handler, settings, this);
   }

   /**
    * Hands each row of the operation on.
    */
   public void processResult(SettingsStore settings) throws OperationException {
      request.finish();
   }
}
