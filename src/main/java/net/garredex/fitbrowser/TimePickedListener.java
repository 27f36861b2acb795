/*
 * Applies a picked hour and minute to the add-weight dialog's calendar, refusing a result later
 * than the current time, and shows the calendar's time in 24-hour form.
 */
package net.garredex.fitbrowser;

import android.app.TimePickerDialog;
import android.text.format.DateUtils;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;

class TimePickedListener implements TimePickerDialog.OnTimeSetListener {
    final AddWeightDialogFragment owner;
    TimePickedListener(AddWeightDialogFragment s) { this.owner = s; }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Don't allow future date-times
        long originalTime = owner.calendar.getTimeInMillis();
        // Date and seconds stay as they were; only hour and minute are replaced before the check.
        owner.calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        owner.calendar.set(Calendar.MINUTE, minute);
        // E.g. at 14:00 on the calendar's own date, picking 15:30 lies in the future, so the
        // calendar reverts, the toast appears and the field then shows the reverted time.
        if (owner.calendar.getTimeInMillis() > System.currentTimeMillis()) {
            // Revert the change — selected time is in the future
            owner.calendar.setTimeInMillis(originalTime);
            Toast.makeText(owner.getContext(), owner.getString(R.string.addWeightError), Toast.LENGTH_SHORT).show();
        }
        owner.timeInput.setText(DateUtils.formatDateTime(owner.getActivity(),
                owner.calendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR));
    }
}
