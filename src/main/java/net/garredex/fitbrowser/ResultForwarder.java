package net.garredex.fitbrowser;

class ResultForwarder implements FitDataHelper.ActivityCallback {
    final GoalsViewModel owner;
    ResultForwarder(GoalsViewModel viewModel) {
        this.owner = viewModel;
    }

    @Override
    public void onActivityLoaded(WorkoutStats workout) {
        // Set on every callback; nothing here clears summary.
        owner.summary.setValue(workout);
    }
}
