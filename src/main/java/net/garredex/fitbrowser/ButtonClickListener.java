/*
 * Cancels the owning heart-rate fragment's running view-model task on click, and does nothing
 * while no view model is attached.
 */
package net.garredex.fitbrowser;

import android.view.View;

class ButtonClickListener implements View.OnClickListener {
    final HeartRateFragment owner;

    ButtonClickListener(HeartRateFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (this.owner.viewModel != null) {
            this.owner.viewModel.cancelTask();
        }
    }
}
