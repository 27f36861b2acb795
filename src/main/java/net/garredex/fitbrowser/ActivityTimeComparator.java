/*
 * Sorts SleepSession objects by the end time of their session, in milliseconds.
 */
package net.garredex.fitbrowser;

import java.util.Comparator;
import java.util.concurrent.TimeUnit;

class ActivityTimeComparator implements Comparator<GoalsViewModel.SleepSession> {
    final GoalsViewModel.SleepLoadTask timeUnit;

    ActivityTimeComparator(GoalsViewModel.SleepLoadTask loadTask) {
        this.timeUnit = loadTask;
    }

    // newest session first
    @Override
    public int compare(GoalsViewModel.SleepSession workoutEntry, GoalsViewModel.SleepSession comparisonObject) {
        // Arguments are swapped for descending order: ends of 1000 and 2000 give
        // Long.compare(2000, 1000) = 1, so the later session sorts first; Long.compare cannot
        // overflow the way a subtraction could.
        return Long.compare(comparisonObject.session.getEndTime(TimeUnit.MILLISECONDS), workoutEntry.session.getEndTime(TimeUnit.MILLISECONDS));
    }
}
