package LorveTia;

/**
 * Runs the geocode operation on the Address input and hands on each row it pushes once
 * mapFields has given the row's fields their output names.
 */
public abstract class ResultMapper implements Operation, RowReceiver {
   protected ExecutionContext request;

   /**
    * Renames the fields of one pushed row in place.
    */
   protected abstract void mapFields(SettingsStore row) throws OperationException;

   public String describe() {
      return new GeocodeOperation().describe();
   }

   public void execute(ExecutionContext request) throws OperationException {
      // processResult reads this field, so rows can only be handled after execute has set it.
      this.request = request;
      SettingsStore settings = request.getInputs();
      ConnectionHelper.configure(request, settings);
      request.dispatch(new GeocodeOperation(), settings, this);
   }

   public void processResult(SettingsStore row) throws OperationException {
      mapFields(row);
      // finish is called once for every row, after that row's fields are renamed.
      request.finish();
   }
}
