/*
 * Callback a caller implements to receive a finished server request's reply text and error flag.
 */
package com.fennotro.data;

/**
 * Receives the decrypted reply of a ServerRequest on the main thread.
 */
public interface ServerResponseListener {
    void onResponse(String response, boolean isError);
}
