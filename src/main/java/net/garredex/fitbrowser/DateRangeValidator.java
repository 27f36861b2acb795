/*
 * Limits which days a Material date picker accepts to an inclusive range of epoch-millisecond
 * bounds, where a bound of zero or less lifts the limit on that side. Only the two bounds go
 * through the Parcel, so a validator the picker restores has a null owner.
 */
package net.garredex.fitbrowser;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.material.datepicker.CalendarConstraints;

class DateRangeValidator implements CalendarConstraints.DateValidator {
    final DateRangePicker owner;
    final long minDate;
    final long maxDate;

    DateRangeValidator(DateRangePicker owner, long minDate, long maxDate) {
        this.owner = owner;
        this.minDate = minDate;
        this.maxDate = maxDate;
    }

    @Override
    public boolean isValid(long date) {
        // Example: minDate 0 and maxDate 1000 accept any date up to 1000, negative dates included.
        return (date >= minDate || minDate <= 0) && (date <= maxDate || maxDate <= 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(minDate);
        dest.writeLong(maxDate);
    }

    public static final Parcelable.Creator<DateRangeValidator> CREATOR =
            new Parcelable.Creator<DateRangeValidator>() {
                @Override
                public DateRangeValidator createFromParcel(Parcel source) {
                    // Arguments evaluate left to right, so the first long read becomes minDate,
                    // matching the write order.
                    return new DateRangeValidator(null, source.readLong(), source.readLong());
                }

                @Override
                public DateRangeValidator[] newArray(int size) {
                    return new DateRangeValidator[size];
                }
            };
}
