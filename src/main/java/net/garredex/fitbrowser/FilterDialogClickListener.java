/*
 * Applies a choice from one of the history chart settings dialogs, picked by the type string: bar
 * chart type, line chart type, resolution or time span. Each choice is first checked against the
 * other stored settings. A refused choice shows a toast and returns before the dismiss at the end,
 * so the dialog stays open. An accepted choice is written to AppSettings, committed, shown in the
 * matching text field of the parent fragment's root view, and followed by parent.loadData.
 */
package net.garredex.fitbrowser;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import net.garredex.fitbrowser.goals.Goals;

// Handles a selection in one of the chart settings dialogs.

class FilterDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Fragment whose root view holds the text fields updated here and whose loadData reloads the
     * chart; ActivityFilterSelectionListener reaches it through this field too.
     */
    final HistoryFragment parent;
    final String type;
    /**
     * ActivityFilterSelectionListener also writes through this field.
     */
    final AppSettings settings;

    // The 'type' parameter contains which dialog is being clicked.
    FilterDialogClickListener(HistoryFragment parent, String type, AppSettings settings) {
        this.parent = parent;
        this.type = type;
        this.settings = settings;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, int i) {
        // compareTo equal to zero means an exact string match; a type matching none of the four
        // branches goes straight to the dismiss at the end.
        if ( type.compareTo("2") == 0 ) {
            // Barchart type.
            // 9: active hours - handle minimum resolution of active hours
            int timespan = settings.getIntSettingFromPrefs("5");
            int resolution = settings.getIntSettingFromPrefs("4");
            // Active hours (index 9) needs a resolution index of at least 3, and resting heart
            // rate (10 or 11) at least 4; the resolution branch below applies the same limits from
            // the other side.
            if ( i == 9 && resolution < 3 ) {
                Toast.makeText(parent.host.getApplicationContext(), "Too short resolution for Active Hours", Toast.LENGTH_SHORT).show();
                return;
            }
            else if ( (i == 10 || i == 11) && resolution < 4 ) {
                Toast.makeText(parent.host.getApplicationContext(), "Too short resolution for Resting HR", Toast.LENGTH_SHORT).show();
                return;
            }
            // Index 6 is not stored directly; it opens the activity picker instead, and the
            // picker's listener receives the index.
            if ( i != 6 ) {
                settings.putIntSetting("2", i, false);
                settings.commitEdits();
                ((TextInputEditText) parent.rootView.findViewById(R.id.barTextInput)).setText(FitChartBuilder.chartTitlesAlt[i]);
                EditText et = ((TextInputEditText) parent.rootView.findViewById(R.id.leftFilterTextInput));
                // Types listed in noFilterValues take no activity filter, so the field is disabled
                // and shows the text getActivityText gives for a null list.
                if (FitDataHelper.containsValue(i, HistoryFragment.noFilterValues)) {
                    et.setEnabled(false);
                    et.setText(Goals.getActivityText(parent.host, null, false));
                } else {
                    TextInputLayout et2 = ((TextInputLayout) parent.rootView.findViewById(R.id.leftFilterTextInputLayout));
                    // Types 12 and 13 filter by exercise, so the field shows the parent's left
                    // exercise list under the exercise hint; other types show the stored activity
                    // list under key "31".
                    if (i == 13 || i == 12) {
                        et.setText(Goals.getExercisesText(parent.host, parent.leftExercises, false));
                        et2.setHint(parent.getString(R.string.leftexercisefilter_title_dialog));
                    } else {
                        et.setText(Goals.getActivityText(parent.host, settings.getIntListSetting("31"), false));
                        et2.setHint(parent.getString(R.string.leftFilter));
                    }
                    et.setEnabled(true);
                }

                // Load new data into the chart.
                parent.loadData(false);
            }
            else
            {
                // This path still reaches the dismiss at the end, so the settings dialog closes
                // while the picker is shown.
                HistoryFragment.showActivityPicker(parent.host, "Select activity", settings.getIntListSetting("31"), true, new ActivityFilterListener(this, i));
            }
        }
        else if ( type.compareTo("3") == 0 ) {
            // Type of data plotted in the line widget.
            int timespan = settings.getIntSettingFromPrefs("5");
            int resolution = settings.getIntSettingFromPrefs("4");
            if ( i == 9 && resolution < 3 ) {
                Toast.makeText(parent.host.getApplicationContext(), "Too short resolution for Active Hours", Toast.LENGTH_SHORT).show();
                return;
            }
            else if ( (i == 10 || i == 11 ) && resolution < 4 ) {
                Toast.makeText(parent.host.getApplicationContext(), "Too short resolution for Resting HR", Toast.LENGTH_SHORT).show();
                return;
            }
            // For index 6, ActivityFilterSelectionListener later stores line type 6 with the
            // picked list under "32", updates the line field, reloads the chart and dismisses the
            // picker.
            if ( i != 6 ) {
                settings.putIntSetting("3", i, false);
                settings.commitEdits();
                ((TextInputEditText) parent.rootView.findViewById(R.id.lineTextInput)).setText(FitChartBuilder.chartTitlesAlt[i]);
                EditText et = ((TextInputEditText) parent.rootView.findViewById(R.id.rightFilterTextInput));
                if (FitDataHelper.containsValue(i, HistoryFragment.noFilterValues)) {
                    et.setEnabled(false);
                    et.setText(Goals.getActivityText(parent.host, null, false));
                } else {
                    TextInputLayout et2 = ((TextInputLayout) parent.rootView.findViewById(R.id.rightFilterTextInputLayout));
                    // Same split as the bar chart branch, using the right exercise list and the
                    // filter stored under "32".
                    if (i == 13 || i == 12) {
                        et.setText(Goals.getExercisesText(parent.host, parent.rightExercises, false));
                        et2.setHint(parent.getString(R.string.rightexercisefilter_title_dialog));
                    } else {
                        et.setText(Goals.getActivityText(parent.host, settings.getIntListSetting("32"), false));
                        et2.setHint(parent.getString(R.string.rightFilter));
                    }
                    et.setEnabled(true);
                }

                // Load new data into the chart.
                parent.loadData(false);
            }
            else
            {
                HistoryFragment.showActivityPicker(parent.host, "Select activity", settings.getIntListSetting("32"), true, new ActivityFilterSelectionListener(this, i));
            }
        }
        else if ( type.compareTo("4") == 0 ) {
            // Resolution
            int timespan = settings.getIntSettingFromPrefs("5");

            int bartype = settings.getIntSettingFromPrefs("2");
            int linetype = settings.getIntSettingFromPrefs("3");
            // A resolution index below 3 is refused while either chart shows active hours (9), and
            // one below 4 while either shows resting heart rate (10 or 11).
            if ( i < 3 && (bartype == 9 || linetype == 9 )) {
                Toast.makeText(parent.host.getApplicationContext(), R.string.too_small_active_hours, Toast.LENGTH_LONG).show();
                return;
            }
            if ( i < 4 && (bartype == 10 || linetype == 10 ||
                    bartype == 11 || linetype == 11 )) {
                Toast.makeText(parent.host.getApplicationContext(), R.string.too_small_rhr, Toast.LENGTH_LONG).show();
                return;
            }
            // Reject resolutions that do not fit the current time span.
            if ( i == 0 ) {
                // Indexes 0 to 2 need time span 0; for example resolution 2 with time span 1 is
                // refused with too_frequent_interval.
                if (timespan > 0) {
                    Toast.makeText(parent.host.getApplicationContext(), R.string.too_frequent_interval, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            else if ( i == 1 ) {
                if ( timespan > 0) {
                    Toast.makeText(parent.host.getApplicationContext(), R.string.too_frequent_interval, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            else if ( i == 2 ) {
                if ( timespan > 0) {
                    Toast.makeText(parent.host.getApplicationContext(), R.string.too_frequent_interval, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            else if ( i == 3 ) {
                // Index 3 allows a time span up to 1, index 5 needs at least 1 and index 6 at
                // least 2; index 4 passes with no time span check.
                if ( timespan > 1 ) {
                    Toast.makeText(parent.host.getApplicationContext(), R.string.too_frequent_interval, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            else if ( i == 5 ) {
                if ( timespan < 1) {
                    Toast.makeText(parent.host.getApplicationContext(), R.string.too_large_interval, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            else if ( i == 6 ) {
                if ( timespan < 2) {
                    Toast.makeText(parent.host.getApplicationContext(), R.string.too_large_interval, Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // The stored index is also used to look up resolutionLabels. loadData gets true after
            // resolution and time span changes, and false after chart type changes.
            settings.putIntSetting("4", i, false);
            settings.commitEdits();
            ((TextInputEditText)parent.rootView.findViewById(R.id.resolutionTextInput)).setText(HistoryFragment.resolutionLabels[i]);
            // Reload the data for the new resolution.
            parent.loadData(true);
        }
        else if ( type.compareTo("5") == 0 ) {
            // Time span
            int resolution = settings.getIntSettingFromPrefs("4");
            // Time span indexes above 1 need checkPremium to return true; otherwise the method
            // returns and the dialog stays open.
            if ( i > 1 && !parent.host.checkPremium() )
                return;
            // Always adjust the resolution based on the time span.
            if ( i == 1) {
                // The resolution was read before any change. For time span 1, a resolution below 3
                // or above 5 is reset to 3 with its own toast; for example resolution 6 becomes 3.
                if ( resolution < 3) {
                    settings.putIntSetting("4", 3, false);
                    Toast.makeText(parent.host.getApplicationContext(), R.string.minimum_hours, Toast.LENGTH_SHORT).show();
                }
                else if ( resolution > 5) {
                    settings.putIntSetting("4", 3, false);
                    Toast.makeText(parent.host.getApplicationContext(), R.string.minimum_weekly, Toast.LENGTH_SHORT).show();
                }
            }
            int bartype = settings.getIntSettingFromPrefs("2");;
            int linetype = settings.getIntSettingFromPrefs("3");;
            // For time span 2 or more, a resolution below 4 is raised to 4. The block above only
            // runs for time span 1, so at most one adjustment happens per click.
            if ( i >= 2 && resolution < 4) {
                settings.putIntSetting("4", 4, false);
                Toast.makeText(parent.host.getApplicationContext(), R.string.minimum_daily, Toast.LENGTH_SHORT).show();
            }
            // Commit changes to both the time span and the resolution.
            settings.putIntSetting("5", i, false);
            // One commit saves the time span and any resolution change; both labels below are read
            // from the settings after it.
            settings.commitEdits();
            ((TextInputEditText)parent.rootView.findViewById(R.id.timeSpanTextInput)).setText(HistoryFragment.timeSpanLabels[settings.getIntSettingFromPrefs("5")]);
            ((TextInputEditText)parent.rootView.findViewById(R.id.resolutionTextInput)).setText(HistoryFragment.resolutionLabels[settings.getIntSettingFromPrefs("4")]);

            // Reload the data for the new time span.
            parent.loadData(true);
        }
        // Reached by every accepted choice and by both picker paths; the early returns above skip
        // it.
        dialogInterface.dismiss();
    }
}
