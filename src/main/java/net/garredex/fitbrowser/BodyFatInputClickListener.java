package net.garredex.fitbrowser;

import android.view.LayoutInflater;
import android.view.View;

import androidx.core.util.Pair;

/**
 * Opens a two-wheel picker for the body fat percentage, whole percent and tenths, and shows the
 * picked value in the body fat field.
 */
class BodyFatInputClickListener implements View.OnClickListener, DoubleNumberPickerDialog.ValuePickedListener {
    final AddWeightDialogFragment fragment;
    final LayoutInflater inflater;

    BodyFatInputClickListener(AddWeightDialogFragment fragment, LayoutInflater inflater) {
        this.fragment = fragment;
        this.inflater = inflater;
    }

    @Override
    public void onClick(View v) {
        // Starts from the value shown, else the entry's earlier value, else 20 %.
        float start = fragment.bodyFat > 0 ? fragment.bodyFat : (fragment.initialBodyFat > 0 ? fragment.initialBodyFat : 20f);
        int whole = (int) start;
        int tenths = Math.min(Math.round((start - whole) * 10), 9);
        new DoubleNumberPickerDialog("Body fat", whole, 75, 1, ".", tenths, 9, 0, " %",
                fragment.getContext(), inflater, this).show();
    }

    @Override
    public void onPicked(Pair<Integer, Integer> pick) {
        fragment.bodyFat = pick.first + pick.second / 10.0f;
        fragment.bodyFatInput.setText("" + fragment.bodyFatFormat.format(fragment.bodyFat) + " %");
    }
}
