/*
 * Takes the whole number picked in display units and divides it by the unit's imperialFactors
 * entry to store goalValue in the dialog's base unit. It then shows the formatted value in the
 * amount field and refreshes the change info.
 */
package net.garredex.fitbrowser;

import android.widget.EditText;

class TargetSelectListener implements DialogFactory.IntValueListener {
    final TargetPickerClickListener owner;

    TargetSelectListener(TargetPickerClickListener targetPickerClickListener) {
        this.owner = targetPickerClickListener;
    }

    @Override
    public void onValueSelected(int value) {
        owner.owner.goalValue = value / FitChartBuilder.imperialFactors[owner.owner.unitIndex];
        EditText amountInput = owner.owner.amountInput;
        amountInput.setText(owner.owner.formatter.format(owner.owner.goalValue));
        owner.owner.updateChangeInfo();
    }
}
