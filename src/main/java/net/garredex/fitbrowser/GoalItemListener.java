package net.garredex.fitbrowser;

import android.view.View;

import net.garredex.fitbrowser.goals.Goals;

/**
 * Every callback is empty; the host is stored but never used here.
 */
class GoalItemListener implements DashboardAdapter.OnGoalClickListener {

  final FitBrowserHost host;

  GoalItemListener(FitBrowserHost host) {
    this.host = host;
  }

  @Override
  public void onGoalClick(View view, int position) {

  }

  @Override
  public void onGoalClick(View v, int position, Goals goal) {

  }

  @Override
  public void onGoalLongClick(View view, int position) {

  }

  @Override
  public void onGoalRemove(View view, int position) {

  }
}
