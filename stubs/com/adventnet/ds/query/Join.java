// Stand-in for the persistence framework.
package com.adventnet.ds.query;

public record Join(String baseTable, String referencedTable, Criteria criteria, int type) {
}
