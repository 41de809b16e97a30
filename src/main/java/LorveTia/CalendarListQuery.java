/*
 * Lists the calendars on the user's calendar list with one paged GET and turns each returned item
 * into one output row. execute copies the optional inputs into query parameters and sends the
 * request with an authorization obtained for calendarScope. It then walks the JSON response with a
 * DOM-building JsonReader kept in the inherited jsonReader field. describe returns text listing
 * the same inputs and the outputs that execute writes.
 */
package LorveTia;

import java.util.Enumeration;
import java.util.Hashtable;

public class CalendarListQuery extends BaseOperation implements Operation
{
    public void execute(ExecutionContext req)
        throws OperationException
    {
        context = req;

        if (StringUtils.isLogEnabled())
        {
            StringUtils.logInputs(req, (String[]) null);
        }

        String auth = getAuthorization(req, calendarScope);
        String path = calendarListUrl;

        // Only inputs with text are added, so an empty maxresults, minaccessrole or pagetoken
        // leaves that parameter out of the URL entirely.
        Hashtable queryParams = new Hashtable();
        String maxResults = req.getInput("maxresults");
        if (!StringUtils.isEmpty(maxResults)) queryParams.put("maxResults", maxResults);

        String minAccessRole = req.getInput("minaccessrole");
        if (!StringUtils.isEmpty(minAccessRole)) queryParams.put("minAccessRole", minAccessRole);

        String pageToken = req.getInput("pagetoken");
        if (!StringUtils.isEmpty(pageToken)) queryParams.put("pageToken", pageToken);

        // showHidden is the one parameter that is always sent; false is passed to toBoolean as the
        // default, and the text from booleanToString is lowercased.
        boolean showHidden = StringUtils.toBoolean(req.getInput("showhidden"), false);
        queryParams.put("showHidden", StringUtils.booleanToString(showHidden).toLowerCase());

        // Joins the pairs into a query string, with '?' before the first pair and '&' before each
        // later one. Hashtable enumeration order is unspecified, so with maxresults=10 the result
        // may be ?maxResults=10&showHidden=... or the same two pairs swapped.
        StringBuffer args = new StringBuffer();
        Enumeration e = queryParams.keys();
        while(e.hasMoreElements())
        {
            String key = (String) e.nextElement();
            String val = (String) queryParams.get(key);
            if (args.length() == 0) {
                args.append("?");
            } else {
                args.append("&");
            }
            args.append(key).append("=").append(val);
        }
        String query = path + args.toString();

        String respText = "";
        // Failures are passed to handleError with the caught exception; the JSON parsing below
        // runs on respText whenever control leaves this block normally.
        try {
            respText = sendRequest(httpGet, null, auth, query);
        } catch (OperationException e2) {
            if (!StringUtils.isEmpty(respText))
            {
                throw new ConnectorRuntimeException(respText);
            }
            handleError(e2);
        }
        // A new reader is made on each call, and DOM mode is turned on before the input is set;
        // the loops below move through the response with setXPath, including the '..' steps.
        jsonReader = new JsonReader();
        jsonReader.setBuildDom(true);
        jsonReader.config("CacheContent=true");
        jsonReader.config("ReturnRawString=false");
        jsonReader.setInputData(respText);
        String fldName = "";
        String fldValue = "";
        // Read once, before the item loop, and copied onto every row, so each pushed item carries
        // the same nextpagetoken.
        String nextToken = jsonReader.getValue("/json/nextPageToken/");

        jsonReader.setXPath("/json/items");
        int rowCount = jsonReader.getChildCount();
        // Items are addressed 1-based in the XPath, [1] through [rowCount], while the fields
        // inside an item are indexed from 0 by getChildValue and getChildName.
        for (int i=1; i<=rowCount; i++) {

            jsonReader.setXPath("/json/items/[" + i + "]");
            for (int f=0; f<jsonReader.getChildCount(); f++) {
                fldValue = jsonReader.getChildValue(f);
                fldName = jsonReader.getChildName(f);

                // defaultReminders holds an array of reminder objects. Each field of each reminder
                // is written as 'reminders' + field name + '#', so a field named method gives
                // remindersmethod#, matching the names in describe.
                if (fldName.equals("defaultReminders"))
                {
                    jsonReader.setXPath("/json/items/[" + i + "]/defaultReminders");
                    for (int m=1; m<=jsonReader.getChildCount(); m++)
                    {
                        jsonReader.setXPath("/json/items/[" + i + "]/defaultReminders/[" + m + "]");
                        for (int n=0; n<jsonReader.getChildCount(); n++)
                        {
                            fldValue = jsonReader.getChildValue(n);
                            fldName = jsonReader.getChildName(n);
                            req.setOutput("reminders" + fldName + "#", fldValue);
                        }
                        // Returns to the defaultReminders array so the m loop's getChildCount
                        // counts reminders again, not the fields of the reminder just read.
                        jsonReader.setXPath("..");
                    }
                    // Steps back from defaultReminders to the item, so the outer loop's
                    // getChildCount and getChildValue refer to the item again.
                    jsonReader.setXPath("..");
                } else {
                    // Ordinary fields are written under their JSON field name exactly as the
                    // response spells it.
                    req.setOutput(fldName, fldValue);
                }
            }
            req.setOutput("nextpagetoken", nextToken);
            // Comes after every setOutput call for item i, an order kept for each row; the label
            // numbers the items from 1.
            req.pushItem("Calendar List " + i, (String) null);
        }

    }

