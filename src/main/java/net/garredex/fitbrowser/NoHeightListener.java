package net.garredex.fitbrowser;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Declining to enter a height leaves the BMI chip unchecked.
 */
class NoHeightListener implements DialogFactory.NegativeListener {
    final WeightFragment fragment;

    NoHeightListener(WeightFragment fragment, ConstraintLayout layout) {
        this.fragment = fragment;
    }

    @Override
    public void onNegative() {
        fragment.bmiChecked = false;
        fragment.updateBmiChip();
    }
}
