/*
 * Turns a percentage picked in a dialog into a scale factor (e.g. 125 becomes 1.25), saves it
 * through AppSettings.setTextScale, then reports the same factor to the optional progress
 * callback.
 */
package net.garredex.fitbrowser;

import android.content.Context;

final class PercentChangeListener implements DialogFactory.IntValueListener {
    final Context context;
    final WearSyncHelper.ProgressListener callback;

    PercentChangeListener(Context context, WearSyncHelper.ProgressListener callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onValueSelected(int percent) {
        float value = percent / 100.0F;
        AppSettings.setTextScale(value, this.context);
        WearSyncHelper.ProgressListener callback = this.callback;
        if (callback != null) {
            callback.onValueSelected(value);
        }
    }
}
