/*
 * Handles a start date chosen for a weight plan. It moves the pick to the end of that day, stores
 * it on the dialog and shows it as "today" or a formatted date. It clears a target date that no
 * longer lies after the start and resets the current weight. It then asks the view model to fetch
 * sessions for the earlier of the start and now.
 */
package net.garredex.fitbrowser;

import android.text.format.DateUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.textfield.TextInputEditText;

import java.util.Calendar;

class DatePickListener implements DateRangePicker.DateSelectedCallback {
    final WeightGoalDialog dialog;
    final TextInputEditText startDateText;
    final TextInputEditText targetDateText;
    final GoogleSignInAccount account;

    DatePickListener(WeightGoalDialog dialog, TextInputEditText startDateText, TextInputEditText targetDateText, GoogleSignInAccount account) {
        this.dialog = dialog;
        this.startDateText = startDateText;
        this.targetDateText = targetDateText;
        this.account = account;
    }

    @Override
    public void onDateSelected(long selectedTime) {
        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTimeInMillis();
        calendar.setTimeInMillis(selectedTime);
        // move to the last second of the selected day
        calendar.set(calendar.get(1), calendar.get(2), calendar.get(5), 23, 59, 59);
        this.dialog.planStart = calendar.getTimeInMillis();
        if (DateUtils.isToday(this.dialog.planStart)) {
            this.startDateText.setText(R.string.today);
        } else {
            this.startDateText.setText(DateUtils.formatDateTime(this.dialog.getActivity(), this.dialog.planStart, 524304));
        }
        // A target equal to or before the new start is reset to 0 and its field emptied.
        if (this.dialog.planEnd <= this.dialog.planStart) {
            this.dialog.planEnd = 0L;
            this.targetDateText.setText("");
        }
        this.dialog.currentWeight = -1.0F;
        this.dialog.updateCurrentWeight();
        // The fetch time is the earlier of the start and now: a start next week fetches with now,
        // a start last week with that start.
        if (this.dialog.planStart > now) {
            this.dialog.viewModel.fetchSessions(this.account, now);
        } else {
            this.dialog.viewModel.fetchSessions(this.account, this.dialog.planStart);
        }
    }
}
