// Stand-in for CalendarListview (com.andexert.calendarlistview.library, customised fork).
package com.andexert.calendarlistview.library.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The pick-up and drop-off selection and the selectable range, as millis; passed to the calendar
 * screen and posted back.
 */
public class PickDropCalendarBean implements Parcelable {
    private long pickupDate;
    private long dropoffDate;
    private long startDate;
    private long endDate;
    private int dayInterval;
    private boolean showPrice;

    public PickDropCalendarBean() {
    }

    protected PickDropCalendarBean(Parcel in) {
        pickupDate = in.readLong();
        dropoffDate = in.readLong();
        startDate = in.readLong();
        endDate = in.readLong();
        dayInterval = in.readInt();
        showPrice = in.readByte() != 0;
    }

    public long getPickupDate() {
        return pickupDate;
    }

    public void setPickupDate(long pickupDate) {
        this.pickupDate = pickupDate;
    }

    public long getDropoffDate() {
        return dropoffDate;
    }

    public void setDropoffDate(long dropoffDate) {
        this.dropoffDate = dropoffDate;
    }

    /** First selectable day. */
    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    /** Last selectable day. */
    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    /** Rental days between pick-up and drop-off. */
    public int getDayInterval() {
        return dayInterval;
    }

    public void setDayInterval(int dayInterval) {
        this.dayInterval = dayInterval;
    }

    public void setShowPrice(boolean showPrice) {
        this.showPrice = showPrice;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(pickupDate);
        dest.writeLong(dropoffDate);
        dest.writeLong(startDate);
        dest.writeLong(endDate);
        dest.writeInt(dayInterval);
        dest.writeByte((byte) (showPrice ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PickDropCalendarBean> CREATOR = new Creator<PickDropCalendarBean>() {
        @Override
        public PickDropCalendarBean createFromParcel(Parcel in) {
            return new PickDropCalendarBean(in);
        }

        @Override
        public PickDropCalendarBean[] newArray(int size) {
            return new PickDropCalendarBean[size];
        }
    };
}
