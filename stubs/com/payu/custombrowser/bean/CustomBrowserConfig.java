// Stand-in for the payment browser's settings: where to post (postURL), what (payuPostData) and how to behave.
package com.payu.custombrowser.bean;

import android.view.View;

import java.util.List;

public class CustomBrowserConfig {
    public final String key, txnId;
    /**
     * Public fields here; the real class takes these through setters.
     */
    public String merchantCheckoutActivityPath, merchantName, userCredential, firstName, phoneNumber, merchantKey, email;
    public String postURL, payuPostData, htmlData, toolbarTitle, packageNameForSpecificApp;
    public boolean isViewPortWideEnable, autoApprove, isAutoSelectOTP, isDisableBackButtonDialog, isMerchantSMSPermission;
    public List<String> oneClickPayBankCodes;
    public int merchantResponseTimeout, enableSurePay, disableIntentSeamlessFailure;
    public View toolBarView;

    public CustomBrowserConfig(String key, String txnId) { this.key = key; this.txnId = txnId; }

    public void setEnableSurePay(int count) { enableSurePay = count; }

    public void setDisableIntentSeamlessFailure(int value) { disableIntentSeamlessFailure = value; }
}
