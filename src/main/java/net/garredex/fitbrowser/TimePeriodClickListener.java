package net.garredex.fitbrowser;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;

import net.garredex.fitbrowser.goals.Goals;

/**
 * Opens a single-choice list of recurrence names with the owner's recurrenceIndex preselected; -1
 * preselects nothing. DurationRecurrenceChoiceListener writes the choice back through recurrenceInput and
 * owner.
 */
class TimePeriodClickListener implements View.OnClickListener {
    final DurationGoalDialog owner;
    final TextInputEditText recurrenceInput;

    TimePeriodClickListener(DurationGoalDialog owner,
                            TextInputEditText recurrenceInput) {
        this.owner = owner;
        this.recurrenceInput = recurrenceInput;
    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(owner.getContext(), R.style.RoundedCornersDialog );
        builder.setTitle("Select time period");
        builder.setSingleChoiceItems( Goals.RECURRANCE_NAMES,
                owner.recurrenceIndex, new DurationRecurrenceChoiceListener( this ));
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
