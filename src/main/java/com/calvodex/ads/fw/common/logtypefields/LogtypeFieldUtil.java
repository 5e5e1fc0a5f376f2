/*
 * Builds persistence queries over the log type table, the field table and the table linking the
 * two, and converts a log type row into JSON. Every query builder hands its finished query to
 * getDataObject, which runs it through the adapter registered in ObjectFactory under
 * LOGTYPE_CACHE_IMPL. The methods share no state, so they can be called in any order.
 */
package com.calvodex.ads.fw.common.logtypefields;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.search.adapters.LogTypeCacheAdapter;
import com.calvodex.ads.fw.common.util.ObjectFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class LogtypeFieldUtil {

    /**
     * Copies five columns of a log type row into a new JSON object under the same key names. The
     * row must carry those columns, which getLogtypesDO guarantees by selecting "*". A null column
     * value leaves its key out, because org.json's put with null removes the key.
     */
    public static JSONObject formatLogtypeDetails(Row logtypeRow) throws JSONException {
        JSONObject logTypeJSON = new JSONObject();
        logTypeJSON.put("LOGTYPE_ID", logtypeRow.get("LOGTYPE_ID"));
        logTypeJSON.put("NAME", logtypeRow.get("NAME"));
        logTypeJSON.put("SERVER_VALUE", logtypeRow.get("SERVER_VALUE"));
        logTypeJSON.put("IS_PREDEFINED", logtypeRow.get("IS_PREDEFINED"));
        logTypeJSON.put("PRIORITY", logtypeRow.get("PRIORITY"));
        return logTypeJSON;
    }

    /**
     * The adapter is looked up on every call rather than held in a field. If the object registered
     * under LOGTYPE_CACHE_IMPL is not a LogTypeCacheAdapter, the cast throws ClassCastException.
     */
    public static DataObject getDataObject(SelectQuery query) throws Exception {
        return ((LogTypeCacheAdapter)ObjectFactory.getInstance().getImpl("LOGTYPE_CACHE_IMPL")).getDataObject(query);
    }

    /**
     * With a null name every log type row is fetched. Otherwise only rows whose NAME matches
     * logtypeName are fetched.
     */
    public static DataObject getLogtypesDO(boolean prioritize, String logtypeName) throws Exception {
        SelectQueryImpl searchLogTypes = new SelectQueryImpl(new Table("ADSLogTypes"));
        searchLogTypes.addSelectColumn(Column.getColumn("ADSLogTypes","*"));
        if(prioritize){
            // Without this sort column, row order is whatever the adapter returns.
            searchLogTypes.addSortColumn(new SortColumn("ADSLogTypes","PRIORITY",true));  //Sorting by PRIORITY column
        }
        if(logtypeName!=null) {
            Criteria criteria = new Criteria(Column.getColumn("ADSLogTypes", "NAME"), logtypeName, 0);
            searchLogTypes.setCriteria(criteria);
        }
        return getDataObject(searchLogTypes);
    }
    /**
     * Built the same way as getLogtypesDO but over ADSFields. A null fieldName fetches every
     * field, and no sort is applied.
     */
    public static DataObject getFieldsDO(String fieldName) throws Exception {
        SelectQueryImpl fieldSearchQuery = new SelectQueryImpl(new Table("ADSFields"));
        fieldSearchQuery.addSelectColumn(Column.getColumn("ADSFields","*"));
        if(fieldName!=null) {
            Criteria criteria = new Criteria(Column.getColumn("ADSFields", "NAME"), fieldName, 0);
            fieldSearchQuery.setCriteria(criteria);
        }
        return getDataObject(fieldSearchQuery);
    }
    /**
     * Starts from the link table and joins both ADSFields and ADSLogTypes onto it, so each result
     * row ties one log type to one field. The null table name with "*" asks for columns across the
     * query's tables rather than from one table.
     */
    public static DataObject getLogtypesAndFieldsDO(boolean showHiddenFields,boolean prioritize) throws Exception {
        SelectQueryImpl searchLogTypes = new SelectQueryImpl(new Table("ADSLogTypeVsFields"));
        searchLogTypes.addSelectColumn(Column.getColumn(null,"*"));
        Criteria fieldsJoinCriteria = new Criteria(Column.getColumn("ADSLogTypeVsFields","FIELD_ID"), Column.getColumn("ADSFields","FIELD_ID"), 0);
        // The IS_VIEW_FIELD = true condition is added to the field join's criteria rather than set
        // as query criteria, so it applies as part of that join.
        if(!showHiddenFields){
            Criteria viewFieldsCriteria = new Criteria(Column.getColumn("ADSLogTypeVsFields", "IS_VIEW_FIELD"), true, 0);
            fieldsJoinCriteria = fieldsJoinCriteria.and(viewFieldsCriteria);
        }
        Join fieldsJoin = new Join("ADSLogTypeVsFields", "ADSFields", fieldsJoinCriteria, 2);
        searchLogTypes.addJoin(fieldsJoin);
        Criteria logtypeJoinCriteria = new Criteria(Column.getColumn("ADSLogTypeVsFields","LOGTYPE_ID"), Column.getColumn("ADSLogTypes","LOGTYPE_ID"), 0);
        Join logtypeJoin = new Join("ADSLogTypeVsFields", "ADSLogTypes", logtypeJoinCriteria, 2);
        searchLogTypes.addJoin(logtypeJoin);
        if(prioritize){
            // Sorts on the link table's PRIORITY, not the PRIORITY column of ADSLogTypes that
            // getLogtypesDO uses.
            searchLogTypes.addSortColumn(new SortColumn("ADSLogTypeVsFields","PRIORITY",true));
        }
        return getDataObject(searchLogTypes);
    }
}
