/*
 * Responds to a changed goal index from the dashboard by refreshing only the affected entry. An
 * index of -1 updates the combined multi-goal entry and the widgets; any other index is looked up
 * as a goal entry, and if none exists a weight goal is routed to the weight entry instead.
 */
package net.garredex.fitbrowser;

import androidx.lifecycle.Observer;

import net.garredex.fitbrowser.dashboard.GoalEntry;
import net.garredex.fitbrowser.dashboard.MultiGoalEntry;
import net.garredex.fitbrowser.dashboard.WeightEntry;
import net.garredex.fitbrowser.goals.Goals;

class GoalChangeObserver implements Observer<Integer> {
    final DashboardFragment owner;
    GoalChangeObserver(DashboardFragment za) {
        this.owner = za;
    }

    @Override
    public void onChanged(Integer goalToChange) {

        // -1 stands for a change affecting all goals rather than a single index.
        if (goalToChange == -1) {
            int comboIdx = owner.findEntryIndexByType("MultiGoalEntry");
            // A negative index means no combined entry is on the dashboard, so only the widgets
            // are updated.
            if (comboIdx >= 0) {
                MultiGoalEntry e = (MultiGoalEntry) owner.entries.get(comboIdx);
                e.updateData(owner.goals, owner.selectedGoalIds,
                        owner.activity.getHelper().getIntSettingFromPrefs("1"),
                        comboIdx, owner.dashboardViewModel.hasPendingProgressUpdate());
            }

            owner.updateWidgets();

        } else {

            int i = owner.findEntryIndexForGoal(goalToChange);
            if (i != -1) {
                GoalEntry e = (GoalEntry) owner.entries.get(i);
                e.refreshData();
                owner.adapter.notifyItemChanged(i);

            } else {

                // goalToChange is used directly as an index into owner.goals, so it must be within
                // its range here.
                Goals g = owner.goals.get(goalToChange);

                // A goal of any other kind without an entry of its own is left unchanged.
                if (g.isWeightGoal()) {
                    i = owner.findEntryIndexByType("WeightEntry");
                    if (i >= 0) {
                        WeightEntry e = (WeightEntry) owner.entries.get(i);
                        e.updateGoal(g, i);
                    }
                }
            }
        }
    }
}
