/*
 * Opens a multi-choice goal dialog for multi-goal setup, pre-checking the activity's current
 * selectedGoalIndexes. The result goes to GoalsSelectedCallback together with this listener's
 * index.
 */
package net.garredex.fitbrowser.widget;

import android.view.View;

import net.garredex.fitbrowser.HistoryFragment;

class GoalsPickerClickListener implements View.OnClickListener {
    final FitBrowserWidgetMultConfigActivity activity;
    final String [] items;
    final int index;

    GoalsPickerClickListener(FitBrowserWidgetMultConfigActivity theActivity, String[] theItems, int index){
        this.activity = theActivity;
        this.items = theItems;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        FitBrowserWidgetMultConfigActivity owner = this.activity;
        HistoryFragment.showMultiChoiceDialog(owner, "Select goals", items, owner.selectedGoalIndexes, true, 0,
                new GoalsSelectedCallback(this));
    }
}
