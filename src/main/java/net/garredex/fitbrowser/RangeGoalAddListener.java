/*
 * Click handler for a goal menu entry that opens a new DurationGoalDialog unless the free-version
 * goal limit blocks it; both outcomes close the FAB menu and reset its rotation.
 */
package net.garredex.fitbrowser;

import android.view.View;

class RangeGoalAddListener implements View.OnClickListener {

        final FitBrowser browser;
        final int maxGoals;

        RangeGoalAddListener(FitBrowser browser, int maxGoals) {
            this.browser = browser;
            this.maxGoals = maxGoals;
        }

        @Override
        public void onClick(View v) {
            // Once goalCount has reached maxGoals, only a true result from showPremiumPrompt lets
            // the dialog open; false exits after closing the menu.
            if (browser.goalCount >= maxGoals && !browser.showPremiumPrompt("Max " + maxGoals + " goals allowed in free version.")) {
                browser.collapseFabMenu();
                browser.resetFabRotation();
                return;
            }
            DurationGoalDialog.newInstance(null, -1).show(browser.getSupportFragmentManager().beginTransaction(), DurationGoalDialog.TAG);
            browser.collapseFabMenu();
            browser.resetFabRotation();
        }
    }
