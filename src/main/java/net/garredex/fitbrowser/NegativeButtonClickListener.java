/*
 * Adapts a dialog button click to DialogFactory's negative callback, ignoring the dialog and
 * button index; with a null listener the click does nothing.
 */
package net.garredex.fitbrowser;

import android.content.DialogInterface;

final class NegativeButtonClickListener implements DialogInterface.OnClickListener {
    final DialogFactory.NegativeListener negativeListener;

    NegativeButtonClickListener(DialogFactory.NegativeListener negativeListener) {
        this.negativeListener = negativeListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(this.negativeListener != null) {
            this.negativeListener.onNegative();
        }

    }
}
