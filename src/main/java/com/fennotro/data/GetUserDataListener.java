/*
 * Gets true after Global.user was refreshed, and false on any failure.
 */
package com.fennotro.data;

public interface GetUserDataListener {
    void onUserResponse(Boolean status);
}
