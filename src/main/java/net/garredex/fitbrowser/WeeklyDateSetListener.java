/*
 * Date picker callback that turns the picked day into the owner fragment's weekly range, refreshes
 * its weekly date text, and starts a chart load task covering both the unchanged daily range and
 * the new weekly range.
 */
package net.garredex.fitbrowser;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

// This class handles changing and displaying a new date for the "current date"

class WeeklyDateSetListener implements DatePickerDialog.OnDateSetListener {

    final MoveReminderFragment owner;

    WeeklyDateSetListener(MoveReminderFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        // Only year, month and day are set, so the time of day keeps the current time from
        // getInstance; monthOfYear is zero-based, as Calendar expects.
        c.set(year, monthOfYear, dayOfMonth);
        Calendar today = Calendar.getInstance();
        // Any picked day after the epoch passes, so only picks before 1970 are ignored.
        if ( c.getTimeInMillis() > 0 ) {
            owner.weeklyRange = FitDataHelper.buildRange(c, 3, 1, owner.prefReader.getIntSettingFromPrefs("6"));
            owner.updateWeeklyDateText();
            // The task is an inner class of the owner, created through owner.new, and reads its
            // settings at the moment of the pick.
            owner.new LoadChartTask(owner.account,
                    owner.dailyRange.firstCalendar.getTimeInMillis(),
                    owner.dailyRange.secondCalendar.getTimeInMillis(),
                    owner.prefReader.getIntSettingFromPrefs("6"),
                    owner.prefReader.getIntSettingFromPrefs("15"),
                    owner.prefReader.getIntSettingFromPrefs("14"),
                    owner.dataRequest,
                    owner.weeklyRange.firstCalendar.getTimeInMillis(),
                    owner.weeklyRange.secondCalendar.getTimeInMillis(), true, false, false, true,
                    owner.prefReader.getIntSettingFromPrefs("16"),
                    owner.prefReader.getIntSettingFromPrefs("17")).execute();
        }
    }

}
