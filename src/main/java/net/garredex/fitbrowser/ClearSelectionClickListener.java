/*
 * Clears every check in an AlertDialog's list when clicked, resetting both the shared checked
 * array and the ListView's own choice state so the two stay in agreement.
 */
package net.garredex.fitbrowser;

import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.util.Arrays;

final class ClearSelectionClickListener implements View.OnClickListener {

    final AlertDialog dialog;
    final boolean[] checked;

    ClearSelectionClickListener(AlertDialog dialog, boolean[] checked) {
        this.dialog = dialog;
        this.checked = checked;
    }

    @Override
    public void onClick(View v) {
        ListView listView = dialog.getListView();
        // If the dialog has no list view yet, nothing is reset, not even the array.
        if (listView != null) {
            Arrays.fill(checked, false);
            listView.clearChoices();
            // Redraws the visible rows so the cleared checks show at once.
            listView.invalidateViews();
        }
    }
}
