package net.garredex.fitbrowser;

import android.content.DialogInterface;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;

import net.garredex.fitbrowser.goals.Goals;

// Stores the line chart type and its activity filter once activities have been picked.

class ActivityFilterSelectionListener implements HistoryFragment.ActivityPickerListener {

    // The Dialog click listener.
    final FilterDialogClickListener filterDialog;
    // The dialog item position that was selected.
    final int position;

    ActivityFilterSelectionListener(FilterDialogClickListener dialog, int position) {
        this.filterDialog = dialog;
        this.position = position;
    }

    @Override
    public void onActivitiesPicked(DialogInterface dialog, ArrayList<Integer> list) {
        // Both settings are staged first and then committed in one call, so the chart type and its
        // list are saved together.
        filterDialog.settings.putIntSetting("3", this.position, false);
        filterDialog.settings.putIntListSetting("32", list, false);
        filterDialog.settings.commitEdits();
        ((TextInputEditText)filterDialog.parent.rootView.findViewById(R.id.lineTextInput)).setText(FitChartBuilder.chartTitlesAlt[position]);
        EditText et = ((TextInputEditText)filterDialog.parent.rootView.findViewById(R.id.rightFilterTextInput));
        // The right filter field is enabled because a picked activity list now applies to this
        // chart type.
        et.setEnabled(true);
        et.setText(Goals.getActivityText(filterDialog.parent.host, list, false));
        // Load new data into the chart.
        filterDialog.parent.loadData(false);
        // Only the picker dialog is dismissed, after the reload has started.
        dialog.dismiss();
    }
}
