package net.garredex.fitbrowser;

import java.util.Comparator;

/**
 * Orders sleep aggregates by start time, earliest first, as FitChartBuilder.findSegment walks them.
 */
class SleepAggregateComparator implements Comparator<FitDataHelper.SleepAggregate> {
    @Override
    public int compare(FitDataHelper.SleepAggregate first, FitDataHelper.SleepAggregate second) {
        return Long.compare(first.startTime, second.startTime);
    }
}
