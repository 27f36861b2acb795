/*
 * Converts a pair picked in a dialog into a scale with WearSyncHelper.pairToScale, cast to float,
 * saves it as the text scale, and passes the same value to the optional callback.
 */
package net.garredex.fitbrowser;

import android.content.Context;

import androidx.core.util.Pair;

final class ScaleValueListener implements DialogFactory.PairSelectedListener {
    final Context context;
    final WearSyncHelper.ProgressListener callback;

    ScaleValueListener(Context context, WearSyncHelper.ProgressListener callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onPairSelected(Pair<Integer, Integer> pair) {
        float value = (float) WearSyncHelper.pairToScale(pair);
        AppSettings.setTextScale(value, this.context);
        WearSyncHelper.ProgressListener callback = this.callback;
        if (callback != null) {
            callback.onValueSelected(value);
        }
    }
}
