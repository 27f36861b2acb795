/*
 * Forwards a dialog button click to DialogFactory's neutral callback, ignoring which dialog and
 * button sent it; a null listener turns the click into a no-op.
 */
package net.garredex.fitbrowser;

import android.content.DialogInterface;

final class NeutralButtonClickListener implements DialogInterface.OnClickListener {
    final DialogFactory.NeutralListener neutralListener;

    NeutralButtonClickListener(DialogFactory.NeutralListener neutralListener) {
        this.neutralListener = neutralListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DialogFactory.NeutralListener listener = this.neutralListener;
        if (listener != null) {
            listener.onNeutral();
        }
    }
}
