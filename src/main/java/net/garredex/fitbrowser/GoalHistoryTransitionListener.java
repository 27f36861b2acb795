/*
 * Mirrors a transition's state into GoalHistoryActivity.setTransitionRunning. The flag goes true
 * when a transition starts and false on end, cancel, pause and resume.
 */
package net.garredex.fitbrowser;

import android.transition.Transition;

class GoalHistoryTransitionListener implements Transition.TransitionListener {
    final GoalHistoryActivity activity;

    GoalHistoryTransitionListener(GoalHistoryActivity goalHistoryActivity) {
        activity = goalHistoryActivity;
    }

    @Override
    public void onTransitionStart(Transition transition) {
        // Only this callback raises the flag; each of the other four lowers it.
        activity.setTransitionRunning(true);
    }

    @Override
    public void onTransitionEnd(Transition transition) {
        activity.setTransitionRunning(false);
    }

    @Override
    public void onTransitionCancel(Transition transition) {
        activity.setTransitionRunning(false);
    }

    @Override
    public void onTransitionPause(Transition transition) {
        activity.setTransitionRunning(false);
    }

    @Override
    public void onTransitionResume(Transition transition) {
        activity.setTransitionRunning(false);
    }
}
