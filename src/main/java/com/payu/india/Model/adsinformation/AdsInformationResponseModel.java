/*
 * Holds an ads response made of an image path, a request id and an ads source, and is Parcelable
 * so it can travel in Android intents or bundles. CREATOR rebuilds it through the Parcel
 * constructor.
 */
package com.payu.india.Model.adsinformation;

import android.os.Parcel;
import android.os.Parcelable;

public class AdsInformationResponseModel implements Parcelable {

    private String imagePath;
    private String requestId;
    private String adsSource;

    public AdsInformationResponseModel() {
    }

    /**
     * The read order here (imagePath, requestId, adsSource) must stay identical to the write order
     * in writeToParcel. Otherwise, after a round trip, for example, the request id would appear as
     * the image path.
     */
    protected AdsInformationResponseModel(Parcel in) {
        imagePath = in.readString();
        requestId = in.readString();
        adsSource = in.readString();
    }

    /**
     * getImage and setImage work on the imagePath field.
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


    public static final Parcelable.Creator<AdsInformationResponseModel> CREATOR = new Creator<AdsInformationResponseModel>() {
        @Override
        public AdsInformationResponseModel createFromParcel(Parcel source) {
            return new AdsInformationResponseModel(source);
        }

        @Override
        public AdsInformationResponseModel[] newArray(int size) {
            return new AdsInformationResponseModel[size];
        }
    };
}
