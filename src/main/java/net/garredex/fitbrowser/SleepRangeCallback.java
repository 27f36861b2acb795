package net.garredex.fitbrowser;

import com.applandeo.materialcalendarview.EventDay;

import java.util.ArrayList;

/**
 * Receives the workouts of the day range load (a full load) into the view model's activities.
 */
class SleepRangeCallback implements FitDataHelper.ActivitiesCallback {
    final GoalsViewModel viewModel;

    SleepRangeCallback(GoalsViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onActivitiesLoaded(ArrayList<WorkoutStats> activities) {
        viewModel.activities.setValue(activities);
    }

    @Override
    public void onEntriesLoaded(ArrayList<EventDay> entries) {
    }
}
