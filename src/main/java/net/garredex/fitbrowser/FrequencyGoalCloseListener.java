/*
 * A click handler that closes the frequency goal dialog without reading or saving any of its
 * inputs.
 */
package net.garredex.fitbrowser;

import android.view.View;

class FrequencyGoalCloseListener implements View.OnClickListener {
    final FrequencyGoalDialog dialog;

    FrequencyGoalCloseListener(FrequencyGoalDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
