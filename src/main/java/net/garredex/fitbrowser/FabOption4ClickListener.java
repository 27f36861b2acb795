package net.garredex.fitbrowser;

import android.view.View;

/**
 * FAB menu option 4: the sleep goal. Sleep goals are not counted against the free goal limit.
 */
class FabOption4ClickListener implements View.OnClickListener {
    final FitBrowser browser;

    FabOption4ClickListener(FitBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onClick(View v) {
        SleepFragment.showSleepGoalDialog(browser.goalsViewModel.getGoals().getValue(), browser.getSupportFragmentManager());
        browser.collapseFabMenu();
        browser.resetFabRotation();
    }
}
