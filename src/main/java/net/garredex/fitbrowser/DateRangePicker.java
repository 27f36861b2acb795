/*
 * Wraps a Material date picker whose default selection and allowed range come from local
 * timestamps. Because the picker works in UTC, the constructor copies each local wall-clock time
 * into UTC with toUtcMillis, and DatePickedListener maps the chosen day back with toLocalMillis
 * before calling the callback. The picker is built once in the constructor; show only displays it.
 */
package net.garredex.fitbrowser;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.MaterialDatePicker;

import java.util.Calendar;
import java.util.TimeZone;

public class DateRangePicker {

    MaterialDatePicker<Long> picker = null;

    DateSelectedCallback callback = null;

    public interface DateSelectedCallback {
        void onDateSelected(long selectedDate);
    }

    public DateRangePicker(String title, long selectedDate, long dateStart, long dateEnd, DateSelectedCallback callback) {
        this.callback = callback;

        // An inverted range (start at or after a positive end) sets both bounds to 0, so neither
        // setStart nor setEnd runs and the picker is unbounded; non-positive inputs become -1 and
        // are also skipped by the > 0 checks below.
        long validDateStart = (dateStart >= dateEnd && dateEnd > 0) ? 0 : toUtcMillis(dateStart);
        long validDateEnd = (dateStart >= dateEnd && dateEnd > 0) ? 0 : toUtcMillis(dateEnd);
        long validDefaultDate = toUtcMillis(selectedDate);

        final MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
        builder.setTitleText(title);

        if (validDefaultDate > 0)
            builder.setSelection(validDefaultDate);

        CalendarConstraints.Builder constraintsBuilder = new CalendarConstraints.Builder();
        constraintsBuilder.setValidator(new DateRangeValidator(this, validDateStart, validDateEnd));

        if (validDateStart > 0)
            constraintsBuilder.setStart(validDateStart);
        if (validDateEnd > 0)
            constraintsBuilder.setEnd(validDateEnd);

        builder.setCalendarConstraints(constraintsBuilder.build());

        picker = builder.build();
        picker.addOnPositiveButtonClickListener(new DatePickedListener(this, callback));
    }

    public void show(FragmentManager fragmentManager, String tag) {
        picker.show(fragmentManager, tag);
    }

    public static long toUtcMillis(long localMillis) {
        if (localMillis > 0) {
            Calendar localCal = Calendar.getInstance();
            localCal.setTimeInMillis(localMillis);
            return calendarToUtcMillis(localCal);
        } else {
            return -1;
        }
    }

    /**
     * Keeps the wall-clock fields and reinterprets them as UTC: local 22:30 on a day becomes 22:30
     * UTC that same day, so the millis shift by the zone offset.
     */
    public static long calendarToUtcMillis(Calendar localCal) {
        Calendar utcCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utcCalendar.set(localCal.get(Calendar.YEAR), localCal.get(Calendar.MONTH),
                localCal.get(Calendar.DAY_OF_MONTH), localCal.get(Calendar.HOUR_OF_DAY),
                localCal.get(Calendar.MINUTE), localCal.get(Calendar.SECOND));
        // set(year, month, day, hour, minute, second) leaves the millisecond field untouched, and
        // getInstance starts from the current time, so without this the current clock's
        // milliseconds would end up in the result.
        utcCalendar.set(Calendar.MILLISECOND, localCal.get(Calendar.MILLISECOND));

        return utcCalendar.getTimeInMillis();
    }

    public static long toLocalMillis(long utcMillis) {
        if (utcMillis > 0) {
            Calendar utcCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            Calendar localCal = Calendar.getInstance();
            utcCal.setTimeInMillis(utcMillis);
            localCal.set(utcCal.get(Calendar.YEAR), utcCal.get(Calendar.MONTH),
                    utcCal.get(Calendar.DAY_OF_MONTH), utcCal.get(Calendar.HOUR_OF_DAY),
                    utcCal.get(Calendar.MINUTE), utcCal.get(Calendar.SECOND));
            localCal.set(Calendar.MILLISECOND, utcCal.get(Calendar.MILLISECOND));

            return localCal.getTimeInMillis();
        } else {
            return -1;
        }
    }
}
