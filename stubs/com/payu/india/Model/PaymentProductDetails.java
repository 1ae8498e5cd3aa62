// Stand-in base of the gateway's payment product entries: the checkout state (category) an entry needs.
package com.payu.india.Model;

public class PaymentProductDetails {
    public String category = "Default";
}
