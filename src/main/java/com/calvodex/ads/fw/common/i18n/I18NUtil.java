/*
 * Gives the JVM's default locale as it stands at the time of the call.
 */
package com.calvodex.ads.fw.common.i18n;

import java.util.Locale;

public class I18NUtil {
    public static Locale getDefaultLocale() {
        return Locale.getDefault();
    }
}
