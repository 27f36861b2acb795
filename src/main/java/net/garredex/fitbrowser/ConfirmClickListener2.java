package net.garredex.fitbrowser;

import android.content.DialogInterface;

/**
 * Forwards a dialog button click to the negative listener. If the listener is null, the click does
 * nothing.
 */
final class ConfirmClickListener2 implements DialogInterface.OnClickListener {
    final DialogFactory.NegativeListener negativeListener;

    ConfirmClickListener2(DialogFactory.NegativeListener negativeListener) {
        this.negativeListener = negativeListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(this.negativeListener != null) {
            this.negativeListener.onNegative();
        }

    }
}
