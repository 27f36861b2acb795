package net.garredex.fitbrowser;

import android.content.Context;

/**
 * Converts a percent to a fraction and saves it as the scale. For example, 85 becomes 0.85. Then
 * it notifies the optional callback.
 */
final class PercentChangeListener implements DialogFactory.IntValueListener {
    final Context context;
    final WearSyncHelper.ValueCallback callback;

    PercentChangeListener(Context context, WearSyncHelper.ValueCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onValueSelected(int percent) {
        float value = percent / 100.0F;
        AppSettings.saveScale(value, this.context);
        WearSyncHelper.ValueCallback callback = this.callback;
        if (callback != null) {
            callback.onValueChanged(value);
        }
    }
}
