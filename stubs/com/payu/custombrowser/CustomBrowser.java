// Stand-in for the payment browser entry point: returns the fragment that posts the payment to the payment page.
package com.payu.custombrowser;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.payu.custombrowser.bean.CustomBrowserConfig;

public class CustomBrowser {
    public Fragment addSeamlessCustomBrowser(CustomBrowserConfig config, PayUCustomBrowserCallback callback, Activity activity) {
        CBFragment fragment = new CBFragment();
        fragment.config = config;
        fragment.callback = callback;
        fragment.bank = new Bank(activity, callback, config.isDisableBackButtonDialog);
        return fragment;
    }
}
