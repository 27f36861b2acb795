package net.garredex.fitbrowser;

import java.util.Comparator;
import java.util.concurrent.TimeUnit;

class ActivityTimeComparator implements Comparator<GoalHistoryViewModel.SleepSession> {
    final GoalHistoryViewModel.SleepLoadTask timeUnit;

    ActivityTimeComparator(GoalHistoryViewModel.SleepLoadTask loadTask) {
        this.timeUnit = loadTask;
    }

    // newest session first
    @Override
    public int compare(GoalHistoryViewModel.SleepSession workoutEntry, GoalHistoryViewModel.SleepSession comparisonObject) {
        // Swapping the arguments of Long.compare gives descending order; equal start times compare
        // as 0.
        return Long.compare(comparisonObject.session.a(TimeUnit.MILLISECONDS), workoutEntry.session.a(TimeUnit.MILLISECONDS));
    }
}
