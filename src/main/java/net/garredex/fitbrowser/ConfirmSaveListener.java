/*
 * Dialog button handler that sends the draft measurement's weight, body fat and timestamp, with
 * the fragment's account, to the view model and then closes the dialog.
 */
package net.garredex.fitbrowser;

import android.content.DialogInterface;

class ConfirmSaveListener implements DialogInterface.OnClickListener {
    final ModifyWeightFragment owner;
    final WeightMeasurement draft;

    ConfirmSaveListener(ModifyWeightFragment modifyWeightFragment, WeightMeasurement entry) {
        owner = modifyWeightFragment;
        draft = entry;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        owner.viewModel.fetchWeightData(owner.account, draft.getWeight(), draft.getBodyFat(), draft.getTimestamp());
        dialogInterface.dismiss();
    }
}
