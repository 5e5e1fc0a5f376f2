// Stand-in for the persistence framework.
package com.adventnet.ds.query;

import java.util.List;

public interface SelectQuery {
    // The SQL with a ? for each of the values it adds to params
    String toSQL(List<Object> params);
}
