package net.garredex.fitbrowser;

class ZoneFourValueListener implements GoalsDialog.PickerCallback {
  ZoneFourValueListener(ZoneFourClickListener parent) {
    this.parent = parent;
  }

  @Override
  public void onNumberPicked(int value) {
    parent.owner.zone4Bpm = value;
    parent.valueView.setText(String.valueOf(parent.owner.zone4Bpm) + parent.unit);
  }

  final ZoneFourClickListener parent;
}
