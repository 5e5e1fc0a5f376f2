/*
 * Fetches a DataObject for a select query, and its Database implementation hands the query
 * straight to DataAccess.get.
 */
package com.calvodex.ads.fw.common.search.adapters;

import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.*;

public interface LogTypeCacheAdapter {
    DataObject getDataObject(SelectQuery query) throws Exception;

    class Database implements LogTypeCacheAdapter {
        public DataObject getDataObject(SelectQuery query) throws Exception {
            return DataAccess.get(query);
        }
    }
}
