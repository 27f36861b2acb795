/*
 * Handles a choice in a single-choice settings dialog: it validates the chosen index, stores it
 * through the wear sync helper, shows the option's text and refreshes the helper's labels and
 * summary. Keys "16" and "17" form a from/to pair that must stay strictly ordered, and a changed
 * "theme" value re-applies the theme after the dialog closes.
 */
package net.garredex.fitbrowser;

import android.content.DialogInterface;
import android.widget.TextView;
import android.widget.Toast;

class OptionPickListener implements DialogInterface.OnClickListener {
    final WearSyncHelper host;
    final String key;
    final TextView valueView;
    final String[] options;

    OptionPickListener(WearSyncHelper h, String k,
                       TextView v, String[] o) {
        host = h; key = k; valueView = v; options = o;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        // Rejects a from value not below the stored to value; e.g. with "17" at 9, picking 9 or 10
        // for "16" shows the toast, stores nothing and leaves the dialog open.
        if (key.compareTo("16") == 0 && which >= host.context.getSettings().
                getIntSettingFromPrefs("17")) {
            Toast.makeText(host.context, "From time must be earlier than to time", Toast.LENGTH_SHORT).show();
            return;
        }
        if (key.compareTo("17") == 0 && which <= host.context.getSettings().
                getIntSettingFromPrefs("16")) {
            Toast.makeText(host.context, "To time must be later than from time", Toast.LENGTH_SHORT).show();
            return;
        }

        // Compared before applySetting stores the new value, after which stored and chosen values
        // would always match.
        boolean themeChanged = key.compareTo("theme") == 0
                && which != host.context.getSettings()
                .getIntSettingFromPrefs("theme");

        WearSyncHelper.applySetting(host, which, key);
        // which indexes options directly, so the array needs an entry for every choice the dialog
        // offers.
        valueView.setText(options[which]);
        host.refreshLabels();
        host.refreshSummary();
        dialog.dismiss();

        // After key "1" changes, both time-range labels are reformatted from the stored "16" and
        // "17" values through host.formatTime.
        if (key.compareTo("1") == 0) {
            TextView timeFromValueText = host.rootView.findViewById(R.id.timeRangeFromValueTextView);
            int timeFromHour = host.context.getSettings()
                    .getIntSettingFromPrefs("16");
            timeFromValueText.setText(host.formatTime(timeFromHour));

            TextView timeToValueText = host.rootView.findViewById(R.id.timeRangeToValueTextView);
            int timeToHour = host.context.getSettings()
                    .getIntSettingFromPrefs("17");
            timeToValueText.setText(host.formatTime(timeToHour));
        }
        if (themeChanged) {
            WearSyncHelper.applyTheme(which);
        }
    }
}
