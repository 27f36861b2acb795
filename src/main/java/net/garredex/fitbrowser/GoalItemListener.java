/*
 * Goal list click listener whose four callbacks all do nothing, so item taps and the goal, entry
 * and weight menu requests have no effect; it only keeps the host it was given.
 */
package net.garredex.fitbrowser;

import android.view.View;

import net.garredex.fitbrowser.goals.Goals;

class GoalItemListener implements DashboardAdapter.OnGoalClickListener {

  final FitBrowserHost host;

  GoalItemListener(FitBrowserHost host) {
    this.host = host;
  }

  @Override
  public void onItemClick(View view, int position) {

  }

  @Override
  public void showGoalMenu(View v, int position, Goals goal) {

  }

  @Override
  public void showEntryMenu(View view, int position) {

  }

  @Override
  public void showGoalWeightMenu(View view, int position) {

  }
}
