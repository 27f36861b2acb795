package net.garredex.fitbrowser;

import androidx.lifecycle.Observer;

/**
 * When a weight entry is written, reads the weight at the plan start again for the weight goal
 * dialog.
 */
class WeightObserver implements Observer<WeightMeasurement> {
    final WeightGoalDialog dialog;

    WeightObserver(WeightGoalDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onChanged(WeightMeasurement entry) {
        BaseActivity activity = (BaseActivity) dialog.getActivity();
        if (entry != null && activity != null && dialog.viewModel != null) {
            dialog.viewModel.fetchSessions(activity.getSignedInAccount(), dialog.planStart);
        }
    }
}
