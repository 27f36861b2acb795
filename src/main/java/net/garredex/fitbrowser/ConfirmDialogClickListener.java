/*
 * Dialog button handler that passes the request's subject to the request's callback through
 * onConfirmed; the button index is ignored.
 */
package net.garredex.fitbrowser;

import android.content.DialogInterface;

class ConfirmDialogClickListener implements DialogInterface.OnClickListener {
  ConfirmDialogClickListener(ConfirmRequest owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(DialogInterface di, int i) {
    owner.callback.onConfirmed(owner.subject);
  }

  final ConfirmRequest owner;
}
