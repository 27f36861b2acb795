/*
 * Handles the exercise picker's result: it stores the chosen indices on the object reached through
 * owner.owner, derives exercise names from them with that object's view model, and shows those
 * names in the picker's text field.
 */
package net.garredex.fitbrowser;

import android.content.DialogInterface;

import java.util.ArrayList;

import net.garredex.fitbrowser.goals.Goals;

class ExerciseChoiceListener implements HistoryFragment.ActivityPickerListener {
    final ActivityPickerListener owner;

    ExerciseChoiceListener(ActivityPickerListener activityPickerListener) {
        this.owner = activityPickerListener;
    }

    @Override
    public void onActivitiesPicked(DialogInterface dialog, ArrayList<Integer> selectedIndices) {
        this.owner.owner.exerciseIndices = selectedIndices;
        // The names are derived from the indices just stored on the owner, so the stored field
        // must be set first. The text below is built from these names, not from the indices.
        this.owner.owner.selectedExerciseNames = MetricGoalDialog.indicesToNames(this.owner.owner.exerciseIndices, this.owner.owner.viewModel);
        ActivityPickerListener activityPickerListener = this.owner;
        activityPickerListener.textField.setText(Goals.getExercisesText(activityPickerListener.context, activityPickerListener.owner.selectedExerciseNames, false));
    }
}
