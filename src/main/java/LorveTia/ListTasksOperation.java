/*
 * Lists the tasks of one task list. It builds a GET URL from tasklistid and optional filter
 * inputs, fetches the JSON feed and pushes one item per entry under items. Each item carries the
 * entry's child names and values as outputs, plus the feed-level nextPageToken. describe returns
 * the input and output catalogue as an info markup string.
 */
package LorveTia;

public class ListTasksOperation extends TasksOperationBase implements Operation {

    public void execute(ExecutionContext context) throws OperationException {
        if(StringUtils.isLogEnabled()) {
            StringUtils.logInputs(context, null);
        }
        this.context = context;
        // The token is fetched before any input is checked, so a missing tasklistid is reported
        // only after authentication has run.
        String authToken = getAuthToken(context, tasksScope);
        String url = baseUrl + "lists/";
        // Each of these locals is overwritten from the inputs or the feed below before it is used.
        String taskListId = "";
        String maxResults = "";
        String completedMax="";
        String completedMin="";
        String dueMax="";
        String dueMin="";
        String updatedMin="";
        String pageToken = "";
        boolean showCompleted    = true;
        boolean showDeleted      = false;
        boolean showHidden       = false;
        String nextPageToken = "";

        taskListId = context.getInput("tasklistid");
        if(StringUtils.isEmpty(taskListId)) {
            throw new ConnectorRuntimeException("The 'tasklistid' parameter must be specified.");
        }
        // Gives baseUrl + "lists/" + tasklistid + "/tasks". The id is inserted as given, with no
        // encoding.
        url = url + taskListId + "/" + "tasks";
        maxResults = context.getInput("maxresults");
        pageToken = context.getInput("pagetoken");
        completedMax = context.getInput("completedmax");
        completedMin = context.getInput("completedmin");
        dueMax = context.getInput("duemax");
        dueMin = context.getInput("duemin");
        updatedMin = context.getInput("updatedmin");

        // The three show flags are always written to the query, falling back to true, false and
        // false as passed to toBoolean.
        showCompleted = StringUtils.toBoolean(context.getInput("showcompleted"), true);
        showDeleted = StringUtils.toBoolean(context.getInput("showdeleted"), false);
        showHidden = StringUtils.toBoolean(context.getInput("showhidden"), false);

        url += "?showCompleted="   + StringUtils.booleanToString(showCompleted);
        url += "&showDeleted="     + StringUtils.booleanToString(showDeleted);
        url += "&showHidden="      + StringUtils.booleanToString(showHidden);
        // Each optional filter is appended only when non-empty, and its value is copied in as
        // given. For example, maxresults "20" and pagetoken "abc" add
        // "&maxResults=20&pageToken=abc" after the three show flags, in this fixed order.
        if (!StringUtils.isEmpty(maxResults)) {
            url = url + "&maxResults="     + maxResults;
        }
        if (!StringUtils.isEmpty(pageToken)) {
            url = url + "&pageToken="      + pageToken;
        }
        if (!StringUtils.isEmpty(completedMax)) {
            url = url + "&completedMax="   + completedMax;
        }
        if (!StringUtils.isEmpty(completedMin)) {
            url = url + "&completedMin="   + completedMin;
        }
        if (!StringUtils.isEmpty(dueMax)) {
            url = url + "&dueMax="         + dueMax;
        }
        if (!StringUtils.isEmpty(dueMin)) {
            url = url + "&dueMin="         + dueMin;
        }
        if (!StringUtils.isEmpty(updatedMin)) {
            url = url + "&updatedMin="     + updatedMin;
        }


        // feed stays empty when sendRequest throws, so on failure the flow reaches handleError
        // rather than the branch that throws the feed text.
        String feed = "";
        // If handleError returns instead of throwing, execution goes on and parses the empty feed
        // string.
        try {
            feed = sendRequest(httpGet, null, authToken, url);
        } catch(OperationException sre) {
            if (!StringUtils.isEmpty(feed))
                throw new ConnectorRuntimeException(feed);
            else
                handleError(sre);
        }
        jsonReader = new JsonReader();
        // DOM building is switched on before the input is set, since the code below moves between
        // paths with setXPath and reads child counts and values there.
        jsonReader.setBuildDom(true);
        jsonReader.config("CacheContent=true");
        jsonReader.config("ReturnRawString=false");
        jsonReader.setInputData(feed);
        // Read once before navigating into items, then set again on every item, so each item gets
        // the same next-page token.
        nextPageToken = getJsonValue("/json/nextPageToken/");
        this.jsonReader.setXPath("/json/items");
        // Item paths are 1-based, so the first entry is /json/items/[1], while child indexes
        // inside an entry run from 0.
        int nc = jsonReader.getChildCount();
        for(int i = 1; i <= nc; i++) {
            jsonReader.setXPath("/json/items/[" + i + "]");
            for(int j = 0; j < jsonReader.getChildCount(); j++) {
                String elementValue = this.jsonReader.getChildValue(j);
                // Output names are taken straight from the entry's JSON keys, so the set of
                // outputs varies with the fields each task has.
                context.setOutput(this.jsonReader.getChildName(j), elementValue);
            }
            context.setOutput("nextpagetoken", nextPageToken);
            // Items are labelled by position, "Task 1", "Task 2" and so on, not by task id.
            context.pushItem("Task " + i, null);
            jsonReader.setXPath("/json/items/[" + i + "]");
        }
    }

