/*
 * Handles the dashboard overflow menu: the edit item opens a multi-choice dialog listing every
 * goal's description so the user can choose which goals are visible.
 */
package net.garredex.fitbrowser;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import java.util.ArrayList;

import net.garredex.fitbrowser.goals.Goals;

class GoalsVisibilityMenuListener implements PopupMenu.OnMenuItemClickListener {
    final DashboardFragment owner;

    GoalsVisibilityMenuListener(DashboardFragment za1) {
        owner = za1;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        if (item.getItemId() == R.id.item_overflow_edit) {

            final ArrayList<Integer> indices = new ArrayList<Integer>();
            final ArrayList<String> names = new ArrayList<String>();

            final int nGoals = owner.goals.size();
            // With no goals no dialog is shown, but the click is still reported as handled.
            if (nGoals == 0)
                return true;

            int units = AppSettings.getUnitSystem(owner.activity);

            for(int i = 0; i < nGoals; i++) {
                Goals g = owner.goals.get(i);
                names.add(g.getDescription(units, false, owner.activity));

                // Collects positions of goals whose ID is not in selectedGoalIds for the dialog;
                // e.g. goals with IDs 4 and 7 and selection {7} give [0].
                if (!owner.selectedGoalIds.contains(g.ID))
                    indices.add(i);
            }


            final String[] items = names.toArray(new String[0]);

            HistoryFragment.showMultiChoiceDialog(owner.activity, "Visible goals", items, indices, false, 0, new VisibleGoalsChoiceListener(this, nGoals, units));
        }

        // Every item, including ones not matched above, is reported as handled.
        return true;
    }
}
