/*
 * Dialog button listener whose only action is to dismiss the dialog that was clicked, whichever
 * button it was.
 */
package net.garredex.fitbrowser;

import android.content.DialogInterface;

class DurationDialogDismissListener implements DialogInterface.OnClickListener {
    final ActivitiesFragment owner;
    DurationDialogDismissListener(ActivitiesFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
