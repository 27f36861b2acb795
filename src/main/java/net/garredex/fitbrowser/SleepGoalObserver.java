package net.garredex.fitbrowser;

class SleepGoalObserver implements androidx.lifecycle.t<TripleCalendar> {
    final GoalHistoryFragment owner;

    SleepGoalObserver(GoalHistoryFragment owner) {
        this.owner = owner;
    }

    /**
     * Replaces the owner's goal history with each emitted value.
     */
    @Override
    public void a(TripleCalendar goalHistory) {
        owner.goalHistory = goalHistory;
    }
}
