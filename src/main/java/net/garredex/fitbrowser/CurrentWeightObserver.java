package net.garredex.fitbrowser;

import androidx.lifecycle.Observer;

/**
 * Shows the weight at the plan start in the weight goal dialog once it has been read.
 */
class CurrentWeightObserver implements Observer<Float> {
    final WeightGoalDialog dialog;

    CurrentWeightObserver(WeightGoalDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onChanged(Float value) {
        if (value != null) {
            dialog.currentWeight = value;
        }
        dialog.updateCurrentWeight();
        dialog.updateChangeInfo();
    }
}
