/*
 * Click handler on a GoalsDialog value row that opens a number picker for the dialog's value2 and
 * routes the chosen number to ZoneValueListener, which writes it back and updates valueView.
 */
package net.garredex.fitbrowser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

class ZonePickerClickListener implements View.OnClickListener {

        final GoalsDialog owner;

        final Context context;

        final LayoutInflater inflater;

        final TextView valueView;

        final String unitSuffix;

        ZonePickerClickListener(GoalsDialog owner, Context context, LayoutInflater inflater, TextView valueView, String unitSuffix) {
            this.owner = owner;
            this.context = context;
            this.inflater = inflater;
            this.valueView = valueView;
            this.unitSuffix = unitSuffix;
        }

        @Override
        public void onClick(View v) {
            // Passes value1 + 1 and value3 - 1 beside the current value2, read at click time; with
            // value1 120 and value3 150 these are 121 and 149.
            GoalsDialog.showNumberPicker(
                    context,
                    R.string.zone2_zone,
                    R.string.bpm2,
                    owner.value1 + 1,
                    owner.value3 - 1,
                    owner.value2,
                    inflater,
                    new ZoneValueListener(this)
            );
        }
    }
