package net.garredex.fitbrowser;

import android.text.format.DateUtils;

import com.google.android.material.textfield.TextInputEditText;

import java.util.Calendar;

/**
 * Takes the picked planned end date of the weight goal dialog, moved to the last second of its
 * day, and shows it.
 */
class EndDateSetListener implements DateRangePicker.DateSelectedCallback {
    final WeightGoalDialog dialog;
    final TextInputEditText endDateText;

    EndDateSetListener(WeightGoalDialog dialog, TextInputEditText endDateText) {
        this.dialog = dialog;
        this.endDateText = endDateText;
    }

    @Override
    public void onDateSelected(long selectedDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(selectedDate);
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
        dialog.planEnd = calendar.getTimeInMillis();
        endDateText.setText(DateUtils.formatDateTime(dialog.getActivity(), dialog.planEnd, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH));
    }
}
