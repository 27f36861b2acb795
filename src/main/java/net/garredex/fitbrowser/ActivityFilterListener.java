/*
 * Handles the activity picker result for a filter dialog. It stores the chosen chart index and
 * activity types in settings and commits them in one step. It then updates the chart title and
 * filter fields in the owning view and reloads that view's data before dismissing the dialog.
 */
package net.garredex.fitbrowser;

import android.content.DialogInterface;

import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;

import net.garredex.fitbrowser.goals.Goals;

class ActivityFilterListener implements HistoryFragment.ActivityPickerListener {
    final FilterDialogClickListener parent;
    final int index;

    ActivityFilterListener(FilterDialogClickListener parent, int index) {
        this.parent = parent;
        this.index = index;
    }

    @Override
    public void onActivitiesPicked(DialogInterface dialog, final ArrayList<Integer> types) {
        // Both puts pass false, and the edits are written together by commitEdits.
        parent.settings.putIntSetting("2", index, false);
        parent.settings.putIntListSetting("31", types, false);
        parent.settings.commitEdits();

        TextInputEditText barChart = (TextInputEditText) parent.parent.rootView.findViewById((R.id.barTextInput));
        barChart.setText(FitChartBuilder.chartTitlesAlt[index]);

        TextInputEditText leftFilter = (TextInputEditText) parent.parent.rootView.findViewById((R.id.leftFilterTextInput));
        leftFilter.setEnabled(true);
        leftFilter.setText(Goals.getActivityText(parent.parent.host, types, false));
        parent.parent.loadData(false);
        dialog.dismiss();
    }
}
