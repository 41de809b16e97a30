package LorveTia;

import java.util.Hashtable;

/**
 * Searches the web with Google's web search JSON service: one page of results, each a row. Every
 * row also carries the cursor's estimatedresultcount, currentpageindex and moreresultsurl.
 */
public class SearchWebOperation extends BaseOperation implements Operation
{
  protected static String searchUrl = "http://ajax.googleapis.com/ajax/services/search/web";

  public void execute(ExecutionContext context)
    throws OperationException
  {
    this.context = context;

    if (StringUtils.isLogEnabled()) {
      StringUtils.logInputs(context, null);
    }
    String search = context.getInput("search");
    if (StringUtils.isBlank(search)) {
      throw ErrorMessages.createException("SearchException", "You must specify the Search terms.");
    }
    // For search "java" and no other inputs, this builds
    // ...web?v=1.0&q=java&rsz=large&safe=active.
    StringBuffer url = new StringBuffer(searchUrl);
    url.append("?v=1.0&q=" + StringUtils.urlEncode(search));
    // results and safesearch are lowercased but not URL-encoded, so they must be plain words like
    // those describe lists.
    url.append("&rsz=" + StringUtils.valueOrDefault(context.getInput("results"), "LARGE").toLowerCase());
    url.append("&safe=" + StringUtils.valueOrDefault(context.getInput("safesearch"), "ACTIVE").toLowerCase());
    // start and apikey go into the URL only when given.
    if (!StringUtils.isEmpty(context.getInput("start"))) {
      url.append("&start=" + StringUtils.urlEncode(context.getInput("start")));
    }
    if (!StringUtils.isEmpty(context.getInput("apikey"))) {
      url.append("&key=" + StringUtils.urlEncode(context.getInput("apikey")));
    }
    // The service asks for the page that the API key was issued for.
    Hashtable headers = new Hashtable();
    // Without a referer input the request carries no Referer header.
    if (!StringUtils.isEmpty(context.getInput("referer"))) {
      headers.put("Referer", context.getInput("referer"));
    }
    String response = sendRequest(httpGet, null, null, url.toString(), headers, null);

    this.jsonReader = new JsonReader();
    this.jsonReader.setInputData(response);
    // The service answers HTTP 200 even when it refuses a search: the status is in the body.
    String status = this.jsonReader.getValue("/json/responseStatus");
    // Any other status, including none at all, raises a SearchException with the service's
    // details.
    if (!"200".equals(status)) {
      throw ErrorMessages.createException("SearchException", "{0}: {1}", status, this.jsonReader.getValue("/json/responseDetails"));
    }
    // Output names are these keys lowercased, e.g. titleNoFormatting becomes titlenoformatting,
    // matching the names in describe.
    String[] fields = { "cacheUrl", "content", "title", "titleNoFormatting", "unescapedUrl", "url", "visibleUrl" };
    String[] cursor = { "estimatedResultCount", "currentPageIndex", "moreResultsUrl" };
    // Positions the reader so getChildCount counts the result entries.
    this.jsonReader.setXPath("/json/responseData/results");
    int count = this.jsonReader.getChildCount();
    // Result paths index from 1, so the loop runs 1..count; a page with no results gives no rows.
    for (int i = 1; i <= count; i++) {
      for (int f = 0; f < fields.length; f++) {
        context.setOutput(fields[f].toLowerCase(), this.jsonReader.getValue("/json/responseData/results/[" + i + "]/" + fields[f]));
      }
      // The cursor is the same for the whole page, so every row repeats the same three values.
      for (int c = 0; c < cursor.length; c++) {
        context.setOutput(cursor[c].toLowerCase(), this.jsonReader.getValue("/json/responseData/cursor/" + cursor[c]));
      }
      // Each result becomes one item, named "Result 1", "Result 2" and so on.
      context.pushItem("Result " + i, null);
    }
  }

  /**
   * The input and output names here must match those read and set in execute.
   */
  public String describe() {
    StringBuffer operation = new StringBuffer();
    operation.append("<rsb:info desc='Search using the Google Web search.'>");
    operation.append(commonInfo);
    operation.append(logfileInfo);

    operation.append("<input name=search                 desc='The search terms.' required='true'/>");
    operation.append("<input name=apikey                 desc='The API key affiliated with your search requests.'/>");
    operation.append("<input name=referer                desc='The referer URL associated with your API key.'/>");
    operation.append("<input name=safesearch             desc='Restricts the results by Google safe search.' values='ACTIVE,MODERATE,OFF' default='ACTIVE'/>");
    operation.append("<input name=start                  desc='The start index of the search results to return.'/>");
    operation.append("<input name=results                desc='The number of results a page holds: SMALL (4) or LARGE (8).' default='LARGE'/>");
    operation.append("<output name=cacheurl              desc='The cached URL of the search result.'/>");
    operation.append("<output name=content               desc='The content of the search result.'/>");
    operation.append("<output name=title                 desc='The formatted title of the search result.'/>");
    operation.append("<output name=titlenoformatting     desc='The unformatted title of the search result.'/>");
    operation.append("<output name=unescapedurl          desc='The unescaped URL of the search result.'/>");
    operation.append("<output name=url                   desc='The URL of the search result with the query string properly URL escaped.'/>");
    operation.append("<output name=visibleurl            desc='The URL of the search result displayed to the user.'/>");
    operation.append("<output name=estimatedresultcount  desc='The estimated count of the results returned.'/>");
    operation.append("<output name=currentpageindex      desc='The current page index.'/>");
    operation.append("<output name=moreresultsurl        desc='The URL used to get more results.'/>");
    operation.append("</rsb:info>");
    return operation.toString();
  }
}
