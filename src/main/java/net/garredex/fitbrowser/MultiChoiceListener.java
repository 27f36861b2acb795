/*
 * Copies each checkbox change in a multi-choice dialog into the array given by the caller, who
 * owns the array and reads the choices from it afterwards; which must be a valid index of that
 * array.
 */
package net.garredex.fitbrowser;

import android.content.DialogInterface;

final class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

    final boolean[] checked;

    MultiChoiceListener(boolean[] checked) {
        this.checked = checked;
    }

    @Override public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        checked[which] = isChecked;
    }
}
