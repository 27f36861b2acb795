package net.garredex.fitbrowser;

import java.util.Comparator;

/**
 * Orders workouts by session start time, earliest first, so workouts of one day stay adjacent.
 */
class ActivitySessionComparator implements Comparator<WorkoutStats> {
    @Override
    public int compare(WorkoutStats first, WorkoutStats second) {
        return Long.compare(first.startTime, second.startTime);
    }
}
