/*
 * Picks a calendar operation from the action input (Get, Post, Merge or Delete), checks the inputs
 * that action allows, and hands the chosen handler to request.dispatch with this object as the
 * receiver. Results come back through processResult, which rebuilds the reminder lists and keeps
 * the paging count. Paging state lives in the rows@next setting as "token:pagesFetched": execute
 * splits it into pagetoken and pagesFetched, and processResult writes it back with the new count.
 * Before dispatch, expandReminders turns the semicolon lists ReminderMethods and ReminderMinutes
 * into indexed values, and joinReminders turns returned values back into lists.
 */
package LorveTia;

/**
 * Connector that performs get, insert, update and delete operations on calendars.
 */
public class CalendarsConnector implements Operation, RowReceiver {

   /**
    * Set by execute and read by processResult, which calls finish on it for each page that is
    * within the page limit.
    */
   protected ExecutionContext request;
   /**
    * Label of the remote operation chosen for the action, for example googlecalListGet for a Get
    * with an ID; reset to empty at the start of every execute.
    */
   protected String          operation;
   /**
    * Handler chosen by execute for the action and passed to request.dispatch.
    */
   protected Operation       handler;
   /**
    * Count of pages delivered so far; restored from the suffix of rows@next in execute and
    * increased once per result in processResult.
    */
   protected int             pagesFetched = 0;
   /**
    * Page limit taken from the MaxItems setting; 0 means no limit, as processResult checks
    * maxPages == 0 before comparing.
    */
   protected int             maxPages     = 0;
   /**
    * Builds the metadata as an rsb:info fragment: inputs are open-ended because each action
    * accepts different columns, and returned entities carry an id.
    */
   public String describe() {
      StringBuffer sb = new StringBuffer();
      // connector tag
      sb.append("<rsb:info                     desc='Perform an operation on calendars.'>");

      sb.append("<input name='*'               desc='Inputs may vary for various operations.' />");

      sb.append("<output name='id'             desc='Id of the returned entity.' />");
      sb.append("<output name='*'              desc='Entities may be returned with many values.' />");

      sb.append("</rsb:info>");
      return sb.toString();
   }

