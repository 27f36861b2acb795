/*
 * Stores the picked value in the owner's value4 and shows it in the parent's view followed by the
 * unit text, for example 150 followed by the unit.
 */
package net.garredex.fitbrowser;

class ZoneFourValueListener implements GoalsDialog.PickerCallback {
  ZoneFourValueListener(ZoneFourClickListener parent) {
    this.parent = parent;
  }

  @Override
  public void onValuePicked(int value) {
    parent.owner.value4 = value;
    parent.valueView.setText(String.valueOf(parent.owner.value4) + parent.unit);
  }

  final ZoneFourClickListener parent;
}
