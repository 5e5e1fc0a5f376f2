// Stand-in for the persistence framework: a row's columns of one table.
package com.adventnet.persistence;

import java.util.LinkedHashMap;

public class Row extends LinkedHashMap<String, Object> {
}
