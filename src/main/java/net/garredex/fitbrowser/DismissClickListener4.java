package net.garredex.fitbrowser;

import android.content.DialogInterface;

/**
 * Button listener whose only effect is closing its dialog.
 */
final class DismissClickListener4 implements DialogInterface.OnClickListener {
    DismissClickListener4() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
