/*
 * Tests that seed rows through DataAccess and check the results: log type and field lookups from
 * LogtypeFieldUtil, the tag API driven end to end through TagAPIServlet with mocked servlet
 * objects, and SearchRequest's date, format and query handling. Rows written by one test stay in
 * the database for the later steps that read them.
 */
package com.calvodex.ads.fw.common.search;

import static com.calvodex.ads.fw.common.logtypefields.LogtypeFieldUtil.*;
import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import com.adventnet.persistence.*;
import java.io.*;
import java.text.*;
import java.util.*;
import javax.servlet.http.*;
import org.antlr.v4.runtime.misc.ParseCancellationException;
import org.json.*;
import org.junit.Test;

public class BackEndTest {
    /**
     * Each call adds a leading space and then the NAME values in the order getRows returns them:
     * rows A and B give " AB".
     */
    private static String names(DataObject dataObject, String table) {
        StringBuilder names = new StringBuilder(" ");
        dataObject.getRows(table).forEachRemaining(row -> names.append(row.get("NAME")));
        return names.toString();
    }

    @Test
    public void logtypesAndFields() throws Exception {
        DataAccess.update("INSERT INTO ADSLogTypes VALUES (1, 'B', 'b', TRUE, 2), (2, 'A', 'a', FALSE, 1); INSERT INTO ADSFields VALUES (1, 'F'), (2, 'G'), (3, 'H');"
                + "INSERT INTO ADSLogTypeVsFields VALUES (2, 2, TRUE, 2), (1, 1, TRUE, 1), (1, 3, FALSE, 3)");
        // The expected text splits at each space into one names result per call, in order: AB, B,
        // FGH, G, FG and FGH.
        assertEquals(" AB B FGH G FG FGH", names(getLogtypesDO(true, null), "ADSLogTypes") + names(getLogtypesDO(false, "B"), "ADSLogTypes")
                + names(getFieldsDO(null), "ADSFields") + names(getFieldsDO("G"), "ADSFields") + names(getLogtypesAndFieldsDO(false, true), "ADSFields")
                + names(getLogtypesAndFieldsDO(true, true), "ADSFields"));
        // similar compares keys and values without regard to key order, and org.json accepts the
        // unquoted keys and values.
        assertTrue(formatLogtypeDetails(getLogtypesDO(false, "A").getRows("ADSLogTypes").next()).similar(new JSONObject("{LOGTYPE_ID: 2, NAME: A, SERVER_VALUE: a, IS_PREDEFINED: false, PRIORITY: 1}")));
    }

    private static JSONObject post(String request) throws Exception {
        HttpServletRequest req = mock(HttpServletRequest.class);
        HttpServletResponse resp = mock(HttpServletResponse.class);
        StringWriter out = new StringWriter();
        // The given text is spliced in after OPERATION, so "ADD, NAME: web" yields the request
        // {OPERATION: ADD, NAME: web}.
        when(req.getParameter("REQUEST")).thenReturn("{OPERATION: " + request + "}");
        when(req.getLocale()).thenReturn(Locale.ROOT);
        when(resp.getWriter()).thenReturn(new PrintWriter(out));
        new TagAPIServlet().doPost(req, resp);
        // The servlet's reply written to the StringWriter is parsed back for the assertions.
        return new JSONObject(out.toString());
    }

