/*
 * Takes the pair chosen in a double number picker, converts it to kilograms, stores it as the goal
 * value on the object reached through owner.owner, shows it formatted and refreshes the change
 * info.
 */
package net.garredex.fitbrowser;

import androidx.core.util.Pair;

class WeightValueListener implements DialogFactory.PairSelectedListener {
    final TargetPickerClickListener owner;

    WeightValueListener(TargetPickerClickListener textClickListener) {
        this.owner = textClickListener;
    }

    @Override
    public void onPairSelected(Pair<Integer, Integer> now) {
        // The second value is widened to Double for toKilograms, and the result is narrowed to
        // float.
        this.owner.owner.goalValue = (float) UnitFormatter.toKilograms(Pair.create(now.first, Double.valueOf(now.second.intValue())));
        // goalValue is set before it is formatted and before updateChangeInfo runs.
        this.owner.owner.amountInput.setText(this.owner.owner.formatter.format(this.owner.owner.goalValue));
        this.owner.owner.updateChangeInfo();
    }
}
