package net.garredex.fitbrowser;

import android.content.Context;
import android.view.View;

import com.google.android.material.textfield.TextInputEditText;

class DurationActivityPickerClickListener implements View.OnClickListener {
    final DurationGoalDialog host;
    final Context context;
    final TextInputEditText input;
    DurationActivityPickerClickListener(DurationGoalDialog host, Context context, TextInputEditText input){
        this.host = host;
        this.context = context;
        this.input = input;
    }
    @Override
    public void onClick(View v) {
        // The chosen activity is handled by DurationActivitySelectionListener. It receives this listener
        // so it can reach host and input.
        HistoryFragment.showActivityPicker(
                context, "Select activity", host.activityTypes, true,
                new DurationActivitySelectionListener(this));
    }
}
