/*
 * Click handler for a goal menu entry that opens a new FrequencyGoalDialog unless the free-version
 * goal limit blocks it; both outcomes close the FAB menu and reset its rotation.
 */
package net.garredex.fitbrowser;

import android.view.View;

class ActivityGoalAddListener implements View.OnClickListener {

    final FitBrowser browser;
    final int goalLimit;

    ActivityGoalAddListener(FitBrowser browser, int goalLimit) {
        this.browser = browser;
        this.goalLimit = goalLimit;
    }

    @Override
    public void onClick(View v) {
        // At or above the limit, the dialog opens only if showPremiumPrompt returns true; a false
        // result closes the menu and stops here. With goalLimit 3 and goalCount 3, the prompt
        // decides.
        if (browser.goalCount >= goalLimit && !browser.showPremiumPrompt("Max " + goalLimit + " goals allowed in free version.")) {
            browser.collapseFabMenu();
            browser.resetFabRotation();
            return;
        }
        FrequencyGoalDialog.newInstance(null, -1).show(browser.getSupportFragmentManager().beginTransaction(), FrequencyGoalDialog.TAG);
        browser.collapseFabMenu();
        browser.resetFabRotation();
    }
}