    @Test
    public void tagApi() throws Exception {
        post("ADD, NAME: web, CRITERIA: x, NOTE: first, USER_INFO: ann");
        // An ADD without NAME is expected to answer with status 65535.
        assertEquals(65535, post("ADD, CRITERIA: x, USER_INFO: ann").get("STATUS_CODE"));
        // The highest TAG_ID is taken as the tag that the first ADD created.
        String id = "" + DataAccess.get("SELECT MAX(TAG_ID) ID FROM ADSTags").getRows("").next().get("ID"), tag = "TAG_ID: " + id;
        post("EDIT, CRITERIA: y, NOTE: second, USER_INFO: bob, " + tag);
        // Notes are read here, before the UPDATE and DELETE below change the tag.
        JSONArray notes = post("GET_NOTES, " + tag).getJSONArray("NOTE_DETAILS");
        post("UPDATE, TABLE_NAME: ADSTags, COLUMN_NAME: NAME, VALUE: www, ID: " + id);
        // Expected: the ADD note, then the EDIT note, the criteria y set by EDIT, and the name www
        // set by UPDATE.
        assertEquals(List.of("first", "second", "y", "www"), List.of(notes.getJSONObject(0).get("NOTE"), notes.getJSONObject(1).get("NOTE"),
                post("GET_CRITERIA, " + tag).get("CRITERIA"), post("SHOW, " + tag).getJSONObject("TAG").get("NAME")));
        // A column name holding spaces and = must be rejected with 65535.
        assertEquals(65535, post("UPDATE, TABLE_NAME: ADSTags, COLUMN_NAME: 'NAME = NAME', VALUE: x, ID: " + id).get("STATUS_CODE"));
        post("DELETE, TABLE_NAME: ADSTags, ID: " + id);
        // After DELETE, SHOW for the same id must give 404.
        assertEquals(404, post("SHOW, " + tag).get("STATUS_CODE"));
    }

    private static SearchRequest search(String request, String query) throws Exception {
        return new SearchRequest(new JSONObject(request).put("QUERY", query), null, SearchRequest.TABLE);
    }

    private static String query(String query) throws Exception {
        return search("{DATE: {startDate: 1, endDate: 2}}", query).getStringCriteria();
    }

    @Test
    public void searchRequest() throws Exception {
        DataAccess.update("INSERT INTO ADSPersonalize VALUES (7, 'dd/MM/yy'); INSERT INTO ADSTags(NAME, CRITERIA) VALUES ('errors', 'LEVEL = error OR LEVEL = fatal')");
        // The first request has DATE as a JSON object, USER_ID '7' and an empty query. The second
        // has DATE as JSON text, no user and a null query.
        SearchRequest object = search("{DATE: {startDate: 1, endDate: 2, interval: h}, USER_ID: '7'}", ""), string = search("{DATE: '{startDate: 1, endDate: 2, interval: h}'}", null);
        // User 7 gets the stored dd/MM/yy pattern. Without a user, the expected pattern is the
        // default-locale date-time pattern, whose default style is MEDIUM for both date and time.
        assertEquals(List.of(1L, 2L, "h", "dd/MM/yy", 1L, 2L, "h", ((SimpleDateFormat) DateFormat.getDateTimeInstance()).toPattern()), List.of(object.getStartDate(),
                object.getEndDate(), object.getTimeSlice(), object.getDateTimeFormat(), string.getStartDate(), string.getEndDate(), string.getTimeSlice(), string.getDateTimeFormat()));
        assertNull(object.getStringCriteria());
        // TAG = errors is expanded into the seeded criteria in parentheses before translation, !=
        // becomes NOT, and the backslash inside the quoted value comes out doubled.
        assertEquals("HOST:\"web\\\\1\" AND ((LEVEL:error OR LEVEL:fatal) OR NOT LEVEL:info)", query("HOST = \"web\\1\" AND (TAG = errors OR LEVEL != info)"));
        // AND binds tighter than OR here, lower-case operators come out in upper case, and the AND
        // chain under OR gets parentheses.
        assertEquals("a:1 OR (b:>2 AND NOT c:<=x AND d:>=4) OR e:<\"x y\"", query("a = 1 or b > 2 AND NOT c <= x and d >= 4 OR e < \"x y\""));
        // ! is not a valid operator, so the bail strategy throws.
        assertThrows(ParseCancellationException.class, () -> query("a = 1 ! b = 2"));
        System.setProperty("ads.alternative.datasource", "true");
        // With the property set, the query comes back unchanged, with no tag expansion and no
        // translation. The property is cleared afterwards so later queries are translated again.
        assertEquals("TAG = errors AND a != \\1", query("TAG = errors AND a != \\1"));
        System.clearProperty("ads.alternative.datasource");
    }
}
