/*
 * Holds the token returned after an OTP is verified, and makes it Parcelable so it can pass
 * between Android components; CREATOR rebuilds an instance through the Parcel constructor.
 */
package com.payu.india.Model.QuickPay;

import android.os.Parcel;
import android.os.Parcelable;

public class GlobalVaultVerifyOTPResponse extends GlobalVaultOTPResponse implements Parcelable {

    private String token;

    public GlobalVaultVerifyOTPResponse() {
    }

    /**
     * Reads back the one string that writeToParcel writes. Only the token travels in the parcel,
     * so any inherited state stays as the superclass no-argument constructor leaves it.
     */
    protected GlobalVaultVerifyOTPResponse(Parcel in) {
        token = in.readString();
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(token);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public static final Parcelable.Creator<GlobalVaultVerifyOTPResponse> CREATOR = new Creator<GlobalVaultVerifyOTPResponse>() {
        @Override
        public GlobalVaultVerifyOTPResponse createFromParcel(Parcel source) {
            return new GlobalVaultVerifyOTPResponse(source);
        }

        @Override
        public GlobalVaultVerifyOTPResponse[] newArray(int size) {
            return new GlobalVaultVerifyOTPResponse[size];
        }
    };
}
