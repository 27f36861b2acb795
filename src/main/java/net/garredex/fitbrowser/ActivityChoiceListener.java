/*
 * Handles the activity picker's result by storing the chosen indices on the object reached through
 * owner.owner and writing the matching activity text into the picker's text field.
 */
package net.garredex.fitbrowser;

import android.content.DialogInterface;

import java.util.ArrayList;

import net.garredex.fitbrowser.goals.Goals;

class ActivityChoiceListener implements HistoryFragment.ActivityPickerListener {
    final ActivityPickerListener owner;

    ActivityChoiceListener(ActivityPickerListener activityPickerListener) {
        this.owner = activityPickerListener;
    }

    @Override
    public void onActivitiesPicked(DialogInterface dialog, ArrayList<Integer> selectedIndices) {
        // The list is kept as passed, not copied, and the text below is built from this stored
        // field rather than from the argument.
        this.owner.owner.activityIndices = selectedIndices;
        ActivityPickerListener activityPickerListener = this.owner;
        activityPickerListener.textField.setText(Goals.getActivityText(activityPickerListener.context, activityPickerListener.owner.activityIndices, false));
    }
}
