/*
 * Copies the day picked in a date picker into the owning add-weight dialog's calendar and shows
 * that calendar, formatted, in the dialog's date field.
 */
package net.garredex.fitbrowser;

import android.widget.EditText;

import java.util.Calendar;

class AddWeightDatePickedListener implements DateRangePicker.DateSelectedCallback {
    final AddWeightDialogFragment owner;
    AddWeightDatePickedListener(AddWeightDialogFragment s) { this.owner = s; }

    @Override
    public void onDateSelected(long timeInMillis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeInMillis);
        // Only year, month and day are copied, so the hour and minute already on the owner's
        // calendar are kept.
        owner.calendar.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        EditText field = owner.dateInput;
        field.setText(owner.dateFormat.format(owner.calendar.getTimeInMillis()));
    }
}
