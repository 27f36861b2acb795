/*
 * Handles a pick in the duration goal's color list: puts the chosen name in the picker's input,
 * stores the position as the dialog's colorIndex and closes the list.
 */
package net.garredex.fitbrowser;

import android.content.DialogInterface;

import net.garredex.fitbrowser.goals.Goals;

class DurationColorChoiceListener implements DialogInterface.OnClickListener {

    final DurationColorPickerClickListener owner;
    DurationColorChoiceListener(DurationColorPickerClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.colorInput.setText(Goals.GOAL_COLORS_NAMES[which]);
        // which is the clicked row's position, used directly as an index into GOAL_COLORS_NAMES.
        owner.owner.colorIndex = which;
        dialog.dismiss();
    }

}
