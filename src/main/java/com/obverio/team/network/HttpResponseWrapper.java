package com.obverio.team.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of one request. A request counts as successful only when the server answered with a
 * 2xx status; otherwise the response text holds the error (exception text or status line).
 */
public class HttpResponseWrapper {

    private final boolean isSuccess;
    private final String response;
    private final String lastUrl;

    public HttpResponseWrapper(boolean isSuccess, String response, String lastUrl) {
        this.isSuccess = isSuccess;
        this.response = response;
        this.lastUrl = lastUrl;
    }

    public boolean isAPIResponseSuccess() {
        return isSuccess;
    }

    public String getHTTPResponse() {
        return response;
    }

    /**
     * Throws when the body is not a JSON object, for example an empty body or an error text.
     */
    public JSONObject getJSONResponse() throws JSONException {
        return new JSONObject(response);
    }

    /**
     * The url as it was requested, before any redirect.
     */
    public String getLastUrl() {
        return lastUrl;
    }
}
