/*
 * Click handler for a goal menu entry that opens a new MetricGoalDialog unless the free-version
 * goal limit blocks it; both outcomes close the FAB menu and reset its rotation.
 */
package net.garredex.fitbrowser;

import android.view.View;

class ZoneGoalAddListener implements View.OnClickListener {

        final FitBrowser browser;
        final int goalLimit;

        ZoneGoalAddListener(FitBrowser browser, int goalLimit) {
            this.browser = browser;
            this.goalLimit = goalLimit;
        }

        @Override
        public void onClick(View v) {
            // Once goalCount has reached goalLimit, only a true result from showPremiumPrompt lets
            // the dialog open.
            if (browser.goalCount >= goalLimit && !browser.showPremiumPrompt("Max " + goalLimit + " goals allowed in free version.")) {
                browser.collapseFabMenu();
                browser.resetFabRotation();
                return;
            }
            // The dialog also receives the integer preference stored under key "1", read fresh on
            // each click.
            MetricGoalDialog.newInstance(null, -1, browser.settings.getIntSettingFromPrefs("1")).show(browser.getSupportFragmentManager().beginTransaction(), MetricGoalDialog.TAG);
            browser.collapseFabMenu();
            browser.resetFabRotation();
        }
    }
