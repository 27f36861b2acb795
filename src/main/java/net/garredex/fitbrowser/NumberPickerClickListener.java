/*
 * Passes the picker's value to a callback when a dialog button is pressed.
 */
package net.garredex.fitbrowser;

import android.content.DialogInterface;
import android.widget.NumberPicker;

final class NumberPickerClickListener implements DialogInterface.OnClickListener
{
    final GoalsDialog.PickerCallback owner;
    final NumberPicker picker;

    NumberPickerClickListener(GoalsDialog.PickerCallback owner, NumberPicker picker)
    {
        this.owner = owner;
        this.picker = picker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The value is read at click time, so the callback gets whatever the picker shows then,
        // whichever button was pressed.
        owner.onValuePicked(picker.getValue());
    }
}
