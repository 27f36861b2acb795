/*
 * Forwards a dialog button click to DialogFactory's positive callback, onPositive, ignoring which
 * dialog and button sent it; a null listener makes the click do nothing.
 */
package net.garredex.fitbrowser;

import android.content.DialogInterface;

final class NeutralClickListener implements DialogInterface.OnClickListener {
    final DialogFactory.PositiveListener positiveListener;

    NeutralClickListener(DialogFactory.PositiveListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DialogFactory.PositiveListener listener = this.positiveListener;
        if (listener != null) {
            listener.onPositive();
        }
    }
}
