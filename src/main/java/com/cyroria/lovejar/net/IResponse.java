/*
 * Listener for Endpoints results: an onSuccess overload for a 2xx reply, onServerFailure for HTTP
 * 400, and onConnectionFailer for anything else.
 */
package com.cyroria.lovejar.net;

public interface IResponse {
    void onSuccess(User user);
    void onSuccess(String result);
    void onSuccess(Result result);
    void onSuccess(Result result, boolean shouldWait);
    void onSuccess();
    /**
     * result may be null; resetPassword passes null.
     */
    void onServerFailure(Result result);
    void onConnectionFailer();
}
