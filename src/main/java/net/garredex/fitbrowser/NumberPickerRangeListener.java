package net.garredex.fitbrowser;

import android.widget.NumberPicker;

/**
 * Narrows the second picker while the first one sits on its maximum (to maxSecondMax) or its
 * minimum (from minSecondMin), and gives back the full range elsewhere. A negative limit is not
 * used. Example: feet 8 allows 0 to maxSecondMax inches.
 */
final class NumberPickerRangeListener implements NumberPicker.OnValueChangeListener {
    final int maxSecondMax;
    final int firstMax;
    final NumberPicker secondPicker;
    final int secondMax;
    final int minSecondMin;
    final int firstMin;
    final int secondMin;

    NumberPickerRangeListener(int maxSecondMax, int firstMax, NumberPicker secondPicker, int secondMax, int minSecondMin, int firstMin, int secondMin) {
        this.maxSecondMax = maxSecondMax;
        this.firstMax = firstMax;
        this.secondPicker = secondPicker;
        this.secondMax = secondMax;
        this.minSecondMin = minSecondMin;
        this.firstMin = firstMin;
        this.secondMin = secondMin;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
        if (maxSecondMax >= 0 && newValue == firstMax) {
            secondPicker.setMaxValue(maxSecondMax);
        } else {
            secondPicker.setMaxValue(secondMax);
        }
        if (minSecondMin >= 0 && newValue == firstMin) {
            secondPicker.setMinValue(minSecondMin);
        } else {
            secondPicker.setMinValue(secondMin);
        }
    }
}
