/*
 * Holds a single constant, VERIFIED; any other server value has no match.
 */
package com.fennotro.data;

/**
 * KYC states; toString() is the value the server sends as kyc_status.
 */
public enum KYCStatus {
    VERIFIED
}
