/*
 * Turns a search request JSON, plus the optional servlet request, into typed search settings, all
 * parsed in the constructor. These settings are the date range, paging, time slice, time zone,
 * view field, the user's date-time format and a query string. Unless an alternative data source is
 * in use, the query string goes through tag replacement, backslash doubling and SearchQueryEngine
 * translation, in that order. Afterwards limit, start index and query can be overwritten through
 * setters, so later readers see whatever was set last.
 */
package com.calvodex.ads.fw.common.search;

import com.calvodex.ads.fw.common.antlr.searchquery.SearchQueryEngine;
import com.calvodex.ads.fw.common.i18n.I18NUtil;
import com.calvodex.ads.fw.common.search.handlers.TagHandler;
import com.calvodex.ads.fw.common.search.util.SearchUtil;
import com.calvodex.ads.fw.common.user.UserHandler;
import com.calvodex.ads.fw.common.util.PersonalizeUtil;

import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class SearchRequest {

    /**
     * Candidate values for the constructor's type argument. The constructor stores the int it is
     * given without checking it against these.
     */
    public static final int TABLE = 1;
    public static final int GRAPH = 2;
    public static final int TOP_LEAST = 3;

    private JSONObject request;
    private long startTime;
    private long endTime;
    private long limit;
    private long startIndex;
    private boolean isLimitRestricted = false;
    private String timeSlice;
    private TimeZone timeZone;
    private String dateTimeFormat;
    private String viewField;
    private String query;
    private HttpServletRequest httpServletRequest;

    /**
     * Opaque value carried with the request; this class only stores and returns it.
     */
    private Object additionalParam = null;

    public void setAdditionalParam(Object addParam){
        this.additionalParam = addParam;
    }

    public Object getAdditionalParam(){
        return this.additionalParam;
    }

    private int requestType = -1;

    public int getRequestType() {
        return requestType;
    }

    public SearchRequest(JSONObject request, HttpServletRequest httpServletRequest,int type) throws Exception {
        requestType = type;
        this.request = request; //no i18n
        this.httpServletRequest = httpServletRequest;

        JSONObject date;
        // DATE may arrive either as a nested object or as a string holding JSON, and both yield
        // the same object. A missing DATE throws JSONException from get.
        if(request.get("DATE") instanceof JSONObject){
            date = request.getJSONObject("DATE");
        }
        else {
            date = new JSONObject(request.getString("DATE"));
        }
        // startDate and endDate are required, so construction fails with JSONException if either
        // is absent.
        startTime = date.getLong("startDate");//no i18n
        endTime = date.getLong("endDate"); //no i18n

        // FROM defaults to 0 and LIMIT to 10 when absent.
        startIndex = request.optLong("FROM");//no i18n
        limit = request.optLong("LIMIT", 10); //no i18n

        // A missing interval leaves timeSlice null rather than empty.
        timeSlice = date.optString("interval", null);//no i18n

        // An unrecognized zone id makes TimeZone.getTimeZone return GMT, not the Asia/Kolkata
        // default.
        timeZone = TimeZone.getTimeZone(request.optString("TIMEZONE", "Asia/Kolkata")); //no i18n

        isLimitRestricted = request.optBoolean("isLimitRestricted", false); //no i18n

        viewField = request.optString("VIEWFIELD", null);//no i18n

        Long userId;
        if(request.has("USER_ID")) {
            // USER_ID must hold decimal text; anything else makes Long.parseLong throw
            // NumberFormatException.
            userId = Long.parseLong(request.getString("USER_ID"));
        }
        else{
            userId = UserHandler.getUserId();
        }
        // The servlet request's locale wins when one is present. Together with the user id, it
        // picks the format whose TIME_FORMAT entry is kept.
        Locale locale = I18NUtil.getDefaultLocale();
        if(httpServletRequest != null) {
            locale = httpServletRequest.getLocale();
        }
        dateTimeFormat = PersonalizeUtil.getDateTimeFormat(userId, locale).getString("TIME_FORMAT"); //no i18n

        // An absent or empty QUERY becomes null, so callers test for null, not for "".
        query = request.optString("QUERY", "");
		if(query.isEmpty()){
		    query = null;
        }
        else {
		    // Tag replacement runs before backslash doubling, so criteria text inserted for tags
		    // is escaped too before translation. With an alternative data source the raw query
		    // text is kept untranslated.
		    if(!SearchUtil.isUsingAlternativeDataSource()){
                TagHandler tagHandler = new TagHandler();
                query = tagHandler.checkAndReplace(query);
                query= quoteReplacement(query);
                query = SearchQueryEngine.translateToDSQuery(query);
            }

        }
    }

    // Escapes backslashes by doubling them
    private static String quoteReplacement(String s) {
        // Returns the same string when it holds no backslash. Otherwise each backslash is written
        // twice, so the 3-character text a\b becomes the 4-character a\\b.
        if (s.indexOf('\\') == -1)
            return s;
        StringBuilder sb = new StringBuilder();
        for (int i=0; i<s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\') {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    public boolean getIsLimitRestricted() {
        return isLimitRestricted;
    }

    public HttpServletRequest getHttpRequest() {
        return httpServletRequest;
    }

    public JSONObject getRequestJSON() {
        return request;
    }

    public String getViewField() {
        return viewField;
    }

    public Long getStartIndex() {
        return startIndex;
    }

    /**
     * The argument is unboxed into a long field, so it must be non-null.
     */
    public void setStartIndex(Long startIndex) {
        this.startIndex = startIndex;
    }

    public long getStartDate() {
        return startTime;
    }

    public long getEndDate() {
        return endTime;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public String getDateTimeFormat() {
        return dateTimeFormat;
    }

    public String getTimeSlice() {
        return timeSlice;
    }

    public Long getLimit() {
        return limit;
    }

    public void setLimit(Long limit) {
        this.limit = limit;
    }

    /**
     * The criteria is stored as given and is not tag-replaced, escaped or translated like the
     * constructor's query.
     */
    public void setStringCriteria(String criteria){
        query = criteria;
    }

    public String getStringCriteria(){
        // Normalizes an empty string passed to setStringCriteria to null, matching what the
        // constructor does.
        if(query!=null && query.isEmpty()){
            query=null;
        }
        return query;
    }
}
