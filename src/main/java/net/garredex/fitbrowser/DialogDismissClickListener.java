/*
 * Click handler holding one WeightGoalDialog; each click only calls its dismiss and reads none of
 * the dialog's fields.
 */
package net.garredex.fitbrowser;

import android.view.View;

/**
 * Closes the weight goal dialog without saving.
 */
class DialogDismissClickListener implements View.OnClickListener {
    final WeightGoalDialog dialog;

    DialogDismissClickListener(WeightGoalDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
