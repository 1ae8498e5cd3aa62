// Stand-in for the issuer page the browser should open instead (empty: the browser posts to the payment page).
package com.payu.otpassist.models;

public class PayUAcsRequest {
    public String issuerUrl, issuerPostData, acsTemplate;
}
