/*
 * Confirms a multi-choice dialog. It collects the positions of the checked items and checks them
 * against the required flag and maxSelection. If a check fails, it shows a toast and leaves the
 * dialog open so the user can change the selection. Otherwise it dismisses the dialog and passes
 * the positions to the callback.
 */
package net.garredex.fitbrowser;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

final class MultiChoiceConfirmListener implements View.OnClickListener {

    final boolean[] checkedItems;
    final boolean required;
    final Context context;
    /**
     * Zero or a negative value means there is no upper limit.
     */
    final int maxSelection;
    final AlertDialog dialog;
    final HistoryFragment.ActivityPickerListener callback;

    MultiChoiceConfirmListener( boolean[] checkedItems, boolean required, Context context,
                                int maxSelection,
                                AlertDialog dialog,
                                HistoryFragment.ActivityPickerListener callback) {
        this.checkedItems = checkedItems;
        this.required = required;
        this.context = context;
        this.maxSelection = maxSelection;
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        ArrayList<Integer> selectedIndices = new ArrayList<>();
        for (int j=0; j<checkedItems.length; j++) {
            // Positions are added in ascending order, so the callback receives them sorted.
            if (checkedItems[j]==true) selectedIndices.add(j);
        }
        // The required check runs first. With required set and a maximum of 3: no checked items
        // shows "At least one", four shows "Max 3", and two pass through to the callback.
        if (required && selectedIndices.size()==0) {
            Toast.makeText( context, "At least one item need to be selected",
                    Toast.LENGTH_SHORT ).show();
        } else if (maxSelection > 0 && selectedIndices.size() >maxSelection) {
            Toast.makeText( context, "Max " + maxSelection + " can be selected",
                    Toast.LENGTH_SHORT ).show();
        } else {
            // The dialog is dismissed before the callback runs, and the callback still receives
            // it.
            dialog.dismiss();
            callback.onActivitiesPicked(dialog, selectedIndices);
        }
    }
}
