/*
 * Handles the overflow menu of one goal card. Edit opens the dialog that matches the goal's
 * objective type (metric, duration or frequency) and passes it the goal and its goalIndex, so the
 * dialog edits that goal in place. Delete hands the goal to DashboardFragment.onGoalDeleted.
 */
package net.garredex.fitbrowser;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import net.garredex.fitbrowser.goals.Goals;

/**
 * Menu of a goal card: edit opens the dialog of the goal's kind on that goal, delete removes it.
 */
class GoalItemMenuListener implements PopupMenu.OnMenuItemClickListener {
    final DashboardFragment owner;
    /**
     * The goal's index, passed to each edit dialog.
     */
    final int goalIndex;
    final Goals goal;

    GoalItemMenuListener(DashboardFragment owner, int goalIndex, Goals goal, int positionInAdapter) {
        this.owner = owner;
        this.goalIndex = goalIndex;
        this.goal = goal;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.item_overflow_edit) {
            // An objective type other than these three opens no dialog.
            int type = goal.getObjectiveType();
            if (type == Goals.OBJECTIVE_TYPE_METRIC) {
                MetricGoalDialog.newInstance(goal, goalIndex, owner.activity.getHelper().getIntSettingFromPrefs("1"))
                        .show(owner.activity.getSupportFragmentManager().beginTransaction(), MetricGoalDialog.TAG);
            } else if (type == Goals.OBJECTIVE_TYPE_DURATION) {
                DurationGoalDialog.newInstance(goal, goalIndex)
                        .show(owner.activity.getSupportFragmentManager().beginTransaction(), DurationGoalDialog.TAG);
            } else if (type == Goals.OBJECTIVE_TYPE_FREQUENCY) {
                FrequencyGoalDialog.newInstance(goal, goalIndex)
                        .show(owner.activity.getSupportFragmentManager().beginTransaction(), FrequencyGoalDialog.TAG);
            }
        } else if (item.getItemId() == R.id.item_overflow_delete) {
            owner.onGoalDeleted(goal);
        }
        // Every item counts as consumed, including ones this listener does not recognise.
        return true;
    }
}
