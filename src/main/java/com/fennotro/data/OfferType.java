/*
 * Integer codes for offer kinds: add money is 1 and service is 2.
 */
package com.fennotro.data;

public class OfferType {

    public static final Integer ADD_MONEY = 1;
    public static final Integer SERVICE = 2;

}
