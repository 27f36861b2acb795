/*
 * Reports transition progress to the popup activity through onPremiumChanged: true when a
 * transition starts and false on end, cancel, pause and resume. A pause followed by a resume
 * therefore leaves the value false until the next start.
 */
package net.garredex.fitbrowser;

import android.transition.Transition;

class TransitionVisibilityListener implements Transition.TransitionListener {
  TransitionVisibilityListener(FitCompanionPopupActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onTransitionStart(Transition transition) {
    activity.onPremiumChanged(true);
  }

  @Override
  public void onTransitionEnd(Transition transition) {
    activity.onPremiumChanged(false);
  }

  @Override
  public void onTransitionCancel(Transition transition) {
    activity.onPremiumChanged(false);
  }

  @Override
  public void onTransitionPause(Transition transition) {
    activity.onPremiumChanged(false);
  }

  @Override
  public void onTransitionResume(Transition transition) {
    activity.onPremiumChanged(false);
  }

  final FitCompanionPopupActivity activity;
}
