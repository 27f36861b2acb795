/*
 * Applies a duration chosen in a time picker to DurationGoalDialog, storing it in minutes and
 * showing it as formatted elapsed time.
 */
package net.garredex.fitbrowser;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import net.garredex.fitbrowser.goals.Goals;

class TimePickerListener implements TimePickerDialog.OnTimeSetListener {
	final DurationGoalDialog owner;

	TimePickerListener(DurationGoalDialog durationGoalDialog) {
		this.owner = durationGoalDialog;
	}

	@Override
	public void onTimeSet(TimePicker timePicker, int hour, int minute) {
		// A 0:00 choice is ignored and keeps the previous duration. Example: 1 h 30 min gives 90
		// minutes, which is 5,400,000 ms for Goals.elapsedTime.
		if (hour > 0 || minute > 0) {
			owner.durationMinutes = hour * 60 + minute;
			owner.durationInput.setText(Goals.elapsedTime(owner.durationMinutes * 60L * 1000L, 0, false));
		}
	}
}
