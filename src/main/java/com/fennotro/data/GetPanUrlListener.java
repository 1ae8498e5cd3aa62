/*
 * Receives the url that GetPanUrl reads from a status-1 reply.
 */
package com.fennotro.data;

public interface GetPanUrlListener {
    void onPanUrlResponse(String url);
}
