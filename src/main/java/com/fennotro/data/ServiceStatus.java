/*
 * Holds one service's visibility record and is Serializable so it can travel as an Intent extra,
 * as DomesticPanMenu does under the key "ServiceStatus". The two-argument constructor leaves id,
 * image, type and charges as empty strings rather than null, so their getters return "" for
 * services built that way.
 */
package com.fennotro.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A service the customer can see: its name, whether it is enabled, and for grid services its
 * id, image, grid type ("1" recharge, "2" bill payment, "3" financial, "4" others) and charges.
 */
public class ServiceStatus implements Serializable {
    private String service_name;
    private boolean status;
    private String service_id = "";
    private String image = "";
    private String type = "";
    private String charges = "";

    public ServiceStatus(String service_name, boolean status) {
        this.service_name = service_name;
        this.status = status;
    }

    public ServiceStatus(String service_name, boolean status, String service_id, String image, String type, String charges) {
        this.service_name = service_name;
        this.status = status;
        this.service_id = service_id;
        this.image = image;
        this.type = type;
        this.charges = charges;
    }

    public String getService_name() {
        return service_name;
    }

    public boolean getStatus() {
        return status;
    }

    public String getService_id() {
        return service_id;
    }

    public String getImage() {
        return image;
    }

    public String getType() {
        return type;
    }

    public String getCharges() {
        return charges;
    }

    /**
     * Status of the entry named name in list; false when there is none.
     */
    public static boolean getServiceStatus(String name, ArrayList<ServiceStatus> list) {
        // Linear scan in list order: the first entry whose name equals name exactly
        // (case-sensitive) decides, so a duplicate later in the list is never read. An empty list
        // yields false.
        for (ServiceStatus serviceStatus : list) {
            if (serviceStatus.getService_name().equals(name)) {
                return serviceStatus.getStatus();
            }
        }
        return false;
    }
}
