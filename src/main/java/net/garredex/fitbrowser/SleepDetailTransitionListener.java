/*
 * Hides the activity's progress indicator while a transition runs and shows it again on any other
 * transition event.
 */
package net.garredex.fitbrowser;

import android.transition.Transition;

class SleepDetailTransitionListener implements Transition.TransitionListener {

    final SleepDetailActivity activity;

    SleepDetailTransitionListener(SleepDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTransitionCancel(Transition transition) {
        // Cancel, end, pause and resume all show the progress again, so a transition that stops
        // early never leaves it hidden.
        activity.setProgressHidden( false );
    }


    @Override
    public void onTransitionEnd(Transition transition) {
        activity.setProgressHidden( false );
    }


    @Override
    public void onTransitionPause(Transition transition) {
        activity.setProgressHidden( false );
    }


    @Override
    public void onTransitionResume(Transition transition) {
        activity.setProgressHidden( false );
    }


    @Override
    public void onTransitionStart(Transition transition) {
        // Only the start event hides the progress.
        activity.setProgressHidden( true );
    }
}
