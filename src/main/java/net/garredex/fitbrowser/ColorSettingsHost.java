package net.garredex.fitbrowser;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import net.garredex.fitbrowser.goals.Goals;

/**
 * Opens the colour list of the weight goal dialog with its current colour checked.
 * GoalColorSelectionListener applies the choice.
 */
class ColorSettingsHost implements View.OnClickListener {
    final WeightGoalDialog goalFragment;

    ColorSettingsHost(WeightGoalDialog goalFragment) {
        this.goalFragment = goalFragment;
    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(goalFragment.getContext(), R.style.RoundedCornersDialog);
        builder.setTitle("Select color");
        builder.setSingleChoiceItems(Goals.GOAL_COLORS_NAMES, goalFragment.colorIndex, new GoalColorSelectionListener(this));
        builder.create().show();
    }
}
