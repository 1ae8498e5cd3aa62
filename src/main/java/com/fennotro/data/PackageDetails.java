/*
 * Holds one row of commission package data for an operator within a service. It keeps ids linking
 * the detail, operator, package and service, names and status, commission or surcharge values with
 * their flat-or-percent markers, and image references. Every field is a String, so numbers and
 * flags stay as text exactly as supplied; nothing here parses or checks them. Being Serializable,
 * the whole object can be passed wherever Java serialization is used.
 */
package com.fennotro.data;

import java.io.Serializable;

public class PackageDetails implements Serializable {

    /**
     * The field order matches the constructor's parameter order. Apart from the setters, the
     * constructor is the only way values get in.
     */
    private String details_id, operator_id, package_id, operator_name, status, self_commission, self_type, self_flat_percent;
    private String commission_surcharge, service_id, service, type, is_flat_percent, operator_image, service_image;

    /**
     * There are fifteen String parameters in a row, so swapping two arguments still compiles.
     * Callers must keep this exact order, and null or empty values are stored as given.
     */
    public PackageDetails(String details_id, String operator_id, String package_id, String operator_name, String status, String self_commission,
                          String self_type, String self_flat_percent, String commission_surcharge, String service_id, String service, String type,
                          String is_flat_percent, String operator_image, String service_image) {
        this.details_id = details_id;
        this.operator_id = operator_id;
        this.package_id = package_id;
        this.operator_name = operator_name;
        this.status = status;
        this.self_commission = self_commission;
        this.self_type = self_type;
        this.self_flat_percent = self_flat_percent;
        this.commission_surcharge = commission_surcharge;
        this.service_id = service_id;
        this.service = service;
        this.type = type;
        this.is_flat_percent = is_flat_percent;
        this.operator_image = operator_image;
        this.service_image = service_image;
    }

    public String getDetails_id() {
        return details_id;
    }

    public void setDetails_id(String details_id) {
        this.details_id = details_id;
    }

    public String getOperator_id() {
        return operator_id;
    }

    public void setOperator_id(String operator_id) {
        this.operator_id = operator_id;
    }

    public String getPackage_id() {
        return package_id;
    }

    public void setPackage_id(String package_id) {
        this.package_id = package_id;
    }

    public String getOperator_name() {
        return operator_name;
    }

    public void setOperator_name(String operator_name) {
        this.operator_name = operator_name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * The value is returned as stored text. For example, 2.5 comes back as the string 2.5 and must
     * be parsed before any arithmetic.
     */
    public String getSelf_commission() {
        return self_commission;
    }

    public void setSelf_commission(String self_commission) {
        this.self_commission = self_commission;
    }

    public String getSelf_type() {
        return self_type;
    }

    public void setSelf_type(String self_type) {
        this.self_type = self_type;
    }

    public String getSelf_flat_percent() {
        return self_flat_percent;
    }

    public void setSelf_flat_percent(String self_flat_percent) {
        this.self_flat_percent = self_flat_percent;
    }

    public String getCommission_surcharge() {
        return commission_surcharge;
    }

    public void setCommission_surcharge(String commission_surcharge) {
        this.commission_surcharge = commission_surcharge;
    }

    public String getService_id() {
        return service_id;
    }

    public void setService_id(String service_id) {
        this.service_id = service_id;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * This flag is kept as text, so any test of it needs a string comparison rather than a boolean
     * check.
     */
    public String getIs_flat_percent() {
        return is_flat_percent;
    }

    public void setIs_flat_percent(String is_flat_percent) {
        this.is_flat_percent = is_flat_percent;
    }

    /**
     * Unlike Operator, the image here is a String reference, not a decoded bitmap, so it survives
     * serialization.
     */
    public String getOperator_image() {
        return operator_image;
    }

    public void setOperator_image(String operator_image) {
        this.operator_image = operator_image;
    }

    public String getService_image() {
        return service_image;
    }

    public void setService_image(String service_image) {
        this.service_image = service_image;
    }
}
