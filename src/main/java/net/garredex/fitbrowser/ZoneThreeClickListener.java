/*
 * Opens a number picker for the zone three value, titled with the R.string.zone3_zone and
 * R.string.bpm2 resources. The picked value goes to ValueLabelListener, which receives this
 * listener with its owner, view and unit.
 */
package net.garredex.fitbrowser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

class ZoneThreeClickListener implements View.OnClickListener {
  ZoneThreeClickListener(GoalsDialog owner, Context context, LayoutInflater inflater, TextView view, String unit) {
    this.owner = owner;
    this.context = context;
    this.inflater = inflater;
    valueView = view;
    this.unit = unit;
  }

  @Override
  public void onClick(View v) {
    // value2 + 1 and value4 - 1 keep zone three strictly between its neighbours; for example, 120
    // and 150 give 121 to 149.
    GoalsDialog.showNumberPicker(context, R.string.zone3_zone, R.string.bpm2,
        owner.value2 + 1, owner.value4 - 1, owner.value3, inflater, new ValueLabelListener(this));
  }

  final GoalsDialog owner;
  final Context context;
  final LayoutInflater inflater;
  final TextView valueView;
  final String unit;
}
