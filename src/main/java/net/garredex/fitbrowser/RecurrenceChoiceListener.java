/*
 * Handles a pick in the recurrence list for a frequency goal: it writes the period name into the
 * holder's text field, stores the index on the goal dialog, then closes the list.
 */
package net.garredex.fitbrowser;

import android.content.DialogInterface;

import net.garredex.fitbrowser.goals.Goals;

class RecurrenceChoiceListener implements DialogInterface.OnClickListener {
    final RecurrencePickerClickListener holder;
    RecurrenceChoiceListener(RecurrencePickerClickListener h) {
        holder = h;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The 'which' argument contains the index position of the selected item
        holder.textField.setText(Goals.RECURRANCE_NAMES[which]);

        holder.goalFragment.recurrenceIndex = which;

        dialog.dismiss();
    }
}
