/*
 * Maps the radio group's checked button to the multi-goal setup's background color, which the
 * toolbar menu listener later saves for the widget.
 */
package net.garredex.fitbrowser.widget;

import android.graphics.Color;
import android.widget.RadioGroup;

import net.garredex.fitbrowser.R;

class ColorCheckedListener implements RadioGroup.OnCheckedChangeListener {
    final FitBrowserWidgetMultConfigActivity activity;
    ColorCheckedListener (FitBrowserWidgetMultConfigActivity theActivity){
        this.activity = theActivity;
    }
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the black button gives black; any other id, including -1 when the group's check is
        // cleared, yields white.
        if (checkedId == R.id.black_radioButton){
            activity.backgroundColor = Color.BLACK;
        } else
            activity.backgroundColor = Color.WHITE;
    }
}
