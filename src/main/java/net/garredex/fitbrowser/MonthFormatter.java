/*
 * Formats a NumberPicker index as the abbreviated month name for the default locale, so index 0
 * shows January's short form.
 */
package net.garredex.fitbrowser;

import android.widget.NumberPicker;

import java.text.DateFormatSymbols;

class MonthFormatter implements NumberPicker.Formatter {
    final ActivitiesFragment owner;
    DateFormatSymbols dfs;

    MonthFormatter(ActivitiesFragment fragment) {
        owner = fragment;
        dfs = new DateFormatSymbols();
    }
    @Override
    public String format(int i) {
        return dfs.getShortMonths()[i];
    }
}
