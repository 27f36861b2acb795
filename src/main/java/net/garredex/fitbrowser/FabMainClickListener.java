package net.garredex.fitbrowser;

import android.view.View;

/**
 * The main FAB. While it stands alone (the sleep tab's timelapse FAB) it opens the sleep goal;
 * otherwise it opens or closes the add-goal menu.
 */
class FabMainClickListener implements View.OnClickListener {
    final FitBrowser browser;

    FabMainClickListener(FitBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onClick(View v) {
        if (browser.fabMenuOpen) {
            SleepFragment.showSleepGoalDialog(browser.goalsViewModel.getGoals().getValue(), browser.getSupportFragmentManager());
            return;
        }
        if (browser.fabMenuExpanded) {
            browser.collapseFabMenu();
            browser.resetFabRotation();
        } else {
            browser.expandFabMenu();
            browser.rotateFabToClose();
        }
    }
}
