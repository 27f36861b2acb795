/*
 * Opens GoalsDialog's number picker with the zone1_zone and bpm2 strings on click, handing it a
 * ZoneSelectionCallback built around this listener so the callback can reach the stored owner,
 * text view and text.
 */
package net.garredex.fitbrowser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

class ZoneButtonClickListener implements View.OnClickListener {
    final GoalsDialog owner;
    final Context context;
    final LayoutInflater inflater;
    final TextView textView;
    final String text;

    ZoneButtonClickListener(GoalsDialog owner, Context context, LayoutInflater inflater, TextView textView, String text) {
        this.owner = owner;
        this.context = context;
        this.inflater = inflater;
        this.textView = textView;
        this.text = text;
    }

    @Override
    public void onClick(View view) {
        // Passes 1 and owner.value2 - 1, for example 1 and 119 when value2 is 120, along with the
        // current value1.
        GoalsDialog.showNumberPicker(context, R.string.zone1_zone, R.string.bpm2, 1, owner.value2 - 1, owner.value1, inflater, new ZoneSelectionCallback(this));
    }
}
