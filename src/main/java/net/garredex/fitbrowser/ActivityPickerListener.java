/*
 * Opens the filter picker for the owning metric goal dialog. The current selection is passed in as
 * owner.exerciseIndices or owner.activityIndices, so previously chosen items appear checked. The
 * choice listener receives this object and reaches the dialog, context and text field through it.
 */
package net.garredex.fitbrowser;

import android.content.Context;
import android.view.View;

import com.google.android.material.textfield.TextInputEditText;

class ActivityPickerListener implements View.OnClickListener {
    final MetricGoalDialog owner;
    final Context context;
    final TextInputEditText textField;

    ActivityPickerListener(MetricGoalDialog mgd, Context context,
                                  TextInputEditText textField) {
        this.owner = mgd;
        this.context = context;
        this.textField = textField;
    }

    @Override
    public void onClick(View v) {
        // measurements 6 and 7 are filtered by exercise instead of activity
        if (owner.measurementIndex == 6
                || owner.measurementIndex == 7) {
            // The boolean and 0 arguments are passed to the helper as given. The exercise list
            // comes from owner.allExerciseNames, and its checked entries from
            // owner.exerciseIndices.
            HistoryFragment.showMultiChoiceDialog(
                    context, "Select exercise", owner.allExerciseNames, owner.exerciseIndices,
                    false, 0, new ExerciseChoiceListener(this));
        } else
            HistoryFragment.showActivityPicker(
                    context, "Select activity", owner.activityIndices,
                    false, new ActivityChoiceListener(this));
    }
}
