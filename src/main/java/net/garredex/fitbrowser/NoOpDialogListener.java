/*
 * Ignores every dialog click, so only the dialog's own default handling happens.
 */
package net.garredex.fitbrowser;

import android.content.DialogInterface;

final class NoOpDialogListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
