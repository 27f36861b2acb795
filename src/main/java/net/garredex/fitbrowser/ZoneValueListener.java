/*
 * Callback that stores a picked number in the GoalsDialog's value2 and shows it in the row's
 * TextView.
 */
package net.garredex.fitbrowser;

class ZoneValueListener implements GoalsDialog.PickerCallback {

            final ZonePickerClickListener owner;

            ZoneValueListener(ZonePickerClickListener owner) {
                this.owner = owner;
            }

            @Override
            public void onValuePicked(int value) {
                owner.owner.value2 = value;
                // The number is followed directly by unitSuffix with no separator added, so a pick
                // of 135 shows "135" plus the suffix as given.
                owner.valueView.setText(String.valueOf(owner.owner.value2) + owner.unitSuffix);
            }
        }
