// Stand-in for the UPI SDK's payment fragment; a back press there ends nothing by itself.
package com.payu.upisdk.upiintent;

import androidx.fragment.app.Fragment;

public class PaymentResponseUpiSdkFragment extends Fragment {
    public void onBackButtonClicked() { }
}
