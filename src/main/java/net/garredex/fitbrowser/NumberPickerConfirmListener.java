/*
 * Turns a one-picker dialog's confirm click into an int callback carrying the picker's value.
 */
package net.garredex.fitbrowser;

import android.content.DialogInterface;
import android.widget.NumberPicker;

/**
 * OK of the single number picker: passes the picker's value to the listener.
 */
final class NumberPickerConfirmListener implements DialogInterface.OnClickListener {
    final DialogFactory.IntValueListener listener;
    final NumberPicker picker;

    NumberPickerConfirmListener(DialogFactory.IntValueListener listener, NumberPicker picker) {
        this.listener = listener;
        this.picker = picker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A null listener makes the click do nothing. The value is read at click time, so it is
        // where the picker stopped.
        if (this.listener != null) {
            this.listener.onValueSelected(this.picker.getValue());
        }
    }
}
