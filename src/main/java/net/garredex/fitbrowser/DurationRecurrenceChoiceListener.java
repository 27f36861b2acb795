/*
 * Handles a pick in the recurrence list: puts the chosen name in the period input, stores the
 * position as the dialog's recurrenceIndex and closes the list.
 */
package net.garredex.fitbrowser;

import android.content.DialogInterface;

import net.garredex.fitbrowser.goals.Goals;

class DurationRecurrenceChoiceListener implements DialogInterface.OnClickListener {

    final TimePeriodClickListener parent;

    DurationRecurrenceChoiceListener(TimePeriodClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.recurrenceInput.setText(Goals.RECURRANCE_NAMES[which]);
        // which is the clicked row's position and matches an index into RECURRANCE_NAMES.
        parent.owner.recurrenceIndex = which;
        dialog.dismiss();
    }
}
