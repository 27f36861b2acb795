/*
 * Turns the opacity seek bar's progress into the activity's backgroundTransparency and shows the
 * opacity as a percentage in the label; touch start and stop do nothing.
 */
package net.garredex.fitbrowser.widget;

import android.widget.SeekBar;
import android.widget.TextView;

class OpacitySeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final FitBrowserWidgetMultConfigActivity activity;
    final TextView label;

    OpacitySeekBarListener(FitBrowserWidgetMultConfigActivity activity, TextView label){
        this.activity = activity;
        this.label = label;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // the seek bar shows opacity, the activity stores its inverse as transparency
        activity.backgroundTransparency = (progress -255) * -1;
        // Progress 255 gives transparency 0 and a fraction of 1.0; progress 0 gives 255 and 0.0.
        float rawAlpha = 255 - activity.backgroundTransparency;
        label.setText(FitBrowserWidgetMultConfigActivity.formatPercent(rawAlpha /255.0f));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
