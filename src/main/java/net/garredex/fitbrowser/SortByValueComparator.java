/*
 * Orders exercise entries by descending average value by passing the second entry first to
 * Float.compare, so 5.0 sorts before 3.0.
 */
package net.garredex.fitbrowser;

import java.util.Comparator;

class SortByValueComparator implements Comparator<WorkoutStats.ExerciseEntry> {
    final WorkoutStats owner;

    SortByValueComparator(WorkoutStats owner) {
        this.owner = owner;
    }

    @Override
    public int compare(WorkoutStats.ExerciseEntry ee1, WorkoutStats.ExerciseEntry ee2) {
        return Float.compare(ee2.averageValue, ee1.averageValue);
    }
}
