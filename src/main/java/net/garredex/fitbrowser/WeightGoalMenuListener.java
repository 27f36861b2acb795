package net.garredex.fitbrowser;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import net.garredex.fitbrowser.goals.Goals;

/**
 * Menu of the weight card: new and edit open the weight goal dialog (edit on the weight goal),
 * delete removes the weight goal.
 */
class WeightGoalMenuListener implements PopupMenu.OnMenuItemClickListener {
    final DashboardFragment owner;
    final Goals goal;
    final int goalIndex;

    WeightGoalMenuListener(DashboardFragment owner, Goals goal, int goalIndex) {
        this.owner = owner;
        this.goal = goal;
        this.goalIndex = goalIndex;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.item_overflow_new || id == R.id.item_overflow_edit) {
            WeightGoalDialog.newInstance(goal, goalIndex, owner.activity.getHelper().getIntSettingFromPrefs("48"))
                    .show(owner.activity.getSupportFragmentManager().beginTransaction(), WeightGoalDialog.TAG);
        } else if (id == R.id.item_overflow_delete) {
            owner.onGoalDeleted(goal);
        }
        return true;
    }
}
