/*
 * Positive-button handler that starts the CSV export task and then dismisses the dialog.
 */
package net.garredex.fitbrowser;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {

    final ExportCsvTask task;

    ConfirmClickListener(ExportCsvTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        task.execute();
        dialog.dismiss();
    }
}
