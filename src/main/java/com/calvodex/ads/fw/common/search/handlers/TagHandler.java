/*
 * Stores and reads tags, which are named search criteria, and their notes in ADSTags and
 * ADSTagNotes through SQL run by DataAccess. Adding or editing a tag writes a note in the same
 * statement. Failures surface as BaseStatusCode: 404 when no row is found or changed, and 65535
 * for SQL errors and for table or column names that are not allowed. checkAndReplace expands TAG
 * references in a query into the stored criteria.
 */
package com.calvodex.ads.fw.common.search.handlers;

import com.adventnet.persistence.*;
import com.calvodex.ads.fw.common.response.BaseStatusCode;

import java.sql.SQLException;
import java.util.*;
import java.util.regex.*;

import org.json.*;

public class TagHandler {
    /**
     * Only these two tables are accepted by update and delete, and each maps to the key column
     * used in their WHERE clause.
     */
    private static final Map<String, String> PRIMARY_KEYS = Map.of("ADSTags", "TAG_ID", "ADSTagNotes", "NOTE_ID");
    /**
     * Group 1 is either a double-quoted name with its quotes or a bare word that ends at
     * whitespace, a parenthesis or a quote. The \b stops a match inside a longer word such as
     * "XTAG = a".
     */
    private static final Pattern TAG_REFERENCE = Pattern.compile("\\bTAG\\s*=\\s*(\"[^\"]*\"|[^\\s()\"]+)");
    /**
     * The caller appends an inner INSERT or UPDATE and the closing bracket. FINAL TABLE yields the
     * rows after that change, so one note gets their TAG_ID for each changed row. Parameters run
     * note, user and time first, then the inner statement's.
     */
    private static final String WITH_NOTE = "INSERT INTO ADSTagNotes(NOTE, USER_INFO, TIME, TAG_ID) SELECT ?, ?, ?, TAG_ID FROM FINAL TABLE (";

    /**
     * The note time is the current epoch milliseconds.
     */
    public void addTag(String name, String note, String userInfo, String criteria) throws BaseStatusCode {
        change(WITH_NOTE + "INSERT INTO ADSTags(NAME, CRITERIA) VALUES (?, ?))", note, userInfo, System.currentTimeMillis(), name, criteria);
    }

    public JSONObject getTag(long tagId) throws BaseStatusCode {
        return new JSONObject(tag("TAG_ID", tagId));
    }

    public String getCriteria(long tagId) throws BaseStatusCode {
        return getTag(tagId).getString("CRITERIA");
    }

    /**
     * Notes come ascending by NOTE_ID. An unknown tag gives an empty array, not 404.
     */
    public JSONArray getNoteDetails(long tagId) throws BaseStatusCode {
        JSONArray notes = new JSONArray();
        rows("ADSTagNotes", "SELECT NOTE_ID, NOTE, USER_INFO, TIME FROM ADSTagNotes WHERE TAG_ID = ? ORDER BY NOTE_ID", tagId).forEachRemaining(notes::put);
        return notes;
    }

    public void update(long id, String tableName, String columnName, String value) throws BaseStatusCode {
        // The column name is spliced into the SQL text, so only word characters are accepted:
        // "NAME = NAME" gets 65535.
        if (!columnName.matches("\\w+")) {
            throw BaseStatusCode.getBaseStatusCode(65535);
        }
        // byId runs while the string is built, so a table other than the two in PRIMARY_KEYS
        // throws 65535 before any SQL runs. An id with no row gives 404 from change.
        change("UPDATE " + tableName + " SET " + columnName + " = ?" + byId(tableName), value, id);
    }

    public void delete(long id, String tableName) throws BaseStatusCode {
        change("DELETE FROM " + tableName + byId(tableName), id);
    }

    public void editTag(long tagId, String note, String userInfo, String criteria, boolean isEditable) throws BaseStatusCode {
        // If no tag has this id, the inner UPDATE changes nothing and no note is inserted, so
        // change sees 0 rows and throws 404.
        change(WITH_NOTE + "UPDATE ADSTags SET CRITERIA = ?, IS_EDITABLE = ? WHERE TAG_ID = ?)", note, userInfo, System.currentTimeMillis(), criteria, isEditable, tagId);
    }

    /**
     * For example, "TAG = errors OR x" with the stored criteria "LEVEL = error OR LEVEL = fatal"
     * becomes "(LEVEL = error OR LEVEL = fatal) OR x". The matcher scans only the original text,
     * so a TAG reference inside a stored criteria stays as it is.
     */
    public String checkAndReplace(String query) throws BaseStatusCode {
        Matcher matcher = TAG_REFERENCE.matcher(query);
        StringBuilder replaced = new StringBuilder();
        while (matcher.find()) {
            // All quotes are stripped, so "\"my tag\"" looks up the name my tag. An unknown name
            // throws 404 from tag.
            Object criteria = tag("NAME", matcher.group(1).replace("\"", "")).get("CRITERIA");
            // quoteReplacement keeps any $ or \ in the criteria literal, where appendReplacement
            // would otherwise treat them as group references.
            matcher.appendReplacement(replaced, Matcher.quoteReplacement("(" + criteria + ")"));
        }
        return matcher.appendTail(replaced).toString();
    }

    private static String byId(String tableName) throws BaseStatusCode {
        if (!PRIMARY_KEYS.containsKey(tableName)) {
            throw BaseStatusCode.getBaseStatusCode(65535);
        }
        return " WHERE " + PRIMARY_KEYS.get(tableName) + " = ?";
    }

    /**
     * The column name is spliced into the SQL, and both callers pass a fixed name. If several rows
     * match, the first row returned is used.
     */
    private static Row tag(String column, Object value) throws BaseStatusCode {
        Iterator<Row> tags = rows("ADSTags", "SELECT * FROM ADSTags WHERE " + column + " = ?", value);
        if (!tags.hasNext()) {
            throw BaseStatusCode.getBaseStatusCode(404);
        }
        return tags.next();
    }

    private static Iterator<Row> rows(String tableName, String sql, Object... params) throws BaseStatusCode {
        try {
            return DataAccess.get(sql, params).getRows(tableName);
        } catch (SQLException e) {
            // The constructor leaves the cause unset, so initCause can attach the SQLException.
            // The cast is needed because initCause returns Throwable.
            throw (BaseStatusCode) BaseStatusCode.getBaseStatusCode(65535).initCause(e);
        }
    }

    private static void change(String sql, Object... params) throws BaseStatusCode {
        try {
            // A statement counts as done only if it affected at least one row. Zero rows falls
            // through to 404.
            if (DataAccess.update(sql, params) > 0) {
                return;
            }
        } catch (SQLException e) {
            throw (BaseStatusCode) BaseStatusCode.getBaseStatusCode(65535).initCause(e);
        }
        throw BaseStatusCode.getBaseStatusCode(404);
    }
}
