package net.garredex.fitbrowser;

/**
 * Picker callback of the zone 1 row: stores the pick on the dialog, then shows it with the unit
 * text appended.
 */
class ZoneSelectionCallback implements GoalsDialog.PickerCallback {
    final ZoneButtonClickListener owner;

    ZoneSelectionCallback(ZoneButtonClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onValuePicked(int value) {
        owner.owner.value1 = value;
        owner.textView.setText(String.valueOf(owner.owner.value1) + owner.text);
    }
}
