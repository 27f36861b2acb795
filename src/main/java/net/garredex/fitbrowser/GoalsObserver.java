package net.garredex.fitbrowser;

import androidx.lifecycle.Observer;

import java.util.ArrayList;

import net.garredex.fitbrowser.goals.Goals;

/**
 * Keeps the weight screen's goal list, its weight goal and the goal panel current.
 */
class GoalsObserver implements Observer<ArrayList<Goals>> {
    final WeightFragment owner;

    GoalsObserver(WeightFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onChanged(ArrayList<Goals> goals) {
        owner.goalsList = goals;
        owner.updateGoals(goals);
        owner.updateGoalViews();
        owner.setPlannedMode(owner.plannedChecked);
    }
}
