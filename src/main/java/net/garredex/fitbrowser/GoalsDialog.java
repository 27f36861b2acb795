package net.garredex.fitbrowser;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

/**
 * The heart rate zone editor, opened from a workout's zone row. It shows the age (setting "43"),
 * the zone starts 1 to 5 (settings "38" to "42") and the maximum heart rate ("44"). Picking an
 * age recomputes all of them; zones 1 to 4 can also be picked one by one, each between its
 * neighbours. Save stores them (ToolbarMenuListener); save and close post a result under
 * REQUEST_KEY, the key the zone row listens on, with RESULT_KEY telling whether zones were saved.
 */
public class GoalsDialog extends DialogFragment {
    public static final String TAG = "GoalsDialog";
    public static final String REQUEST_KEY = TAG;
    public static final String RESULT_KEY = "zones_saved";

    /**
     * Receives the value picked in showNumberPicker.
     */
    public interface PickerCallback {
        void onValuePicked(int value);
    }

    int selectedIndex;
    int value1, value2, value3, value4, value5, value6;

    public static GoalsDialog newInstance() {
        return new GoalsDialog();
    }

    /**
     * Zone starts 0 to 5 for an age: 0, then 50 to 90 percent of the maximum.
     */
    static int[] computeValues(int age) {
        int[] values = new int[6];
        for (int zone = 0; zone < 6; zone++)
            values[zone] = RangeValues.getValue(age, zone);
        return values;
    }

    /**
     * The maximum heart rate for an age.
     */
    static int computeDerived(int age) {
        return RangeValues.getDefault(age);
    }

    /**
     * Shows a number picker from min to max starting at current; OK passes the value to the
     * callback.
     */
    static void showNumberPicker(Context context, int titleId, int unitId, int min, int max, int current,
                                 LayoutInflater inflater, PickerCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.RoundedCornersDialog2);
        builder.setTitle(titleId);

        View layout = inflater.inflate(R.layout.number_picker, null);
        NumberPicker picker = layout.findViewById(R.id.numberpicker);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(current);
        picker.setWrapSelectorWheel(false);
        ((TextView) layout.findViewById(R.id.unit)).setText(unitId);

        builder.setView(layout);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.ok, new NumberPickerClickListener(callback, picker));
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);

        Context context = requireContext();
        selectedIndex = AppSettings.getIntSetting("43", context);
        value1 = AppSettings.getIntSetting("38", context);
        value2 = AppSettings.getIntSetting("39", context);
        value3 = AppSettings.getIntSetting("40", context);
        value4 = AppSettings.getIntSetting("41", context);
        value5 = AppSettings.getIntSetting("42", context);
        value6 = AppSettings.getIntSetting("44", context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.zones_dialog, container, false);
        Context context = requireContext();

        Toolbar toolbar = rootView.findViewById(R.id.zonesToolbar);
        Drawable icon = context.getDrawable(R.drawable.ic_close_black_24dp);
        if (icon != null) {
            icon.setTint(context.getResources().getColor(R.color.primaryTextColor));
        }
        toolbar.setNavigationIcon(icon);
        toolbar.setNavigationOnClickListener(new ResultClickListener(this));
        toolbar.setTitle(R.string.set_zones);
        toolbar.inflateMenu(R.menu.dialog_save_menu);
        toolbar.setOnMenuItemClickListener(new ToolbarMenuListener(this, context));

        String unit = " " + getString(R.string.bpm2);
        GoalsHolder holder = new GoalsHolder();
        holder.dialog = this;
        holder.indexView = rootView.findViewById(R.id.zonesAgeValueTextView);
        holder.indexUnit = " " + getString(R.string.zones_age_unit);
        holder.value1View = rootView.findViewById(R.id.zone1ValueTextView);
        holder.value2View = rootView.findViewById(R.id.zone2ValueTextView);
        holder.value3View = rootView.findViewById(R.id.zone3ValueTextView);
        holder.value4View = rootView.findViewById(R.id.zone4ValueTextView);
        holder.value5View = rootView.findViewById(R.id.zone5ValueTextView);
        holder.value6View = rootView.findViewById(R.id.zonesMaxValueTextView);
        holder.unit = unit;

        holder.indexView.setText(String.valueOf(selectedIndex) + holder.indexUnit);
        holder.value1View.setText(String.valueOf(value1) + unit);
        holder.value2View.setText(String.valueOf(value2) + unit);
        holder.value3View.setText(String.valueOf(value3) + unit);
        holder.value4View.setText(String.valueOf(value4) + unit);
        holder.value5View.setText(String.valueOf(value5) + unit);
        holder.value6View.setText(String.valueOf(value6) + unit);

        holder.indexView.setOnClickListener(v -> showNumberPicker(context, R.string.zones_age, R.string.zones_age_unit,
                10, 100, selectedIndex, inflater, new GoalValueListener(holder)));
        holder.value1View.setOnClickListener(new ZoneButtonClickListener(this, context, inflater, holder.value1View, unit));
        holder.value2View.setOnClickListener(new ZonePickerClickListener(this, context, inflater, holder.value2View, unit));
        holder.value3View.setOnClickListener(new ZoneThreeClickListener(this, context, inflater, holder.value3View, unit));
        holder.value4View.setOnClickListener(new ZoneFourClickListener(this, context, inflater, holder.value4View, unit));
        return rootView;
    }
}
