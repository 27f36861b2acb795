/*
 * Opens a single-choice dialog titled "Select color" that lists Goals.GOAL_COLORS_NAMES. It uses
 * the dialog's rounded-corners style and preselects the current colour index. The choice is
 * handled by a DurationColorChoiceListener that is given this listener. colorInput is stored for
 * use outside this method.
 */
package net.garredex.fitbrowser;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;

import net.garredex.fitbrowser.goals.Goals;

class DurationColorPickerClickListener implements View.OnClickListener {
    final DurationGoalDialog owner;
    final TextInputEditText colorInput;

    DurationColorPickerClickListener(DurationGoalDialog goalDialog, TextInputEditText input) {
        owner = goalDialog;
        colorInput = input;
    }

    @Override
    public void onClick(View view) {
        // create a color picker dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(owner.getContext(),R.style.RoundedCornersDialog);
        builder.setTitle("Select color");
        String[] itemroutes = Goals.GOAL_COLORS_NAMES;

        // owner.colorIndex preselects the current color. DurationColorChoiceListener receives this
        // listener and handles the selection.
        builder.setSingleChoiceItems(itemroutes, owner.colorIndex, new DurationColorChoiceListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
