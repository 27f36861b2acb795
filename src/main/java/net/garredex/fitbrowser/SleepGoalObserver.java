/*
 * Copies each emitted TripleCalendar into the owning fragment's goalHistory field and does nothing
 * else.
 */
package net.garredex.fitbrowser;

import androidx.lifecycle.Observer;

class SleepGoalObserver implements Observer<TripleCalendar> {
    final GoalHistoryFragment owner;

    SleepGoalObserver(GoalHistoryFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onChanged(TripleCalendar goalHistory) {
        owner.goalHistory = goalHistory;
    }
}
