/*
 * Stores a picked value in the owner's owner as value3 and shows it, with the owner's unit
 * appended, in the owner's valueView.
 */
package net.garredex.fitbrowser;

// Helper class for ZoneThreeClickListener
class ValueLabelListener implements GoalsDialog.PickerCallback {
  final ZoneThreeClickListener owner;
  ValueLabelListener(final ZoneThreeClickListener owner) {
    this.owner = owner;
  }
  @Override
  public void onValuePicked(int value) {
    owner.owner.value3 = value;
    owner.valueView.setText(String.valueOf(owner.owner.value3) + owner.unit);
  }
}
