package net.garredex.fitbrowser.widget;

import android.content.DialogInterface;

/**
 * Closes the configuration activity from the non-cancelable premium dialog, without setting a
 * result.
 */
class FinishDialogListener implements DialogInterface.OnClickListener {
    final ConfigureMenuClickListener owner;
    FinishDialogListener(ConfigureMenuClickListener owner){
        this.owner = owner;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.owner.activity.finish();
    }
}
