/*
 * When an item is picked in a color list, puts its name into the holder's color field, stores the
 * index as the owner's color index and closes the dialog.
 */
package net.garredex.fitbrowser;

import android.content.DialogInterface;

import net.garredex.fitbrowser.goals.Goals;

class FrequencyColorChoiceListener implements DialogInterface.OnClickListener{
    final FrequencyColorPickerClickListener holder;
    FrequencyColorChoiceListener(FrequencyColorPickerClickListener holder){
        this.holder = holder;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        holder.colorInput.setText(Goals.GOAL_COLORS_NAMES[which]);
        holder.owner.colorIndex = which;
        dialog.dismiss();
    }
}
