/*
 * Negative-button handler for the export dialog that only dismisses it, leaving the held
 * ExportCsvTask unstarted.
 */
package net.garredex.fitbrowser;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

    final ExportCsvTask task;

    DismissClickListener(ExportCsvTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
