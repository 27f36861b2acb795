/*
 * Cancel button handler for the single number picker dialog; it only dismisses the dialog and
 * reports nothing.
 */
package net.garredex.fitbrowser;

import android.content.DialogInterface;

final class NumberPickerCancelListener implements DialogInterface.OnClickListener {
    NumberPickerCancelListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
