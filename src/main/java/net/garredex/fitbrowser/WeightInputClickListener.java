package net.garredex.fitbrowser;

import android.view.LayoutInflater;
import android.view.View;

import androidx.core.util.Pair;

/**
 * Opens a two-wheel picker for the weight: stones and pounds for unit 2, otherwise whole kg or lb
 * and tenths. The picked value goes back through WeightPickerListener.
 */
class WeightInputClickListener implements View.OnClickListener {
    final AddWeightDialogFragment fragment;
    final LayoutInflater inflater;

    WeightInputClickListener(AddWeightDialogFragment fragment, LayoutInflater inflater) {
        this.fragment = fragment;
        this.inflater = inflater;
    }

    @Override
    public void onClick(View v) {
        // Starts from the weight shown, or 70 kg when there is none.
        float kg = fragment.weight > 0 ? fragment.weight : 70f;
        if (fragment.weightUnit == 2) {
            Pair<Integer, Double> stonePounds = UnitFormatter.toStonePounds(kg);
            int pounds = (int) Math.round(stonePounds.second);
            new DoubleNumberPickerDialog("Weight", stonePounds.first, 80, 1, " st", Math.min(pounds, 13), 13, 0, " lb",
                    fragment.getContext(), inflater, new WeightPickerListener(this)).show();
        } else {
            float value = kg * FitChartBuilder.imperialFactors[fragment.weightUnit];
            int whole = (int) value;
            int tenths = Math.min(Math.round((value - whole) * 10), 9);
            new DoubleNumberPickerDialog("Weight", whole, 500, 1, ".", tenths, 9, 0, FitChartBuilder.unitLabelsShort[8][fragment.weightUnit],
                    fragment.getContext(), inflater, new WeightPickerListener(this)).show();
        }
    }
}
