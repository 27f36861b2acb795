/*
 * Opens a single-choice list of target objectives with the dialog's current objective preselected.
 * On a pick it shows the objective's name, stores its index and refreshes the goal value, change
 * info and field visibility of the goal dialog.
 */
package net.garredex.fitbrowser;

import android.view.View;

import net.garredex.fitbrowser.goals.Goals;

class ObjectiveClickListener implements View.OnClickListener {
    final WeightGoalDialog dialog;

    ObjectiveClickListener(WeightGoalDialog goalDialog) {
        this.dialog = goalDialog;
    }

    @Override
    public void onClick(View v) {
        DialogFactory.showSingleChoiceDialog(this.dialog.getContext(), "I want to", null, Goals.TARGET_OBJECTIVE_NAMES, this.dialog.objective, i -> {
            this.dialog.objectiveInput.setText(Goals.TARGET_OBJECTIVE_NAMES[i]);
            // The index is stored before the three refresh calls run.
            this.dialog.objective = i;
            this.dialog.adjustGoalValue();
            this.dialog.updateChangeInfo();
            this.dialog.updateFieldVisibility();
        }).show();
    }
}
