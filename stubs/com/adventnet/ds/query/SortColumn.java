// Stand-in for the persistence framework.
package com.adventnet.ds.query;

public record SortColumn(String table, String column, boolean ascending) {
}
