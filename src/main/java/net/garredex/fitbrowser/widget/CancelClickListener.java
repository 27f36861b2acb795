/*
 * Closes the single-goal widget configuration screen when the bound view is clicked, without
 * setting a result of its own.
 */
package net.garredex.fitbrowser.widget;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final FitBrowserWidgetConfigureActivity activity;

    CancelClickListener(FitBrowserWidgetConfigureActivity theActivity){
        this.activity = theActivity;
    }
    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
