/*
 * Closes the dialog on any button press without reading or saving a value.
 */
package net.garredex.fitbrowser;

import android.content.DialogInterface;

final class NumberPairCancelListener implements DialogInterface.OnClickListener
{
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
