/*
 * Dialog click handler that rebuilds a boolean checked array from a list of selected indices.
 */
package net.garredex.fitbrowser;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Arrays;

final class CheckedSelectionListener implements DialogInterface.OnClickListener {

  final boolean[] checked;
  final ArrayList selectedIndices;

  CheckedSelectionListener(boolean[] checked, ArrayList selectedIndices) {
    this.checked = checked;
    this.selectedIndices = selectedIndices;
  }


  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
    // Every flag is cleared first so only indices still in the list end up true; each entry must
    // be an Integer within the array's bounds.
    Arrays.fill(checked, false);
    for (int j = 0; j < selectedIndices.size(); j++) {
      checked[((Integer)(selectedIndices.get(j))).intValue()] = true;
    }
  }
}
