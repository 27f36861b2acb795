package net.garredex.fitbrowser;

import androidx.lifecycle.Observer;

import net.garredex.fitbrowser.goals.Goals;

/**
 * Refreshes the goal panel when the progress of the weight goal has been updated.
 */
class SelectedGoalObserver implements Observer<Integer> {
    final WeightFragment owner;

    SelectedGoalObserver(WeightFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onChanged(Integer goalIndex) {
        if (goalIndex != null && goalIndex != -1 && goalIndex == Goals.getWeightGoalIndex(owner.goalsList)) {
            owner.updateGoals(owner.goalsList);
            owner.updateGoalViews();
        }
    }
}
