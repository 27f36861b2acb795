/*
 * Reacts to a picked date by rebuilding the owner's daily range around it, refreshing the date
 * label and starting a chart load task with the daily and weekly range bounds and several
 * preference values.
 */
package net.garredex.fitbrowser;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

class DatePickerListener implements DatePickerDialog.OnDateSetListener {
    final MoveReminderFragment owner;
    DatePickerListener(MoveReminderFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar selectedCalendar = Calendar.getInstance();
        // Only year, month and day are set, so the remaining fields keep the current time of day.
        selectedCalendar.set(year, month, dayOfMonth);

        Calendar now = Calendar.getInstance();

        // Dates that resolve to the epoch or earlier are ignored.
        if (selectedCalendar.getTimeInMillis() <= 0) {
            return;
        }


        // dailyRange is assigned first because both the label update and the task read it.
        owner.dailyRange = FitDataHelper.buildRange(selectedCalendar,
                3, 0, owner.prefReader.getIntSettingFromPrefs("6"));
        owner.updateDailyDateText();
        owner.new LoadChartTask(
                owner.account,
                owner.dailyRange.firstCalendar.getTimeInMillis(),
                owner.dailyRange.secondCalendar.getTimeInMillis(),
                owner.prefReader.getIntSettingFromPrefs("6"),
                owner.prefReader.getIntSettingFromPrefs("15"),
                owner.prefReader.getIntSettingFromPrefs("14"),
                owner.dataRequest,
                owner.weeklyRange.firstCalendar.getTimeInMillis(),
                owner.weeklyRange.secondCalendar.getTimeInMillis(),
                false, true, true, true, owner.prefReader.getIntSettingFromPrefs("16"), owner.prefReader.getIntSettingFromPrefs("17")).execute();
    }
}