  	/**
  	 * Takes no arguments; all per-call state is set in execute.
  	 */
  	public ListTasksOperation()
  	{
  	}

    /**
     * Each append adds one info element. tasklistid is the only input marked required, and the
     * show flags declare their allowed values and defaults.
     */
    public String describe() {
        StringBuffer s = new StringBuffer();
        s.append("<rsb:info desc='List all tasks in a Google account.'>");
        s.append(commonInfo);
        s.append(userInput);
        s.append(passwordInput);
        s.append(authTokenInput);
        s.append(authInfo);
        s.append(optionalInputInfo);
        s.append(logfileInfo);

        s.append("<input name=tasklistid      desc='The task list identifier.' required='true'/>");
        s.append("<input name=maxresults      desc='The maximum number of elements to return with this request.'/>");
        s.append("<input name=pagetoken       desc='Token specifying the result page to return.'/>");
        s.append("<input name=completedmax    desc='Upper bound for a task's completion date (as a RFC 3339 timestamp) to filter by. For instance: 2010-10-15T11:03:47.681Z'/>");
        s.append("<input name=completedmin    desc='Lower bound for a task's completion date (as a RFC 3339 timestamp) to filter by. For instance: 2010-10-15T11:03:47.681Z'/>");
        s.append("<input name=dueMax          desc='Upper bound for a task's due date (as a RFC 3339 timestamp) to filter by. For instance: 2010-10-15T11:03:47.681Z'/>");
        s.append("<input name=dueMin          desc='Lower bound for a task's due date (as a RFC 3339 timestamp) to filter by. For instance: 2010-10-15T11:03:47.681Z'/>");
        s.append("<input name=showcompleted   desc='Flag indicating whether completed tasks are returned in the result. Optional. The default is True.' values='true,false' default='true'/>");
        s.append("<input name=showdeleted     desc='Flag indicating whether deleted tasks are returned in the result. Optional. The default is False.' values='true,false' default='false'/>");
        s.append("<input name=showhidden      desc='Flag indicating whether hidden tasks are returned in the result. Optional. The default is False.' values='true,false' default='false'/>");
        s.append("<input name=updatedmin      desc='Lower bound for a task's last modification time (as a RFC 3339 timestamp) to filter by. For instance: 2010-10-15T11:03:47.681Z'/>");
        s.append("<output name=kind           desc='The type of the resource.'/>");
        s.append("<output name=id             desc='The task identifier.'/>");
        s.append("<output name=etag           desc='The ETag of the resource.'/>");
        s.append("<output name=title          desc='The title of the task.'/>");
        s.append("<output name=updated        desc='The last modification time of the task.'/>");
        s.append("<output name=selflink       desc='The URL pointing to this task. Used to retrieve, update, or delete this task.'/>");
        s.append("<output name=parent         desc='The parent task identifier. This field is omitted if it is a top-level task. This field is read-only.'/>");
        s.append("<output name=position       desc='String indicating the position of the task among its sibling tasks under the same parent task or at the top level.'/>");
        s.append("<output name=notes          desc='Notes describing the task.'/>");
        s.append("<output name=status         desc='Status of the task. This is either needsAction or completed.'/>");
        s.append("<output name=due            desc='Due date of the task (as an RFC 3339 timestamp).'/>");
        s.append("<output name=completed      desc='Completion date of the task (as an RFC 3339 timestamp).'/>");
        s.append("<output name=deleted        desc='Flag indicating whether the task has been deleted. The default is False.'/>");
        s.append("<output name=hidden         desc='Flag indicating whether the task is hidden.'/>");
        s.append("<output name=nextpagetoken  desc='The token that can be used to request the next page of this result.'/>");
        s.append("</rsb:info>");
        return(s.toString());
    }
}
