/*
 * Carries one ads response (an image path, a request id and an ads source) and implements
 * Parcelable so it can be passed between Android components. CREATOR turns a parcel back into an
 * instance through the protected constructor.
 */
package com.payu.india.Model.adsinformation;

import android.os.Parcel;
import android.os.Parcelable;

public class AdsInformationResponse implements Parcelable {

    private String imagePath;
    private String requestId;
    private String adsSource;

    public AdsInformationResponse() {
    }

    /**
     * Reads the three strings in the same order writeToParcel writes them. Adding or reordering a
     * field means changing both methods together, or the values land in the wrong fields.
     */
    protected AdsInformationResponse(Parcel in) {
        imagePath = in.readString();
        requestId = in.readString();
        adsSource = in.readString();
    }

    /**
     * The image accessors read and write the imagePath field.
     */
    public String getImage() {
        return imagePath;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setImage(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setAdsSource(String adsSource) {
        this.adsSource = adsSource;
    }

    public String getAdsSource() {
        return adsSource;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(imagePath);
        parcel.writeString(requestId);
        parcel.writeString(adsSource);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public static final Parcelable.Creator<AdsInformationResponse> CREATOR = new Creator<AdsInformationResponse>() {
        @Override
        public AdsInformationResponse createFromParcel(Parcel source) {
            return new AdsInformationResponse(source);
        }

        @Override
        public AdsInformationResponse[] newArray(int size) {
            return new AdsInformationResponse[size];
        }
    };
}
