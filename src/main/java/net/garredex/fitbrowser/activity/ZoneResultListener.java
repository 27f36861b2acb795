package net.garredex.fitbrowser.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import net.garredex.fitbrowser.GoalsDialog;

/**
 * Registered each time the zones chip opens the goals dialog. It reads the boolean under
 * RESULT_KEY, defaulting to false, and ignores a null bundle.
 */
class ZoneResultListener implements FragmentResultListener {

    final HeartRateZoneEntry.ZoneViewHolder holder;

    ZoneResultListener(HeartRateZoneEntry.ZoneViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onFragmentResult(String requestKey, Bundle result) {
        if (result != null) {
            result.getBoolean(GoalsDialog.RESULT_KEY, false);
        }
    }
}
