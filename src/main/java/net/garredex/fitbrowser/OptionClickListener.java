/*
 * Handles a pick in a settings option dialog for the key it was built with. Keys 16 and 17 hold a
 * from and a to index that must stay in order. A valid pick is stored through
 * WearSyncHelper.applySetting, the value text and the labels, times and summary are refreshed, and
 * the dialog closes. Key 1 also rewrites the time range and height texts, and a changed theme is
 * applied last.
 */
package net.garredex.fitbrowser;

import android.content.DialogInterface;
import android.widget.TextView;
import android.widget.Toast;

class OptionClickListener implements DialogInterface.OnClickListener {
    final WearSyncHelper owner;
    final String key;
    final TextView valueView;
    final String[] options;

    OptionClickListener(WearSyncHelper owner, String key, TextView valueView, String[] options) {
        this.owner = owner;
        this.key = key;
        this.valueView = valueView;
        this.options = options;
    }

    @Override
    public void onClick(DialogInterface dialog, int index) {
        boolean themeChanged;
        // Example: with 17 stored as 10, a from index of 10 is rejected and 9 is accepted. A
        // rejected pick returns before dismiss, so the dialog stays open.
        if (this.key.compareTo("16") == 0 && index >= this.owner.settings.getIntSettingFromPrefs("17")) {
            Toast.makeText(this.owner.context, "From time must be earlier than to time", 0).show();
            return;
        }
        if (this.key.compareTo("17") == 0 && index <= this.owner.settings.getIntSettingFromPrefs("16")) {
            Toast.makeText(this.owner.context, "To time must be later than from time", 0).show();
            return;
        }
        // The change is detected before applySetting runs, while the stored value is still the old
        // one.
        if (this.key.compareTo("theme") == 0 && index != this.owner.settings.getIntSettingFromPrefs("theme")) {
            themeChanged = true;
        } else {
            themeChanged = false;
        }

        WearSyncHelper.applySetting(this.owner, index, this.key);

        this.valueView.setText(this.options[index]);
        this.owner.refreshLabels();
        this.owner.refreshTimes();
        this.owner.refreshSummary();

        dialog.dismiss();

        // After a key 1 pick, the time range labels are rebuilt from stored settings 16 and 17,
        // and the height text from setting 47 formatted with the new index.
        if (this.key.compareTo("1") == 0) {
            ((TextView) this.owner.rootView.findViewById(R.id.timeRangeFromValueTextView)).setText(
                    this.owner.formatTime(this.owner.settings.getIntSettingFromPrefs("16")));
            ((TextView) this.owner.rootView.findViewById(R.id.timeRangeToValueTextView)).setText(
                    this.owner.formatTime(this.owner.settings.getIntSettingFromPrefs("17")));

            ((TextView) this.owner.rootView.findViewById(R.id.HeightValueTextView)).setText(
                    WearSyncHelper.formatValue(AppSettings.getFloatSetting("47", this.owner.context), index));
        }

        // The theme is applied after dismiss, as the last step.
        if (themeChanged) {
            WearSyncHelper.applyTheme(index);
        }
    }
}
