/*
 * A Parcelable record of one instruction: name, hex, last hex and status strings, then send time
 * and interval. writeToParcel and the Parcel constructor must keep the same field order, four
 * strings then two longs, or the fields come back mixed up.
 */
package com.solsabex.hylink.parcel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One finished instruction, as AbstractDevice broadcasts it ("IntentInstLog", extra "InstLog")
 */
public final class InstLog implements Parcelable {

    public static final Parcelable.Creator CREATOR = new ParcelCreator();

    public String name;
    public String hex;
    public String lastHex;
    public String status;
    public long sentAt;
    public long interval;

    public InstLog(String name) {
        this.name = name;
    }

    /**
     * Reads the fields back in exactly the order writeToParcel writes them; strings written as
     * null come back as null.
     */
    InstLog(Parcel source) {
        this.name = source.readString();
        this.hex = source.readString();
        this.lastHex = source.readString();
        this.status = source.readString();
        this.sentAt = source.readLong();
        this.interval = source.readLong();
    }

    /**
     * 0 because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(hex);
        dest.writeString(lastHex);
        dest.writeString(status);
        dest.writeLong(sentAt);
        dest.writeLong(interval);
    }
}
