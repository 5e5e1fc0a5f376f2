/*
 * Wraps a servlet request and response pair, reading the client's locale from the request and
 * writing a JSONObject as the JSON body.
 */
package com.calvodex.ads.fw.common.client.request.handler;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.http.*;

import org.json.JSONObject;

public record ClientRequestHandler(HttpServletRequest req, HttpServletResponse resp) {
    public Locale getLocale() {
        return req.getLocale();
    }

    public void writeResponse(JSONObject response) throws IOException {
        // The content type and charset are set before getWriter, so the writer encodes in UTF-8.
        resp.setContentType("application/json;charset=UTF-8");
        resp.getWriter().write(response.toString());
    }
}
