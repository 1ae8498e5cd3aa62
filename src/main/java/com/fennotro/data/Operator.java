/*
 * Holds one selectable operator or payment option: its id, display name, image name and an
 * optional decoded image. It also carries static id constants for specific payment methods. The
 * class is Serializable, but the bitmap is left out of serialization.
 */
package com.fennotro.data;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class Operator implements Serializable {

    /**
     * This field is transient, so after serialization and deserialization it comes back null and
     * the image has to be set again.
     */
    transient Bitmap operator_image;
    String operator_id, operator_name, image_name;

    // UPI Apps ID
    public static Integer OPEN_UPI_ID = 615;
    /**
     * Integer.valueOf caches only -128 to 127, so these boxed ids, all above that range, must be
     * matched with equals rather than ==. operator_id is a String, so it has to be parsed before
     * any such comparison.
     */
    public static Integer UPI_APPS_ID = 616;

    // ICICI Payment IDs
    public static Integer ICICI_INTENT_ID = 602;
    public static Integer ICICI_QR_ID = 603;
    public static Integer ICICI_COLLECT_PAY_ID = 604;

    // RZP Payment IDs
    public static Integer RZP_CREDIT_CARD_ID = 608;
    public static Integer RZP_DEBIT_CARD_ID = 609;
    public static Integer RZP_NETBANKING_ID = 610;
    public static Integer RZP_UPI_ID = 611;
    public static Integer RZP_VPA_ID = 612;
    public static Integer RZP_QR_CODE_ID = 613;
    public static Integer RZP_WALLET_ID = 614;

    // Payment Link ID
    public static Integer CREATE_PAYMENT_LINK_ID = 618;

    // INTENT ID
    public static Integer HDFC_INTENT_ID = 626;

    // CF PG Payment IDs
    public static Integer CF_CREDIT_CARD_ID = 692;
    public static Integer CF_DEBIT_CARD_ID = 693;
    public static Integer CF_NETBANKING_ID = 695;
    public static Integer CF_UPI_ID = 691;
    public static Integer CF_WALLET_ID = 694;

    // UPI Gateway ID
    public static Integer UPI_GATEWAY_ID = 663;

    public Operator(String operator_id, String operator_name, String image_name, Bitmap operator_image) {
        this.operator_id = operator_id;
        this.operator_name = operator_name;
        this.image_name = image_name;
        this.operator_image = operator_image;
    }

    public String getOperator_id() {
        return operator_id;
    }

    public void setOperator_id(String operator_id) {
        this.operator_id = operator_id;
    }

    public String getOperator_name() {
        return operator_name;
    }

    public void setOperator_name(String operator_name) {
        this.operator_name = operator_name;
    }

    public String getImage_name() {
        return image_name;
    }

    public void setImage_name(String image_name) {
        this.image_name = image_name;
    }

    public Bitmap getOperator_image() {
        return operator_image;
    }

    public void setOperator_image(Bitmap operator_image) {
        this.operator_image = operator_image;
    }

    /**
     * Returning the name means ArrayAdapter lists and spinners, which render items through
     * toString, show the operator name.
     */
    @NonNull
    @Override
    public String toString() {
        return operator_name;
    }
}
