package net.garredex.fitbrowser;

import java.util.ArrayList;

/**
 * Puts the weight and body-fat entries of a range load into the view model's timeSlots.
 */
class WeightRangeCallback implements FitDataHelper.WeightCallback {
    final GoalsViewModel viewModel;

    WeightRangeCallback(GoalsViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onWeightLoaded(ArrayList<WeightMeasurement> measurements) {
        viewModel.timeSlots.setValue(measurements);
    }
}
