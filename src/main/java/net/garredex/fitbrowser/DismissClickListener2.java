package net.garredex.fitbrowser;

import android.view.View;

/**
 * Closes the date picker without saving.
 */
class DismissClickListener2 implements View.OnClickListener {
  DismissClickListener2(AddWeightDialogFragment fragment) {
    this.dialog = fragment;
  }

  @Override
  public void onClick(View v) {
    dialog.dismiss();
  }

  final AddWeightDialogFragment dialog;
}
