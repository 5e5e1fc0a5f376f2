// Stand-in for the persistence framework: rows by table, each once.
package com.adventnet.persistence;

import java.util.*;

public class DataObject {
    final Map<String, Set<Row>> rows = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public Iterator<Row> getRows(String tableName) {
        return rows.getOrDefault(tableName, Set.of()).iterator();
    }
}
