/*
 * Closes the multi-goal widget configuration screen on click; unlike the menu path it saves
 * nothing and sets no result.
 */
package net.garredex.fitbrowser.widget;

import android.view.View;

class MultFinishClickListener implements View.OnClickListener {
    final FitBrowserWidgetMultConfigActivity activity;

    MultFinishClickListener(FitBrowserWidgetMultConfigActivity activity){ this.activity = activity;}
    @Override
    public void onClick(View v) {

        activity.finish();
    }
}
