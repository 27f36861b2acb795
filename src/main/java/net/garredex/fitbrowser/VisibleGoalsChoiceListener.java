package net.garredex.fitbrowser;

import android.content.DialogInterface;

import java.util.ArrayList;

import net.garredex.fitbrowser.dashboard.MultiGoalEntry;
import net.garredex.fitbrowser.goals.Goals;

/**
 * Takes the goals left checked in the "Visible goals" list. The dashboard keeps the IDs of the
 * other goals (those left out of the multi-goal rings), stores them and redraws the multi-goal
 * entry.
 */
class VisibleGoalsChoiceListener implements HistoryFragment.ActivityPickerListener {
    final GoalsVisibilityMenuListener owner;
    final int nGoals;
    final int units;

    VisibleGoalsChoiceListener(GoalsVisibilityMenuListener owner, int nGoals, int units) {
        this.owner = owner;
        this.nGoals = nGoals;
        this.units = units;
    }

    @Override
    public void onActivitiesPicked(DialogInterface dialog, ArrayList<Integer> selected) {
        DashboardFragment fragment = owner.owner;
        ArrayList<Long> hiddenGoalIds = new ArrayList<>();
        for (int i = 0; i < nGoals && i < fragment.goals.size(); i++) {
            if (!selected.contains(i)) {
                Goals goal = fragment.goals.get(i);
                hiddenGoalIds.add(goal.ID);
            }
        }
        fragment.selectedGoalIds = hiddenGoalIds;
        DashboardFragment.saveSelectedGoalIds(fragment.activity, hiddenGoalIds);
        int index = fragment.findEntryIndexByType("MultiGoalEntry");
        if (index != -1) {
            MultiGoalEntry entry = (MultiGoalEntry) fragment.entries.get(index);
            entry.updateData(fragment.goals, fragment.selectedGoalIds, units, index,
                    fragment.dashboardViewModel.hasPendingProgressUpdate());
        }
    }
}
