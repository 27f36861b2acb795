/*
 * Opens a list dialog of goal labels when the goal field is clicked. GoalSelectListener handles
 * the pick by reading this object's items, text field and goals. items and goals must line up by
 * position, since the picked position indexes both.
 */
package net.garredex.fitbrowser.widget;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;

class GoalPickerClickListener implements View.OnClickListener {

    final FitBrowserWidgetConfigureActivity activity;
    final String[] items;
    final TextInputEditText text;
    final ArrayList goals;

    GoalPickerClickListener(FitBrowserWidgetConfigureActivity theActivity, String[] theItems, TextInputEditText theText, ArrayList theGoals){
        this.activity = theActivity;
        this.items = theItems;
        this.text = theText;
        this.goals = theGoals;
    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Select goal")
        .setItems(items, new GoalSelectListener(this));
        AlertDialog dlg = builder.create();
        dlg.show();
    }
}
