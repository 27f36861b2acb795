/*
 * Handles a pick in the color list: it writes the chosen color name into the holder's text field,
 * stores the index on the metric goal dialog, then closes the list.
 */
package net.garredex.fitbrowser;

import android.content.DialogInterface;

import net.garredex.fitbrowser.goals.Goals;

class ColorChoiceListener implements DialogInterface.OnClickListener {
    final ColorPickerClickListener holder;
    ColorChoiceListener(ColorPickerClickListener h) {
        holder = h;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The 'which' argument contains the index position of the selected item
        holder.textField.setText(Goals.GOAL_COLORS_NAMES[which]);

        holder.goalFragment.colorIndex = which;

        dialog.dismiss();
    }
}
