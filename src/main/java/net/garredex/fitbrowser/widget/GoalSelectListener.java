/*
 * Applies a goal picked in the list dialog: it shows the label in the text field and stores the
 * goal, its ID and its position on the activity for the menu listener.
 */
package net.garredex.fitbrowser.widget;

import android.content.DialogInterface;

import net.garredex.fitbrowser.goals.Goals;

class GoalSelectListener implements DialogInterface.OnClickListener{
    final GoalPickerClickListener owner;

    GoalSelectListener(GoalPickerClickListener thisOwner){
        this.owner=thisOwner;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        owner.text.setText(owner.items[which]);
        owner.activity.goal = (Goals)owner.goals.get(which);
        owner.activity.goalId = owner.activity.goal.ID;
        owner.activity.goalIndex = which;
    }
}
