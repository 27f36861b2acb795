/*
 * Handles a click in GoalsDialog by sending a false result under the dialog's request key and
 * closing it.
 */
package net.garredex.fitbrowser;

import android.os.Bundle;
import android.view.View;

class ResultClickListener implements View.OnClickListener {

    final GoalsDialog dialog;

    ResultClickListener(GoalsDialog dialog) {
        this.dialog = dialog;
    }

    @Override public void onClick(View v) {
        Bundle result = new Bundle();
        result.putBoolean(GoalsDialog.RESULT_KEY, false);
        // Sent through the parent fragment manager, so a listener registered there for REQUEST_KEY
        // receives false; the result is set before dismiss runs.
        dialog.getParentFragmentManager().setFragmentResult(GoalsDialog.REQUEST_KEY,result);
        dialog.dismiss();
    }
}
