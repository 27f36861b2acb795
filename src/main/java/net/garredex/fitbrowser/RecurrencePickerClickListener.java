/*
 * Shows the single-choice recurrence list for the frequency goal dialog when clicked, with its
 * current recurrenceIndex preselected. It hands this object to a RecurrenceChoiceListener, which
 * writes the pick back into the field and the dialog.
 */
package net.garredex.fitbrowser;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;

import net.garredex.fitbrowser.goals.Goals;

class RecurrencePickerClickListener implements View.OnClickListener {

    final FrequencyGoalDialog goalFragment;
    final TextInputEditText textField;

    RecurrencePickerClickListener(FrequencyGoalDialog frag, TextInputEditText input) {
        goalFragment = frag;
        textField = input;
    }

    @Override
    public void onClick(View view) {
        // Row positions index Goals.RECURRANCE_NAMES, and the choice listener reads the same
        // array, so the stored index and the shown name stay matched.
        AlertDialog.Builder builder = new AlertDialog.Builder(goalFragment.getContext(), R.style.RoundedCornersDialog);
        builder.setTitle("Select time period");
        //Show period list
        builder.setSingleChoiceItems(Goals.RECURRANCE_NAMES, goalFragment.recurrenceIndex, new RecurrenceChoiceListener(this));
        AlertDialog dialog = builder.create();
        //Show
        dialog.show();
    }
}
