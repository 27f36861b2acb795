/*
 * Limits a date picker to days no later than a given instant. isValid compares each candidate date
 * with maxDate. As a Parcelable it writes only that instant, and CREATOR rebuilds the validator
 * from it.
 */
package net.garredex.fitbrowser;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.material.datepicker.CalendarConstraints;

import java.util.Calendar;

/**
 * Accepts dates up to the given day's instant, so the picker offers nothing after today.
 */
class MaxDateValidator implements CalendarConstraints.DateValidator {
    /**
     * Only its millisecond value is used, both for the comparison and when the validator is
     * parcelled.
     */
    final Calendar maxDate;

    MaxDateValidator(DateSelectionView owner, Calendar maxDate) {
        this.maxDate = maxDate;
    }

    @Override
    public boolean isValid(long date) {
        // Inclusive: a date exactly equal to maxDate's instant is still valid.
        return date <= maxDate.getTimeInMillis();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the instant is written, and createFromParcel reads back exactly this one long.
        dest.writeLong(maxDate.getTimeInMillis());
    }

    public static final Parcelable.Creator<MaxDateValidator> CREATOR =
            new Parcelable.Creator<MaxDateValidator>() {
                @Override
                public MaxDateValidator createFromParcel(Parcel source) {
                    // The restored Calendar uses the default time zone, which does not affect the
                    // millisecond comparison in isValid.
                    Calendar restored = Calendar.getInstance();
                    restored.setTimeInMillis(source.readLong());
                    return new MaxDateValidator(null, restored);
                }

                @Override
                public MaxDateValidator[] newArray(int size) {
                    return new MaxDateValidator[size];
                }
            };
}
