/*
 * Applies a date chosen in a Material date picker to the date selection view. The selection is
 * converted with DateRangePicker.toLocalMillis and expanded into a time span using the view's
 * resolution, period and first weekday. The span is then shown on the button and announced as a
 * date change.
 */
package net.garredex.fitbrowser;

import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;

import java.util.Calendar;

class MillisSelectedListener implements MaterialPickerOnPositiveButtonClickListener<Long> {
    final DateSelectionView view;

    MillisSelectedListener(DateSelectionView dateSelectionView) {
        this.view = dateSelectionView;
    }

    @Override
    public void onPositiveButtonClick(Long selectedMillis) {
        Calendar calendar = Calendar.getInstance();
        // The Material picker reports its selection in UTC milliseconds, so the value is converted
        // before the calendar is set.
        calendar.setTimeInMillis(DateRangePicker.toLocalMillis(selectedMillis));
        // Times at or before the epoch are ignored and leave the view untouched.
        if (calendar.getTimeInMillis() > 0) {
            DateSelectionView dateSelectionView = this.view;
            dateSelectionView.selectedTimeSpan = FitDataHelper.buildRange(calendar, dateSelectionView.selectedResolution, dateSelectionView.selectedTimePeriod, dateSelectionView.firstDayOfWeek);
            DateSelectionView dateSelectionView2 = this.view;
            dateSelectionView2.updateButtonText(dateSelectionView2.selectedTimeSpan);
            this.view.notifyDateChanged();
        }
    }
}
