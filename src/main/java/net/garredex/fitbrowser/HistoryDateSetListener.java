/*
 * Moves the history view to the date chosen in a date picker and reloads its data.
 */
package net.garredex.fitbrowser;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

class HistoryDateSetListener implements DatePickerDialog.OnDateSetListener
{
    final HistoryFragment owner;

    HistoryDateSetListener(HistoryFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
    {
        Calendar calendar = Calendar.getInstance();
        // Only year, month and day are replaced, so the current time of day stays. The month is
        // zero-based, just as the picker delivers it.
        calendar.set(year, month, dayOfMonth);

        // Dates before the start of 1970 give a negative time and are ignored.
        if (calendar.getTimeInMillis() > 0)
        {
            owner.viewModel.selectRange(calendar, owner.host.getHelper());
            owner.loadData(false);
        }
    }
}
