/*
 * Shows a single-choice list of recurrence periods for the metric goal dialog when clicked, with
 * the dialog's current recurrenceIndex preselected. It passes this object to a
 * RecurrenceClickListener, which handles the pick.
 */
package net.garredex.fitbrowser;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;

import net.garredex.fitbrowser.goals.Goals;

class PeriodPickerClickListener implements View.OnClickListener {

    final MetricGoalDialog goalFragment;
    final TextInputEditText textField;

    PeriodPickerClickListener(MetricGoalDialog frag, TextInputEditText input) {
        goalFragment = frag;
        textField = input;
    }

    @Override
    public void onClick(View view) {
        // Uses the same rounded-corner dialog style as the other picker lists.
        AlertDialog.Builder builder = new AlertDialog.Builder(goalFragment.getContext(), R.style.RoundedCornersDialog);
        builder.setTitle("Select time period");
        //Show period list
        builder.setSingleChoiceItems(Goals.RECURRANCE_NAMES, goalFragment.recurrenceIndex, new RecurrenceClickListener(this));
        AlertDialog dialog = builder.create();
        //Show
        dialog.show();
    }
}
