/*
 * Opens the weight goal dialog, seeded with the existing weight goal when the current goal list
 * holds one, then collapses the Fab menu and resets its rotation.
 */
package net.garredex.fitbrowser;

import android.view.View;

import java.util.ArrayList;

import net.garredex.fitbrowser.goals.Goals;

class WeightGoalClickListener implements View.OnClickListener {
    final FitBrowser browser;

    WeightGoalClickListener(FitBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onClick(View view) {
        ArrayList<Goals> goals = browser.goalsViewModel.getGoals().getValue();
        int goalIndex = Goals.getWeightGoalIndex(goals);
        Goals currentGoal = null;
        // An index of -1 means no weight goal, so the dialog receives a null goal along with index
        // -1.
        if (goalIndex != -1)
            currentGoal = goals.get(goalIndex);
        WeightGoalDialog dialog = WeightGoalDialog.newInstance(currentGoal, goalIndex, browser.settings.getIntSettingFromPrefs("48"));
        dialog.show(browser.getSupportFragmentManager().beginTransaction(), WeightGoalDialog.TAG);
        browser.collapseFabMenu();
        browser.resetFabRotation();
    }
}
