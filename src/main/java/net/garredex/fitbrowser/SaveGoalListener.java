package net.garredex.fitbrowser;

/**
 * "No" of the no-start-weight question: saves the weight goal as it is, logs it and closes
 * the dialog, as the save button does when a start weight is known.
 */
class SaveGoalListener implements DialogFactory.NegativeListener {
    final MenuItemClickListener owner;

    SaveGoalListener(MenuItemClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onNegative() {
        WeightGoalDialog dialog = owner.dialog;
        dialog.viewModel.saveTargetGoal(8, dialog.goalValue, dialog.planStart, dialog.planEnd, dialog.colorIndex, dialog.goalIndex != -1, dialog.goalIndex, 0, dialog.objective, dialog.currentWeight, true);
        dialog.logCreateEvent(owner.context);
        dialog.dismiss();
    }
}
