/*
 * Turns a two-picker dialog's confirm click into a single callback by reading both pickers at that
 * moment and passing their values as one pair.
 */
package net.garredex.fitbrowser;

import android.content.DialogInterface;
import android.widget.NumberPicker;

import androidx.core.util.Pair;

/**
 * OK of the double number picker: passes both values as a pair, first picker first.
 */
final class NumberPairDialogListener implements DialogInterface.OnClickListener {
    final NumberPicker firstPicker;
    final NumberPicker secondPicker;
    final DialogFactory.PairSelectedListener listener;

    NumberPairDialogListener(NumberPicker firstPicker, NumberPicker secondPicker, DialogFactory.PairSelectedListener listener) {
        this.firstPicker = firstPicker;
        this.secondPicker = secondPicker;
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A null listener makes the click do nothing. Otherwise pickers showing 5 and 9 arrive as
        // Pair(5, 9), with the first picker's value first.
        if (this.listener != null) {
            this.listener.onPairSelected(Pair.create(this.firstPicker.getValue(), this.secondPicker.getValue()));
        }
    }
}
