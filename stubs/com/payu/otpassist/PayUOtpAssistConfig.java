// Stand-in for the native OTP screen's settings.
package com.payu.otpassist;

import android.graphics.drawable.Drawable;

public class PayUOtpAssistConfig {
    boolean autoSubmit, merchantSummary;
    String postData;
    Drawable merchantLogo;
    long waitingTime, merchantResponseTimeout;
    int primaryColor;

    public void setShouldAllowAutoSubmit(boolean v) { autoSubmit = v; }
    public void setPostData(String v) { postData = v; }
    public void setShouldShowMerchantSummary(boolean v) { merchantSummary = v; }
    public void setMerchantLogo(Drawable v) { merchantLogo = v; }
    public void setWaitingTime(long v) { waitingTime = v; }
    public void setMerchantResponseTimeout(long v) { merchantResponseTimeout = v; }
    public void setPrimaryColor(int v) { primaryColor = v; }
}
