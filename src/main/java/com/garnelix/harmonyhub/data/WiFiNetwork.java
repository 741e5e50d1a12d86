package com.garnelix.harmonyhub.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Wi-Fi network the hub can see or join: its SSID, signal strength (as the hub reports it),
 * security type (e.g. "WPA2"; empty or "NONE" for an open network) and the password typed for it.
 * Passed between the setup screens as a Parcelable.
 */
public class WiFiNetwork implements Parcelable {

    public String ssid;
    public String signalStrength;
    public String securityType;
    public String password;
    public boolean isOpen;

    public WiFiNetwork(String ssid, String signalStrength, String securityType, String password) {
        this.ssid = ssid;
        this.signalStrength = signalStrength;
        this.securityType = securityType;
        this.password = password;
        this.isOpen = securityType == null || securityType.isEmpty() || "NONE".equalsIgnoreCase(securityType);
    }

    protected WiFiNetwork(Parcel in) {
        ssid = in.readString();
        signalStrength = in.readString();
        securityType = in.readString();
        password = in.readString();
        isOpen = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ssid);
        dest.writeString(signalStrength);
        dest.writeString(securityType);
        dest.writeString(password);
        dest.writeInt(isOpen ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WiFiNetwork> CREATOR = new Creator<WiFiNetwork>() {
        @Override
        public WiFiNetwork createFromParcel(Parcel in) {
            return new WiFiNetwork(in);
        }

        @Override
        public WiFiNetwork[] newArray(int size) {
            return new WiFiNetwork[size];
        }
    };
}