    /**
     * Builds the description as one string: the shared info blocks from the base class, then the
     * four inputs and the outputs execute produces. Names ending in # are the repeated reminder
     * fields.
     */
    public String describe()
    {
        StringBuffer r = new StringBuffer();

        r.append("<rsb:info desc='List calendars on the user's calendar list.'>");
        r.append(commonInfo);
        r.append(authInfo);
        r.append(accountInfo);
        r.append(tokenInfo);
        r.append(proxyInfo);
        r.append(sslInfo);
        r.append(logfileInfo);

        r.append("<input name=maxresults         desc='Maximum number of entries returned on one result page.'/>");
        r.append("<input name=minaccessrole      desc='The minimum access role for the user in the returned entires. Optional. The default is no restriction.' values='freeBusyReader,owner,reader,writer' />");
        r.append("<input name=pagetoken          desc='Token specifying which result page to return.'/>");
        r.append("<input name=showhidden         desc='Whether to show hidden entries. Optional. The default is False.' default='false'/>");

        r.append("<output name=kind              desc='The type of the resource.'/>");
        r.append("<output name=id                desc='The identifier of the calendar.'/>");
        r.append("<output name=etag              desc='The ETag of the resource.'/>");
        r.append("<output name=summary           desc='Title of the calendar. Read-only.'/>");
        r.append("<output name=description       desc='Description of the calendar. Optional. Read-only.'/>");
        r.append("<output name=location          desc='Geographic location of the calendar as free-form text. Optional. Read-only.'/>");
        r.append("<output name=timezone          desc='The time zone of the calendar. Optional. Read-only.'/>");
        r.append("<output name=summaryoverride   desc='The summary that the authenticated user has set for this calendar.'/>");
        r.append("<output name=colorid           desc='The color of the calendar. This is an ID referring to an entry in the \"calendar\" section of the colors definition (see the \"colors\" endpoint).'/>");
        r.append("<output name=hidden            desc='Whether the calendar has been hidden from the list.'/>");
        r.append("<output name=selected          desc='Whether the calendar content shows up in the calendar UI.'/>");
        r.append("<output name=accessrole        desc='The effective access role that the authenticated user has on the calendar.'/>");
        r.append("<output name=remindersmethod#  desc='The method used by this reminder.'/>");
        r.append("<output name=remindersminutes# desc='Number of minutes before the start of the event when the reminder should trigger.'/>");
        r.append("<output name=nextpagetoken     desc='The token that can be used to request the next page of this result.'/>");

        r.append("</rsb:info>");

        return r.toString();
    }
}
