package net.garredex.fitbrowser;

import android.content.DialogInterface;

/**
 * Reports the tapped item of a single-choice dialog and closes the dialog.
 */
final class ChoiceDialogClickListener implements DialogInterface.OnClickListener {
    final DialogFactory.IntChoiceListener listener;

    ChoiceDialogClickListener(DialogFactory.IntChoiceListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.listener != null) {
            this.listener.onItemSelected(which);
        }
        dialog.dismiss();
    }
}
