/*
 * Handles the confirm button of a month and year picker for the activities screen. History from
 * the current month, the previous month, or the previous year when it is December is opened
 * directly; any other choice first goes through the activity's premium prompt. An accepted choice
 * is turned into the first day of that month and handed to onForwardMonth.
 */
package net.garredex.fitbrowser;

import android.content.DialogInterface;
import android.widget.NumberPicker;

import java.util.Calendar;

class MonthYearPickerListener implements android.content.DialogInterface.OnClickListener {
	final ActivitiesFragment owner;
	final NumberPicker monthPicker;
	final NumberPicker yearPicker;

	MonthYearPickerListener(ActivitiesFragment activitiesFragment, NumberPicker monthPicker, NumberPicker yearPicker) {
		this.owner = activitiesFragment;
		this.monthPicker = monthPicker;
		this.yearPicker = yearPicker;
	}

	@Override
	public void onClick(android.content.DialogInterface dialog, int which) {
		int month = monthPicker.getValue();
		int year = yearPicker.getValue();
		Calendar today = Calendar.getInstance();
		int thisYear = today.get(Calendar.YEAR);
		int thisMonth = today.get(Calendar.MONTH);
		// The three tests short-circuit, so the premium prompt only appears when both date tests
		// fail. Example: in March (MONTH 2) of the current year, February (1) passes because 1 >=
		// 1, while January (0) goes to the prompt.
		if ((year == thisYear - 1 && thisMonth == Calendar.DECEMBER) ||
				(year == thisYear && month >= thisMonth - 1) ||
				(owner.activity != null &&
				owner.activity.showPremiumPrompt("Premium version required to view older than previous months history."))) {
			// The day is set to 1 before the month changes, so a day such as 31 cannot roll over
			// into the following month.
			today.set(Calendar.DAY_OF_MONTH, 1);
			today.set(Calendar.YEAR, year);
			today.set(Calendar.MONTH, month);
			owner.onForwardMonth(today);
		}
	}
}
