/*
 * A checked exception that carries a numeric status code. Its localized text is looked up by the
 * code, used as the key, in the StatusMessages resource bundle. Each call to the factory makes a
 * new instance.
 */
package com.calvodex.ads.fw.common.response;

import java.util.*;

public class BaseStatusCode extends Exception {
    private final int code;

    private BaseStatusCode(int code) {
        super("Status " + code);
        this.code = code;
    }

    public static BaseStatusCode getBaseStatusCode(int code) {
        return new BaseStatusCode(code);
    }

    public int getCode() {
        return code;
    }

    public String getMessage(Locale locale) {
        return ResourceBundle.getBundle("StatusMessages", locale).getString("" + code);
    }
}
