/*
 * Dialog click listener whose onClick ignores the click, for buttons that need a listener but no
 * action.
 */
package net.garredex.fitbrowser;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do nothing
    }
}
