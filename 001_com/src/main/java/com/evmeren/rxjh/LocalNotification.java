package com.evmeren.rxjh;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One scheduled local push: posted at hour:min (GMT+8) on the weekdays of days, a mask with bit 0
 * for Sunday up to bit 6 for Saturday (127 = every day). isSend is 1 from its post until
 * its minute has passed.
 */
public class LocalNotification implements Parcelable {

    public int hour;
    public int min;
    public int isSend;
    public String title;
    public String msg;
    public int days;

    public LocalNotification(int hour, int min, int isSend, String title, String msg, int days) {
        this.hour = hour;
        this.min = min;
        this.isSend = isSend;
        this.title = title;
        this.msg = msg;
        this.days = days;
    }

    /** weekday: 0 = Sunday ... 6 = Saturday. */
    public boolean checkWeekday(int weekday) {
        return (days & (1 << weekday)) != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(hour);
        dest.writeInt(min);
        dest.writeInt(isSend);
        dest.writeString(title);
        dest.writeString(msg);
        dest.writeInt(days);
    }

    public static final Parcelable.Creator<LocalNotification> CREATOR = new Parcelable.Creator<LocalNotification>() {
        public LocalNotification createFromParcel(Parcel in) {
            return new LocalNotification(in.readInt(), in.readInt(), in.readInt(), in.readString(),
                    in.readString(), in.readInt());
        }

        public LocalNotification[] newArray(int size) {
            return new LocalNotification[size];
        }
    };
}
