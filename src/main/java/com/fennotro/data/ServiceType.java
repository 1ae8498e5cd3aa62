/*
 * Maps each routed service to the id string the server uses; for example PAN_ID.toString() gives
 * "5", which can be compared with ServiceStatus.getService_id().
 */
package com.fennotro.data;

/**
 * Service ids the home screen routes on; toString() is the server's service_id.
 */
public enum ServiceType {
    PREPAID_ID("1"), PAN_ID("5"), INSPAY_PAN_ID("6"), PAPERLESS_PAN_ID("7"), OFFLINE_PAN_ID("8");

    private final String id;

    ServiceType(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
