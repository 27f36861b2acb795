package net.garredex.fitbrowser;

import android.content.Context;

import b.g.e.c_2;

/**
 * Saves the chosen pair as a scale and then notifies the optional callback with the same value.
 */
final class ScaleValueListener implements DialogFactory.PairSelectedListener {
    final Context context;
    final WearSyncHelper.ValueCallback callback;

    ScaleValueListener(Context context, WearSyncHelper.ValueCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onPairSelected(c_2<Integer, Integer> pair) {
        // Persisted before the callback, so the callback sees the stored value.
        float value = (float) WearSyncHelper.pairToScale(pair);
        AppSettings.saveScale(value, this.context);
        WearSyncHelper.ValueCallback callback = this.callback;
        if (callback != null) {
            callback.onValueChanged(value);
        }
    }
}
