/*
 * Receives the indexes checked in the multi-choice dialog, replaces the activity's selection with
 * them and has the activity show them, passing the picker's index along.
 */
package net.garredex.fitbrowser.widget;

import android.content.DialogInterface;

import java.util.ArrayList;

import net.garredex.fitbrowser.HistoryFragment;

class GoalsSelectedCallback implements HistoryFragment.ActivityPickerListener {
        final GoalsPickerClickListener owner;

        GoalsSelectedCallback(GoalsPickerClickListener theOwner){
        this.owner = theOwner;
        }
        @Override
        public void onActivitiesPicked(DialogInterface dialog, ArrayList<Integer> indexes) {
        owner.activity.selectedGoalIndexes = indexes;
        owner.activity.displaySelectedGoals(indexes,owner.index);
        }
}