   /**
    * Base connector execute method.
    */
   public void execute(ExecutionContext request) throws OperationException {
      operation = "";
      this.request = request;
      SettingsStore settings = request.getInputs();
      String action = request.getInput("action");
      ConnectionHelper.configure(request, settings);
      ParameterValidator.validate(request, settings, "Calendars", new String[] { "maxresults", "maxitems",
            "orderby" });
      // A zero or missing limit leaves paging unbounded; see processResult.
      maxPages = StringUtils.parseInt(settings.get("MaxItems"));
      // rows@next is split at its last colon, so a token that contains colons stays whole:
      // "abc:def:2" gives pagetoken "abc:def" and pagesFetched 2. A value without a colon is
      // ignored.
      if (!StringUtils.isEmpty(settings.get("rows@next"))) {
         String rowsNext = settings.get("rows@next");
         if (rowsNext.contains(":")) {
            int lastIndex = rowsNext.lastIndexOf(":");
            settings.set("pagetoken", rowsNext.substring(0, lastIndex));
            pagesFetched = StringUtils.parseInt(rowsNext.substring(lastIndex + 1));
         } // end if
      } // end if
      if (action.equals("Get")) {
         // Only allow id (and showhidden) to be filtered on
         SettingsStore whereClause = ((LanguageService)request.getService("language.service")).getRecord("_where");
         if (whereClause != null) {
            for (String param : whereClause.getNames()) {
               if (!param.toLowerCase().equals("id") && !param.toLowerCase().equals("showhidden")) {
                  throw ErrorMessages.createException("CalendarsException", "Only filtering by Id is supported for the {0} table.",
                        new Object[] { "Calendars" });
               }
            }
         }
         // With an ID the single-calendar get runs; otherwise the list query runs and may page.
         if (!StringUtils.isEmpty(request.getInput("ID"))) {
            operation = "googlecalListGet";
            handler = new CalendarGet();
         } else {
            operation = "googlecalListList";
            handler = new CalendarListQuery();
         } // end if
      } else if (action.equals("Post")) {
         // With an ID the calendar is added to the calendar list, which takes reminders; without
         // one a new calendar is created, which needs Summary and takes no reminders.
         if (!StringUtils.isEmpty(request.getInput("ID"))) {
            // User specified a Calendar Id to insert. For this must insert into the calendar list.
            operation = "googlecalListInsert";
            handler = new CalendarListInsertOperation();
            expandReminders(settings);
         } else {
            // No Calendar Id specified. For this must insert as a new calendar.
            operation = "googlecalInsert";
            handler = new InsertCalendar();
            // A new calendar is rejected without a Summary.
            if (StringUtils.isEmpty(request.getInput("Summary"))) {
               throw ErrorMessages.createException("CalendarsException",
                     "You must specify a calendar summary (title) to create a calendar.");
            }
            // Reminders are rejected for a new calendar, even when only one of the two lists is
            // given.
            if (!StringUtils.isEmpty(request.getInput("ReminderMethods"))
                  || !StringUtils.isEmpty(request.getInput("ReminderMinutes"))) {
               throw ErrorMessages.createException("CalendarsException",
                     "You cannot set reminders when creating a new calendar. Default reminders will be used.");
            }
         }
      } else if (action.equals("Merge")) {
         // An update is refused without an ID.
         if (StringUtils.isEmpty(request.getInput("ID"))) {
            throw ErrorMessages.createException("CalendarsException",
                  "You cannot set reminders when creating a new calendar. Default reminders will be used.");
         }
         // Columns from group (a), the calendar-list columns, and group (b), the calendar columns,
         // cannot be mixed in one update, because each group goes to a different handler.
         if ((!StringUtils.isEmpty(request.getInput("ColorId"))
               || !StringUtils.isEmpty(request.getInput("Hidden"))
               || !StringUtils.isEmpty(request.getInput("Selected"))
               || !StringUtils.isEmpty(request.getInput("SummaryOverride"))
               || !StringUtils.isEmpty(request.getInput("ReminderMethods")) || !StringUtils.isEmpty(request
               .getInput("ReminderMinutes")))
               && (!StringUtils.isEmpty(request.getInput("Description"))
                     || !StringUtils.isEmpty(request.getInput("Location"))
                     || !StringUtils.isEmpty(request.getInput("Summary")) || !StringUtils.isEmpty(request
                     .getInput("Timezone")))) {
            throw ErrorMessages.createException("CalendarsException",
                  "You can update only either one of the following combinations, used to perform different operations: "
                        + "(a) ColorId, Hidden, Selected SummaryOverride, and Reminders or " + "(b) Description, Location, Summary, and Timezone. ");
         }
         // Any group (a) column sends the update to the calendar list, and reminders are expanded
         // for it.
         if (!StringUtils.isEmpty(request.getInput("ColorId"))
               || !StringUtils.isEmpty(request.getInput("Hidden"))
               || !StringUtils.isEmpty(request.getInput("Selected"))
               || !StringUtils.isEmpty(request.getInput("SummaryOverride"))
               || !StringUtils.isEmpty(request.getInput("ReminderMethods")) || !StringUtils.isEmpty(request
               .getInput("ReminderMinutes"))) {
            // Use CalendarList
            operation = "googlecalListUpdate";
            handler = new UpdateCalendarList();
            expandReminders(settings);
         } else if (!StringUtils.isEmpty(request.getInput("Description"))
               || !StringUtils.isEmpty(request.getInput("Location"))
               || !StringUtils.isEmpty(request.getInput("Summary"))
               || !StringUtils.isEmpty(request.getInput("Timezone"))) {
            // Use Calendars
            operation = "googlecalUpdate";

            // Only group (b) columns are present, so the calendar itself is updated and reminders
            // are not expanded.
            handler = new CalendarUpdate();
         } else {
            // An update that names no column from either group fails.
            throw ErrorMessages.createException("CalendarsException", "You must specify at least one of ColorId, Hidden, Selected, SummaryOverride, "
                  + "ReminderMethods, ReminderMinutes, Description, Location, Summary, or Timezone to update a calendar.");
         } // end if
      } else if (action.equals("Delete")) {
         // Delete needs an ID and always removes the entry from the calendar list.
         if (StringUtils.isEmpty(request.getInput("ID"))) {
            throw ErrorMessages.createException("CalendarsException", "You must specify a calendar Id to delete a calendar.");
         } else {
            operation = "googlecalListDelete";
            handler = new CalendarListDeleteOperation();
         }// end if
      } else {
         throw ErrorMessages.createException("CalendarsException",
               "Action not supported. You must execute SELECT, UPDATE, INSERT, or DELETE.");
      } // end if
      // The handler runs with the same settings store that execute prepared, including pagetoken
      // and the expanded reminder values; results come back through processResult.
      request.dispatch(handler, settings, this);
   }

