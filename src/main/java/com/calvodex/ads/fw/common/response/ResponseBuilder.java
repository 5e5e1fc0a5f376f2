/*
 * Collects key-value pairs into a JSON response whose status starts as 200. Call resolveStatusMsg
 * after setStatus: it writes STATUS_CODE and the localized STATUS_MESSAGE, replacing any earlier
 * ones. getResponse returns the builder's own object.
 */
package com.calvodex.ads.fw.common.response;

import java.util.Locale;

import org.json.JSONObject;

public class ResponseBuilder {
    private final JSONObject response = new JSONObject();
    private BaseStatusCode status = BaseStatusCode.getBaseStatusCode(200);

    public void addKeyPair(String key, Object value) {
        response.put(key, value);
    }

    public void setStatus(BaseStatusCode status) {
        this.status = status;
    }

    public ResponseBuilder resolveStatusMsg(Locale locale) {
        response.put("STATUS_CODE", status.getCode()).put("STATUS_MESSAGE", status.getMessage(locale));
        return this;
    }

    public JSONObject getResponse() {
        return response;
    }
}
