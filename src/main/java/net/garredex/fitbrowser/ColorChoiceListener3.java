package net.garredex.fitbrowser;

import android.content.DialogInterface;

import net.garredex.fitbrowser.goals.Goals;

class ColorChoiceListener3 implements DialogInterface.OnClickListener {

    final ColorPickerClickListener3 owner;
    ColorChoiceListener3(ColorPickerClickListener3 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which indexes GOAL_COLORS_NAMES. The text and the owner's colorIndex are updated before
        // the dialog closes.
        owner.colorInput.setText(Goals.GOAL_COLORS_NAMES[which]);
        owner.owner.colorIndex = which;
        dialog.dismiss();
    }

}
