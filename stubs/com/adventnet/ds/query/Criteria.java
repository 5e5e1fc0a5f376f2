// Stand-in for the persistence framework.
package com.adventnet.ds.query;

import java.util.*;

public class Criteria {
    String sql;
    final List<Object> values = new ArrayList<>();

    /**
     * This stub ignores comparator and always writes =, unlike the framework's Criteria, which
     * applies it.
     */
    public Criteria(Column column, Object value, int comparator) {
        if (value instanceof Column other) {
            sql = column.sql() + " = " + other.sql();
        } else {
            sql = column.sql() + " = ?";
            values.add(value);
        }
    }

    public Criteria and(Criteria other) {
        sql = "(" + sql + " AND " + other.sql + ")";
        values.addAll(other.values);
        return this;
    }
}
