/*
 * Reacts to each change of the goal list by storing the count of non-sleep goals on the browser
 * and recording, as a user property, whether any exist.
 */
package net.garredex.fitbrowser;

import java.util.ArrayList;

import net.garredex.fitbrowser.goals.Goals;

class BrowserGoalsObserver implements androidx.lifecycle.Observer<ArrayList<Goals>> {

  final FitBrowser browser;

  BrowserGoalsObserver(FitBrowser browser) {
    this.browser = browser;
  }

  @Override
  public void onChanged(ArrayList<Goals> goals) {
    if (FitBrowser.sTestMode) {
      // Goals added since the last stored count, clamped at zero; e.g. 5 goals against a stored 3
      // syncs 2.
      int count = goals.size() - browser.goalCount;
      if (count < 0 ) count = 0;
      WearSyncHelper.syncNewGoals(browser, count);
      FitBrowser.sTestMode = false;
    }
    if (goals != null) {
      browser.goalCount = FitBrowser.countNonSleepGoals(goals);
      FitBrowserApplication.setUserProperty(
          browser, "goal_user", String.valueOf(browser.goalCount > 0));
    }
  }
}
