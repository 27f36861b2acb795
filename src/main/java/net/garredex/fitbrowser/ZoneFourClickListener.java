/*
 * Opens a number picker for the zone four value, titled with the R.string.zone4_zone and
 * R.string.bpm2 resources. The picked value goes to ZoneFourValueListener, which uses the owner,
 * view and unit kept here.
 */
package net.garredex.fitbrowser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

class ZoneFourClickListener implements View.OnClickListener {
  ZoneFourClickListener(GoalsDialog owner, Context context, LayoutInflater inflater, TextView view, String unit) {
    this.owner = owner;
    this.context = context;
    this.inflater = inflater;
    valueView = view;
    this.unit = unit;
  }

  @Override
  public void onClick(View v) {
    // value3 + 1 and value5 - 1 keep zone four strictly between its neighbours; for example, 140
    // and 170 give 141 to 169.
    GoalsDialog.showNumberPicker(context, R.string.zone4_zone, R.string.bpm2,
        owner.value3 + 1, owner.value5 - 1, owner.value4, inflater, new ZoneFourValueListener(this));
  }

  final GoalsDialog owner;
  final Context context;
  final LayoutInflater inflater;
  final TextView valueView;
  final String unit;
}
