package net.garredex.fitbrowser;

import androidx.core.util.Pair;

class WeightPickerListener implements DoubleNumberPickerDialog.ValuePickedListener {
  WeightPickerListener(WeightInputClickListener owner) {
    this.owner = owner;
  }

  @Override
  public void onValuePicked(Pair<Integer, Integer> weight) {
    // Stone mode picks whole stones and pounds. Other modes pick a whole number and a tenth, e.g.
    // 154 and 3 give 154.3, which is divided by the unit factor to get kg.
    if (owner.fragment.unitSystem == 2) {
      owner.fragment.weightKg = (float) UnitFormatter.toKilograms(Pair.create(weight.first, Double.valueOf(weight.second)));
      owner.fragment.weightInput.setText(owner.fragment.unitFormatter.format(owner.fragment.weightKg));
    } else {
      float res = weight.first + weight.second / 10.0f;
      owner.fragment.weightKg = res / FitChartBuilder.imperialFactors[owner.fragment.unitSystem];
      owner.fragment.weightInput.setText(owner.fragment.unitFormatter.format(owner.fragment.weightKg));
    }
  }

  final WeightInputClickListener owner;
}
