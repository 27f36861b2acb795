/*
 * Picker callback that stores the chosen setting on the dialog and refreshes the label for the
 * setting and the six value labels beside it.
 */
package net.garredex.fitbrowser;

class GoalValueListener implements GoalsDialog.PickerCallback {

  final GoalsHolder goalsHolder;

  GoalValueListener(GoalsHolder goalsHolder) {
    this.goalsHolder = goalsHolder;
  }

  @Override
  public void onValuePicked(int setting) {
    goalsHolder.dialog.selectedIndex = setting;
    goalsHolder.indexView.setText(String.valueOf(goalsHolder.dialog.selectedIndex) + goalsHolder.indexUnit);

    // Only indices 1 to 5 of the computed array are read; each value is stored on the dialog
    // before its label is set, so the dialog's fields and the views stay in step.
    int[] values = GoalsDialog.computeValues(goalsHolder.dialog.selectedIndex);
    goalsHolder.dialog.value1 = values[1];
    goalsHolder.value1View.setText(String.valueOf(goalsHolder.dialog.value1) + goalsHolder.unit);
    goalsHolder.dialog.value2 = values[2];
    goalsHolder.value2View.setText(String.valueOf(goalsHolder.dialog.value2) + goalsHolder.unit);
    goalsHolder.dialog.value3 = values[3];
    goalsHolder.value3View.setText(String.valueOf(goalsHolder.dialog.value3) + goalsHolder.unit);
    goalsHolder.dialog.value4 = values[4];
    goalsHolder.value4View.setText(String.valueOf(goalsHolder.dialog.value4) + goalsHolder.unit);
    goalsHolder.dialog.value5 = values[5];
    goalsHolder.value5View.setText(String.valueOf(goalsHolder.dialog.value5) + goalsHolder.unit);

    // The sixth value comes from a separate derived computation on the same setting, and it takes
    // the same unit suffix as the other five.
    goalsHolder.dialog.value6 = GoalsDialog.computeDerived(goalsHolder.dialog.selectedIndex);
    goalsHolder.value6View.setText(String.valueOf(goalsHolder.dialog.value6) + goalsHolder.unit);
  }
}
