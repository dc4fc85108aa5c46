package com.obverio.team.network;

/**
 * Receives the result of a request made through HttpRequestWrapper, always on the UI thread.
 */
public interface HTTPRequestListener {
    void onRequestDone(HttpResponseWrapper httpResponseWrapper);
}
