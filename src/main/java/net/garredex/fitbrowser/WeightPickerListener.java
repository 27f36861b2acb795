/*
 * Converts the two integers from the weight picker into the fragment's stored weight and shows
 * that weight with the fragment's formatter.
 */
package net.garredex.fitbrowser;

import androidx.core.util.Pair;

class WeightPickerListener implements DoubleNumberPickerDialog.ValuePickedListener {
  WeightPickerListener(WeightInputClickListener owner) {
    this.owner = owner;
  }

  @Override
  public void onPicked(Pair<Integer, Integer> weight) {
    // Unit 2 reads the pair as stones and pounds. Other units read whole units and tenths, so 72
    // and 5 give 72.5, which is then divided by that unit's entry in imperialFactors.
    if (owner.fragment.weightUnit == 2) {
      owner.fragment.weight = (float) UnitFormatter.toKilograms(Pair.create(weight.first, Double.valueOf(weight.second)));
      owner.fragment.weightInput.setText(owner.fragment.weightFormatter.format(owner.fragment.weight));
    } else {
      float res = weight.first + weight.second / 10.0f;
      owner.fragment.weight = res / FitChartBuilder.imperialFactors[owner.fragment.weightUnit];
      owner.fragment.weightInput.setText(owner.fragment.weightFormatter.format(owner.fragment.weight));
    }
  }

  final WeightInputClickListener owner;
}
