// Stand-in for the persistence framework.
package com.adventnet.ds.query;

import java.util.*;

public class SelectQueryImpl implements SelectQuery {
    private final List<Object> joinValues = new ArrayList<>();
    private String columns = "", from, order = "";
    private Criteria criteria;

    public SelectQueryImpl(Table table) {
        from = table.name();
    }

    public void addSelectColumn(Column column) {
        columns += ", " + column.sql();
    }

    public void addSortColumn(SortColumn sortColumn) {
        order += (order.isEmpty() ? " ORDER BY " : ", ") + sortColumn.table() + "." + sortColumn.column() + (sortColumn.ascending() ? " ASC" : " DESC");
    }

    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    /**
     * This stub ignores the join type and always writes INNER JOIN, unlike the framework, which
     * uses the given type.
     */
    public void addJoin(Join join) {
        from += " INNER JOIN " + join.referencedTable() + " ON " + join.criteria().sql;
        joinValues.addAll(join.criteria().values);
    }

    public String toSQL(List<Object> params) {
        params.addAll(joinValues);
        if (criteria != null) {
            params.addAll(criteria.values);
        }
        return "SELECT " + columns.substring(2) + " FROM " + from + (criteria == null ? "" : " WHERE " + criteria.sql) + order;
    }
}
