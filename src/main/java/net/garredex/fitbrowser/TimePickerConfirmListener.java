/*
 * The confirm handler for a two-wheel number picker dialog. It reads both NumberPicker values at
 * click time, pairs them as first then second, and passes the pair to the ValuePickedListener
 * given at construction.
 */
package net.garredex.fitbrowser;

import android.content.DialogInterface;
import android.widget.NumberPicker;

import androidx.core.util.Pair;

class TimePickerConfirmListener implements DialogInterface.OnClickListener {
    final DoubleNumberPickerDialog owner;
    final NumberPicker firstPicker;
    final NumberPicker secondPicker;
    final DoubleNumberPickerDialog.ValuePickedListener callback;

    TimePickerConfirmListener(DoubleNumberPickerDialog doubleNumberPickerDialog,
                                     NumberPicker firstPicker, NumberPicker secondPicker,
                                     DoubleNumberPickerDialog.ValuePickedListener callback) {
        this.owner = doubleNumberPickerDialog;
        this.firstPicker = firstPicker;
        this.secondPicker = secondPicker;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The values are read when the button is pressed rather than when the listener is built,
        // so the pair matches the wheels' final positions.
        Pair<Integer, Integer> value = new Pair<>(firstPicker.getValue(),
                secondPicker.getValue());
        callback.onPicked(value);
    }
}