   /**
    * Callback method for request.dispatch().
    */
   public void processResult(SettingsStore settings) throws OperationException {
      // Reminder values are joined before the page check, so the lists are rebuilt even on a page
      // past the limit.
      joinReminders(settings);
      pagesFetched++;
      // Example with maxPages 3 and rows@next "t:1": the count goes to 2, the page finishes, and
      // with a next token rows@next becomes "t2:2". On the next call the count goes to 3; the page
      // still finishes but no rows@next is written, because 3 < 3 is false. A count above the
      // limit does not call finish.
      if (pagesFetched <= maxPages || maxPages == 0) {
         // remember the token of the next page
         if (!StringUtils.isEmpty(settings.get("nextpagetoken"))
               && (pagesFetched < maxPages || maxPages == 0)) {
            // The count is stored after the last colon so that execute can split it off again with
            // lastIndexOf.
            settings.set("rows@next",
                  settings.get("nextpagetoken") + ":" + pagesFetched);
         }
         request.finish();
      }
   }

   /**
    * Splits the semicolon lists into indexed remindersmethod and remindersminutes values for the
    * handler. Both lists absent means no reminders; exactly one present, or lists of different
    * lengths, is an error.
    */
   public void expandReminders(SettingsStore settings) throws OperationException {
      if (settings.get("ReminderMethods") == null && settings.get("ReminderMinutes") == null) {
         // No reminders specified.
         return;
      } else if (settings.get("ReminderMethods") == null || settings.get("ReminderMinutes") == null) {
         // Only one of the two lists was given, so there is nothing to pair it with.
         throw ErrorMessages.createException("CalendarsException",
               "You must specify the same number of ReminderMethods and ReminderMinutes.");
      } // end if
      // Example: ReminderMethods "email; popup" and ReminderMinutes "10;30" give
      // remindersmethod[0]="email", [1]="popup" and remindersminutes[0]="10", [1]="30" after
      // trimming.
      String[] remMethods = settings.get("ReminderMethods").split(";");
      String[] remMinutes = settings.get("ReminderMinutes").split(";");
      // Each method must pair with a minutes value at the same index.
      if (remMethods.length != remMinutes.length) {
         throw ErrorMessages.createException("CalendarsException",
               "You must specify the same number of ReminderMethods and ReminderMinutes.");
      } // end if
      for (int i = 0; i < remMethods.length; i++) {
         settings.setValue("remindersmethod", remMethods[i].trim(), i);
         settings.setValue("remindersminutes", remMinutes[i].trim(), i);
      } // end for
   } // end expandReminders

   /**
    * Joins the indexed reminder methods and minutes into the semicolon-separated ReminderMethods and
    * ReminderMinutes values of the settings store.
    */
   private void joinReminders(SettingsStore settings) throws OperationException {
      // The entry count decides how many indexed pairs are read; with none the settings stay
      // unchanged.
      int numRems = settings.getCount("RemindersMethod");
      if (numRems == 0)
         return;
      String reminderMethods = "";
      String reminderMinutes = "";
      // Entries are separated by "; " and no separator is added before the first entry: methods
      // email and popup give "email; popup".
      for (int i = 0; i < numRems; i++) {
         if (reminderMethods.length() > 0)
            reminderMethods += "; ";
         if (reminderMinutes.length() > 0)
            reminderMinutes += "; ";
         reminderMethods += settings.getValue("remindersmethod", i);
         reminderMinutes += settings.getValue("remindersminutes", i);
      } // end for
      settings.set("ReminderMethods", reminderMethods);
      settings.set("ReminderMinutes", reminderMinutes);
   } // end joinReminders
}
