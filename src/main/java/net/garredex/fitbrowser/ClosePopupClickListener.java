/*
 * Click handler that closes the popup activity and lets its return transition run first.
 */
package net.garredex.fitbrowser;

import android.view.View;

class ClosePopupClickListener implements View.OnClickListener {
  ClosePopupClickListener(FitCompanionPopupActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.finishAfterTransition();
  }

  final FitCompanionPopupActivity activity;
}
