/*
 * Handles the negative button of a weight fragment dialog by unchecking the BMI option and
 * refreshing its chip.
 */
package net.garredex.fitbrowser;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.transition.TransitionManager;

class TransitionEndCallback implements DialogFactory.NegativeListener {
    final WeightFragment owner;
    final ConstraintLayout layout;

    TransitionEndCallback(WeightFragment owner, ConstraintLayout layout) {
        this.owner = owner;
        this.layout = layout;
    }

    @Override
    public void onNegative() {
        if (this.layout != null) {
            // The delayed transition must begin before the change so the chip update is animated;
            // without a layout, the update happens without animation.
            TransitionManager.beginDelayedTransition(this.layout);
        }

        this.owner.bmiChecked = false;
        this.owner.updateBmiChip();
    }
}
