/*
 * A button handler that only dismisses the dialog it belongs to, whichever button was pressed, and
 * hands no value to any callback.
 */
package net.garredex.fitbrowser;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
    final DoubleNumberPickerDialog owner;

    DialogDismissListener(DoubleNumberPickerDialog doubleNumberPickerDialog) {
        this.owner = doubleNumberPickerDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
