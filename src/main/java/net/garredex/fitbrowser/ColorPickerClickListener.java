/*
 * Shows a single-choice color list for the metric goal dialog when its color field is clicked. A
 * ColorChoiceListener is given this object and applies the choice back to the field and the
 * dialog.
 */
package net.garredex.fitbrowser;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;

import net.garredex.fitbrowser.goals.Goals;

class ColorPickerClickListener implements View.OnClickListener {

    final MetricGoalDialog goalFragment;
    final TextInputEditText textField;

    ColorPickerClickListener(MetricGoalDialog frag, TextInputEditText input) {
        goalFragment = frag;
        textField = input;
    }

    @Override
    public void onClick(View view) {
        // The list's checked row is the dialog's current colorIndex, and a value of -1 would leave
        // no row checked.
        AlertDialog.Builder builder = new AlertDialog.Builder(goalFragment.getContext(), R.style.RoundedCornersDialog);
        builder.setTitle("Select color");
        //Show color list
        builder.setSingleChoiceItems(Goals.GOAL_COLORS_NAMES, goalFragment.colorIndex, new ColorChoiceListener(this));
        AlertDialog dialog = builder.create();
        //Show
        dialog.show();
    }
}
