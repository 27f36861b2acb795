/*
 * Watches one NumberPicker and narrows or widens the range of another picker. When the watched
 * value lands on monthIndex, the other picker is capped at maxDay with wrapping off. When the
 * watched value leaves monthIndex, the range reopens up to 11 with wrapping on.
 */
package net.garredex.fitbrowser;

import android.widget.NumberPicker;

class DayPickerValueListener implements NumberPicker.OnValueChangeListener {
    final ActivitiesFragment owner;
    final int monthIndex;
    final NumberPicker picker;
    final int maxDay;

    DayPickerValueListener(ActivitiesFragment fragment, int index, NumberPicker np, int days) {
        owner = fragment;
        monthIndex = index;
        picker = np;
        maxDay = days;
    }

    @Override
    public void onValueChange(NumberPicker numberPicker, int previousValue, int newValue) {
        // Example: with maxDay 5, if the other picker shows 9 it is lowered to 5 before its
        // maximum drops to 5.
        if (newValue == monthIndex) {
            picker.setWrapSelectorWheel(false);
            if (picker.getValue() > maxDay)
                picker.setValue(maxDay);
            picker.setMaxValue(maxDay);
            picker.setValue(picker.getValue()); // force refresh of the value
        } else if (previousValue == monthIndex && newValue != monthIndex) {
            // The value is left unchanged here; only the upper bound and wrapping are restored.
            picker.setWrapSelectorWheel(true);
            picker.setMaxValue(11);
        }
    }
}
