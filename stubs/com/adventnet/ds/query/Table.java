// Stand-in for the persistence framework.
package com.adventnet.ds.query;

public record Table(String name) {
}
