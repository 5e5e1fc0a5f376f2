/*
 * True only when the system property ads.alternative.datasource equals "true", ignoring case.
 */
package com.calvodex.ads.fw.common.search.util;

public class SearchUtil {
    public static boolean isUsingAlternativeDataSource() {
        return Boolean.getBoolean("ads.alternative.datasource");
    }
}
