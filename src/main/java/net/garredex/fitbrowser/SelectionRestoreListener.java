/*
 * When a dialog is cancelled, resets the shared checked array in place so that only the indices in
 * the saved selection list are marked, discarding toggles made before cancelling.
 */
package net.garredex.fitbrowser;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Arrays;

final class SelectionRestoreListener implements DialogInterface.OnCancelListener {

    final ArrayList selectedIndices;
    final boolean[] checked;

    SelectionRestoreListener(boolean[] c, ArrayList selected) {
        checked = c;
        selectedIndices = selected;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        int i;

        //Reset
        Arrays.fill(checked, false);

        for(i = 0; i < selectedIndices.size(); i++) {
            // Each element must be an Integer inside the array's bounds; for example, checked
            // [T,F,T] with selection [1] becomes [F,T,F].
            checked[(int) selectedIndices.get(i)] = true;
        }
    }
}
