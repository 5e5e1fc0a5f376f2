/*
 * Returns JSON whose TIME_FORMAT is the user's stored pattern from ADSPersonalize. A user with no
 * row gets the locale's MEDIUM date and MEDIUM time pattern instead. Only the first row found is
 * used.
 */
package com.calvodex.ads.fw.common.util;

import com.adventnet.persistence.*;

import java.text.*;
import java.util.*;

import org.json.JSONObject;

public class PersonalizeUtil {
    public static JSONObject getDateTimeFormat(Long userId, Locale locale) throws Exception {
        Iterator<Row> rows = DataAccess.get("SELECT TIME_FORMAT FROM ADSPersonalize WHERE USER_ID = ?", userId).getRows("ADSPersonalize");
        return new JSONObject().put("TIME_FORMAT", rows.hasNext() ? rows.next().get("TIME_FORMAT")
                : ((SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale)).toPattern());
    }
}
