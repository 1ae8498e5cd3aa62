/*
 * ServerRequest tests each constant in turn, so their order here has no effect.
 */
package com.fennotro.data;

/**
 * Plain-text replies the server sends instead of JSON; compared by toString() with the
 * decrypted body.
 */
public enum ResponseCodes {
    INVALID_API_KEY, INVALID_HASH, SOMETHING_WENT_WRONG, SESSION_TIMED_OUT, INVALID_PASSWORD, CUSTOMER_DEACTIVE, LOGOUT
}
