/*
 * Opens the activity picker when a view in the frequency goal dialog is clicked. The picker's
 * result goes to an ActivitySelectionListener that is given this object, so it can reach the
 * dialog, context and text field kept here.
 */
package net.garredex.fitbrowser;

import android.content.Context;
import android.view.View;

import com.google.android.material.textfield.TextInputEditText;

class ActivityPickerClickListener implements View.OnClickListener {

    final FrequencyGoalDialog goalFragment;
    final Context context;
    final TextInputEditText textField;

    ActivityPickerClickListener(FrequencyGoalDialog frag, Context ctx, TextInputEditText input) {
        goalFragment = frag;
        context = ctx;
        textField = input;
    }

    @Override
    public void onClick(View view) {
        //Show activity picker
        HistoryFragment.showActivityPicker(context, "Select activity", goalFragment.activityIndices, true, new ActivitySelectionListener(this));
    }
}
