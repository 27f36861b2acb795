/*
 * Applies a date chosen in a DatePickerDialog to the date selection view by building a new time
 * span around it from the view's resolution, period and first weekday, then updating the button
 * text and announcing the change.
 */
package net.garredex.fitbrowser;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

class DateSetListener implements DatePickerDialog.OnDateSetListener {
    final DateSelectionView view;

    DateSetListener(DateSelectionView dateSelectionView) {
        this.view = dateSelectionView;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // month is zero-based, as DatePicker reports it; hour, minute and second keep the current
        // time of day because set() leaves them untouched.
        calendar.set(year, month, day);
        if (calendar.getTimeInMillis() > 0) {
            DateSelectionView dateSelectionView = this.view;
            dateSelectionView.selectedTimeSpan = FitDataHelper.buildRange(calendar, dateSelectionView.selectedResolution, dateSelectionView.selectedTimePeriod, dateSelectionView.firstDayOfWeek);
            DateSelectionView dateSelectionView2 = this.view;
            dateSelectionView2.updateButtonText(dateSelectionView2.selectedTimeSpan);
            // The span is stored and shown on the button before listeners hear of the change.
            this.view.notifyDateChanged();
        }
    }
}
