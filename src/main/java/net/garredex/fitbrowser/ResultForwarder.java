package net.garredex.fitbrowser;

class ResultForwarder implements FitDataHelper.ActivityCallback {
    final GoalsViewModel owner;
    ResultForwarder(GoalsViewModel viewModel) {
        this.owner = viewModel;
    }

    @Override
    public void onActivity(WorkoutStats workout) {
        // Appends on every callback; nothing here clears summary.
        owner.summary.add(workout);
    }
}
