/*
 * Wraps a raw byte array so it can travel as a Parcelable extra, which the write service's data
 * receiver unpacks.
 */
package com.valrorel.gfm_v3;

import android.os.Parcel;
import android.os.Parcelable;

public class GFM_data implements Parcelable {
    byte[] value;

    public GFM_data(byte[] value){
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Paired with createByteArray when reading, so the length-prefixed layout matches and a
        // null array comes back as null.
        dest.writeByteArray(value);
    }
    public void readFromParcel(Parcel in) {
        this.value = in.createByteArray();
    }
    protected GFM_data(Parcel in) {
        this.value = in.createByteArray();
    }
    public static final Creator<GFM_data> CREATOR = new Creator<GFM_data>() {
        @Override
        public GFM_data createFromParcel(Parcel in) {
            return new GFM_data(in);
        }

        @Override
        public GFM_data[] newArray(int size) {
            return new GFM_data[size];
        }
    };
}
