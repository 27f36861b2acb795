/*
 * Click handler that only dismisses the add-weight dialog fragment it was built with; it stores no
 * entered values.
 */
package net.garredex.fitbrowser;

import android.view.View;

/**
 * Closes the date picker without saving.
 */
class AddWeightCloseListener implements View.OnClickListener {
  AddWeightCloseListener(AddWeightDialogFragment fragment) {
    this.dialog = fragment;
  }

  @Override
  public void onClick(View v) {
    dialog.dismiss();
  }

  final AddWeightDialogFragment dialog;
}
