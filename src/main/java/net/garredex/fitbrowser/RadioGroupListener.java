/*
 * Forwards the id of the newly checked radio button to the owning fragment's onChartTypeChanged.
 */
package net.garredex.fitbrowser;

import android.widget.RadioGroup;

class RadioGroupListener implements RadioGroup.OnCheckedChangeListener {
    final MoveReminderFragment outer;

    RadioGroupListener(MoveReminderFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, final int selectedId) {
        outer.onChartTypeChanged(selectedId);
    }
}
