package com.ta2.channel.inf;

import org.json.JSONException;

/**
 * Result of a NetworkSupport request, delivered on the main thread.
 */
public interface ISdkHttpResponse {
    void onSuccess(int statusCode, String response) throws JSONException;

    void onFailure(int statusCode, String error);
}
