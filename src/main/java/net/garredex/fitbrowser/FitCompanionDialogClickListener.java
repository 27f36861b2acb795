/*
 * Dialog button handler that finishes the popup activity through finishWithResult, whichever
 * button was pressed.
 */
package net.garredex.fitbrowser;

import android.content.DialogInterface;

class FitCompanionDialogClickListener implements DialogInterface.OnClickListener {
  FitCompanionDialogClickListener(FitCompanionPopupActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.finishWithResult();
  }

  final FitCompanionPopupActivity activity;
}
