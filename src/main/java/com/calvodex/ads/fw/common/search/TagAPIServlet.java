/*
 * Servlet mapped to /TagAPI that handles tag operations sent by POST. It parses the REQUEST
 * parameter as JSON, calls the TagHandler method chosen by its OPERATION value, and stores any
 * returned data in a ResponseBuilder under a fixed key. The response is written after the switch
 * whether the operation succeeded or failed with one of the two caught exception types.
 */
package com.calvodex.ads.fw.common.search;

import com.calvodex.ads.fw.common.client.request.handler.ClientRequestHandler;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.response.ResponseBuilder;
import com.calvodex.ads.fw.common.search.handlers.TagHandler;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

@WebServlet("/TagAPI")
public class TagAPIServlet extends HttpServlet {
    private static Logger logger = Logger.getLogger("ADSLogger");

    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        logger.log(Level.INFO, "Received request ", req); //no i18n
        // Created before any parsing so that a response can still be written when parsing fails.
        ClientRequestHandler requestHandler = new ClientRequestHandler(req, resp);
        ResponseBuilder responseBuilder = new ResponseBuilder();
        try {
            TagHandler tagHandler = new TagHandler();
            // Malformed JSON text throws JSONException, which the handler below turns into a fixed
            // status.
            JSONObject request = new JSONObject(req.getParameter("REQUEST")); // No I18N
            String operation = request.getString("OPERATION"); //No i18n
            // An OPERATION matching no case calls no handler, and the builder is written as
            // constructed.
            switch (operation) {
                case "ADD":
                    // NOTE is optional and becomes "" when absent; NAME, USER_INFO and CRITERIA
                    // are required, and a missing one throws JSONException.
                    tagHandler.addTag(request.getString("NAME"), request.optString("NOTE"), request.getString("USER_INFO"), request.getString("CRITERIA")); // No I18N
                    break;
                case "SHOW":
                    responseBuilder.addKeyPair("TAG", tagHandler.getTag(request.getLong("TAG_ID")));//No I18N
                    break;
                case "GET_CRITERIA":
                    responseBuilder.addKeyPair("CRITERIA", tagHandler.getCriteria(request.getLong("TAG_ID"))); // No I18N
                    break;
                case "GET_NOTES":
                    responseBuilder.addKeyPair("NOTE_DETAILS", tagHandler.getNoteDetails(request.getLong("TAG_ID")));
                    break;
                case "UPDATE":
                    // UPDATE and DELETE address a row by ID and take the table name from the
                    // request. UPDATE also takes the column name and new value.
                    tagHandler.update(request.getLong("ID"), request.getString("TABLE_NAME"), request.getString("COLUMN_NAME"), request.getString("VALUE"));
                    break;
                case "EDIT":
                    // IS_EDITABLE defaults to false when absent.
                    tagHandler.editTag(request.getLong("TAG_ID"), request.optString("NOTE"), request.getString("USER_INFO"), request.getString("CRITERIA"), request.optBoolean("IS_EDITABLE"));
                    break;
                case "DELETE":
                    tagHandler.delete(request.getLong("ID"), request.getString("TABLE_NAME"));
                    break;
            }
        } catch (BaseStatusCode bsc) {
            // TagHandler failures arrive as a thrown BaseStatusCode, which becomes the response
            // status directly.
            responseBuilder.setStatus(bsc);
            logger.log(Level.SEVERE, "BaseStatusCode Exception :", bsc); // No I18N
        } catch (JSONException jex) {
            responseBuilder.setStatus(BaseStatusCode.getBaseStatusCode(65535)); // No I18N
            logger.log(Level.SEVERE, "Exception at TagAPI :", jex); // No I18N
        }
        // Runs after success and after either caught exception. Any other exception propagates and
        // skips writing this response.
        requestHandler.writeResponse(responseBuilder.resolveStatusMsg(requestHandler.getLocale()).getResponse());
    }

}
