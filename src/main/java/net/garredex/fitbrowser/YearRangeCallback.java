package net.garredex.fitbrowser;

import com.applandeo.materialcalendarview.EventDay;

import java.util.ArrayList;

/**
 * Receives the calendar entries of the year range load (a summary-only load) into the view
 * model's chartEntries.
 */
class YearRangeCallback implements FitDataHelper.ActivitiesCallback {
    final GoalsViewModel viewModel;

    YearRangeCallback(GoalsViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onActivitiesLoaded(ArrayList<WorkoutStats> activities) {
    }

    @Override
    public void onEntriesLoaded(ArrayList<EventDay> entries) {
        viewModel.chartEntries.setValue(entries);
    }
}
