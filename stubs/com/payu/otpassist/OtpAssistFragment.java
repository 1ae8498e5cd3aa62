// Stand-in for the native OTP screen fragment; a back press there ends nothing by itself.
package com.payu.otpassist;

import androidx.fragment.app.Fragment;

public class OtpAssistFragment extends Fragment {
    public void onBackButtonClicked() { }
}
