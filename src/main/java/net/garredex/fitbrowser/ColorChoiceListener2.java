package net.garredex.fitbrowser;

import android.content.DialogInterface;

import net.garredex.fitbrowser.goals.Goals;

class ColorChoiceListener2 implements DialogInterface.OnClickListener{
    final ColorPickerClickListener2 holder;
    ColorChoiceListener2(ColorPickerClickListener2 holder){
        this.holder = holder;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the row position and is used directly as the colour index, so the picker rows
        // must follow GOAL_COLORS_NAMES order.
        holder.colorInput.setText(Goals.GOAL_COLORS_NAMES[which]);
        holder.owner.colorIndex = which;
        dialog.dismiss();
    }
}
