/*
 * Relays a transition's lifecycle to SleepStatisticsActivity as a visibility flag: true when the
 * transition starts, false on end, cancel, pause or resume.
 */
package net.garredex.fitbrowser;

import android.transition.Transition;

class SleepTransitionListener implements Transition.TransitionListener {
    final SleepStatisticsActivity activity;

    SleepTransitionListener(SleepStatisticsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTransitionCancel(Transition transition) {
        activity.notifyVisibilityChanged(false);
    }

    @Override
    public void onTransitionEnd(Transition transition) {
        activity.notifyVisibilityChanged(false);
    }

    @Override
    public void onTransitionPause(Transition transition) {
        activity.notifyVisibilityChanged(false);
    }

    @Override
    public void onTransitionResume(Transition transition) {
        // Resuming reports false, not true, so after a pause the flag stays false until a new
        // start.
        activity.notifyVisibilityChanged(false);
    }

    @Override
    public void onTransitionStart(Transition transition) {
        activity.notifyVisibilityChanged(true);
    }
}
