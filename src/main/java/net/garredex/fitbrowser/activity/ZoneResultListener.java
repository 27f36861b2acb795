package net.garredex.fitbrowser.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;

import net.garredex.fitbrowser.FitBrowserHost;
import net.garredex.fitbrowser.GoalsDialog;

/**
 * Registered each time the zones chip opens the goals dialog. It reads the boolean under
 * RESULT_KEY, defaulting to false, and ignores a null bundle. When zones were saved, the open
 * workout is read again, so its zones follow the new bounds.
 */
class ZoneResultListener implements FragmentResultListener {

    final HeartRateZoneEntry.ZoneViewHolder holder;

    ZoneResultListener(HeartRateZoneEntry.ZoneViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onFragmentResult(String requestKey, Bundle result) {
        if (result != null && result.getBoolean(GoalsDialog.RESULT_KEY, false)) {
            ((FitBrowserHost) FragmentManager.findFragment(holder.itemView)).loadWorkout();
        }
    }
}
