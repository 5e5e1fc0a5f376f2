// Stand-in for the persistence framework.
package com.adventnet.ds.query;

public record Column(String sql) {
    public static Column getColumn(String table, String column) {
        return new Column(table == null ? column : table + "." + column);
    }
}
