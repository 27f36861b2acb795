package net.garredex.fitbrowser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.text.DateFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The settings fragment that SettingsActivity hosts: units, height, theme, week start, the active
 * hours window and thresholds, and the heart rate zones. Every change is stored at once and, when
 * a watch with the app is reachable, sent to it.
 */
public class WearSyncHelper extends Fragment {

    /**
     * Receives a new height in metres.
     */
    public interface ProgressListener {
        void onValueSelected(float value);
    }

    static final String[] DISTANCE_UNITS = {"Kilometers", "Miles"};
    static final String[] WEIGHT_UNITS = {"Kilograms", "Pounds", "Stones"};
    static final String[] THEMES = {"Light", "Dark", "System default"};

    SettingsActivity context;
    AppSettings settings;
    View rootView;
    boolean isPremium = false;
    /**
     * Connected watches, and those of them that run the app.
     */
    List<Node> nodes = null;
    Set<Node> nodeId = null;
    /**
     * GoalsListObserver's state: whether goals added since lastCount are still to be synced.
     */
    boolean pendingRefresh = false;
    int lastCount = 0;

    public static WearSyncHelper newInstance(boolean isPremium) {
        WearSyncHelper fragment = new WearSyncHelper();
        Bundle args = new Bundle();
        args.putBoolean("is_premium", isPremium);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = (SettingsActivity) getActivity();
        settings = context.getSettings();
        if (getArguments() != null)
            isPremium = getArguments().getBoolean("is_premium", false);

        rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        rootView.findViewById(R.id.distanceUnitLayout).setOnClickListener(v -> showOptions("Distance unit", "1", R.id.distanceUnitValueTextView, DISTANCE_UNITS, settings.getIntSettingFromPrefs("1")));
        rootView.findViewById(R.id.weightUnitLayout).setOnClickListener(v -> showOptions("Weight unit", "48", R.id.weightUnitValueTextView, WEIGHT_UNITS, settings.getIntSettingFromPrefs("48")));
        rootView.findViewById(R.id.themeLayout).setOnClickListener(v -> showOptions("Theme", "theme", R.id.themeValueTextView, THEMES, settings.getIntSettingFromPrefs("theme")));
        rootView.findViewById(R.id.weekStartLayout).setOnClickListener(v -> showOptions("First day of the week", "6", R.id.weekStartValueTextView, weekdayNames(), settings.getIntSettingFromPrefs("6") - 1));
        rootView.findViewById(R.id.timeRangeFromLayout).setOnClickListener(v -> showOptions("Active hours from", "16", R.id.timeRangeFromValueTextView, hourNames(), settings.getIntSettingFromPrefs("16")));
        rootView.findViewById(R.id.timeRangeToLayout).setOnClickListener(v -> showOptions("Active hours to", "17", R.id.timeRangeToValueTextView, hourNames(), settings.getIntSettingFromPrefs("17")));
        rootView.findViewById(R.id.HeightLayout).setOnClickListener(v -> animateProgress(1.75f, settings.getIntSettingFromPrefs("1"), getActivity(), getLayoutInflater(), value -> refreshLabels()));
        rootView.findViewById(R.id.stepsThresholdLayout).setOnClickListener(v -> showNumber("Active hour: steps", "steps", "15", 50, 1000));
        rootView.findViewById(R.id.moveMinutesThresholdLayout).setOnClickListener(v -> showNumber("Active hour: move minutes", "min", "14", 1, 30));
        rootView.findViewById(R.id.zoneAgeLayout).setOnClickListener(v -> showZoneEditor());

        refreshLabels();
        refreshState();

        Wearable.getNodeClient(context).getConnectedNodes().addOnCompleteListener(new NodesTaskListener(this));
        Wearable.getCapabilityClient(context).getCapability("fitbrowser_wear_support", CapabilityClient.FILTER_REACHABLE).addOnCompleteListener(new NodeInfoListener(this));

        return rootView;
    }

    private void showOptions(String title, String key, int valueViewId, String[] options, int checked) {
        TextView valueView = rootView.findViewById(valueViewId);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(options, checked, new OptionClickListener(this, key, valueView, options))
                .create().show();
    }

    private void showNumber(String title, String label, String key, int min, int max) {
        DialogFactory.showNumberPicker(context, title, label, min, max, settings.getIntSettingFromPrefs(key), getLayoutInflater(), value -> {
            applySetting(this, value, key);
            refreshLabels();
        }).show();
    }

    /**
     * The zone editor stores the zones itself and posts a result when saved.
     */
    private void showZoneEditor() {
        getChildFragmentManager().setFragmentResultListener(GoalsDialog.REQUEST_KEY, this, (key, result) -> refreshSummary());
        GoalsDialog.newInstance().show(getChildFragmentManager(), GoalsDialog.TAG);
    }

    /**
     * Stores the picked option under key; the week start options run Sunday to Saturday, which
     * Calendar counts from 1. The host then asks the main screen to reload, and the settings go to
     * the watch.
     */
    static void applySetting(WearSyncHelper owner, int index, String key) {
        int value = index;
        if (key.compareTo("6") == 0)
            value = index + 1;
        owner.settings.putIntSetting(key, value, true);

        Activity activity = owner.getActivity();
        if (activity != null)
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("refresh_needed", true));

        Wearable.getCapabilityClient(owner.context).getCapability("fitbrowser_wear_support", CapabilityClient.FILTER_REACHABLE).addOnCompleteListener(new NodeTaskListener(owner));
    }

    /**
     * Puts the settings as the wear data item, once a watch running the app was found.
     */
    void sendSettings() {
        if (nodeId != null && !nodeId.isEmpty())
            GoalsViewModel.syncGoals(context, false);
    }

    void refreshLabels() {
        ((TextView) rootView.findViewById(R.id.distanceUnitValueTextView)).setText(DISTANCE_UNITS[settings.getIntSettingFromPrefs("1")]);
        ((TextView) rootView.findViewById(R.id.weightUnitValueTextView)).setText(WEIGHT_UNITS[settings.getIntSettingFromPrefs("48")]);
        ((TextView) rootView.findViewById(R.id.themeValueTextView)).setText(THEMES[settings.getIntSettingFromPrefs("theme")]);
        ((TextView) rootView.findViewById(R.id.weekStartValueTextView)).setText(weekdayNames()[settings.getIntSettingFromPrefs("6") - 1]);
        ((TextView) rootView.findViewById(R.id.HeightValueTextView)).setText(formatValue(AppSettings.getFloatSetting("47", context), settings.getIntSettingFromPrefs("1")));
        ((TextView) rootView.findViewById(R.id.stepsThresholdValueTextView)).setText(settings.getIntSettingFromPrefs("15") + " steps");
        ((TextView) rootView.findViewById(R.id.moveMinutesThresholdValueTextView)).setText(settings.getIntSettingFromPrefs("14") + " min");
        refreshTimes();
        refreshSummary();
    }

    void refreshTimes() {
        ((TextView) rootView.findViewById(R.id.timeRangeFromValueTextView)).setText(formatTime(settings.getIntSettingFromPrefs("16")));
        ((TextView) rootView.findViewById(R.id.timeRangeToValueTextView)).setText(formatTime(settings.getIntSettingFromPrefs("17")));
    }

    /**
     * Age, zone starts 1 to 5 and the maximum heart rate.
     */
    void refreshSummary() {
        StringBuilder zones = new StringBuilder();
        zones.append(settings.getIntSettingFromPrefs("43")).append(" years: ");
        for (int zone = 1; zone < 6; zone++)
            zones.append(settings.getIntSettingFromPrefs(String.valueOf(37 + zone))).append(" / ");
        zones.append(settings.getIntSettingFromPrefs("44")).append(" bpm");
        ((TextView) rootView.findViewById(R.id.zoneValuesTextView)).setText(zones.toString());
    }

    /**
     * Shows the connected watches, and whether one of them runs the app.
     */
    void refreshState() {
        if (rootView == null)
            return;
        String state;
        if (nodes == null || nodes.isEmpty()) {
            state = "No watch connected";
        } else {
            StringBuilder names = new StringBuilder();
            for (Node node : nodes) {
                if (names.length() > 0)
                    names.append(", ");
                names.append(node.getDisplayName());
            }
            state = names + ((nodeId != null && !nodeId.isEmpty()) ? " (app installed)" : " (app not installed)");
        }
        ((TextView) rootView.findViewById(R.id.watchValueTextView)).setText(state);
    }

    /**
     * Imperial units (setting "1" = 1) show hours as AM/PM, others as 24 h. Hour 24 is the end of
     * the day.
     */
    String formatTime(int hour) {
        if (settings.getIntSettingFromPrefs("1") == 1) {
            int h12 = hour % 12 == 0 ? 12 : hour % 12;
            return h12 + (hour % 24 < 12 ? " AM" : " PM");
        }
        return String.format(Locale.getDefault(), "%02d:00", hour);
    }

    private String[] hourNames() {
        String[] hours = new String[25];
        for (int h = 0; h < hours.length; h++)
            hours[h] = formatTime(h);
        return hours;
    }

    private static String[] weekdayNames() {
        String[] names = new String[7];
        String[] weekdays = new DateFormatSymbols().getWeekdays();
        // DateFormatSymbols counts Sunday as 1, like Calendar.
        System.arraycopy(weekdays, 1, names, 0, 7);
        return names;
    }

    /**
     * A height in metres in the units of setting "1": 1.75 gives "1.75 m" or "5' 9\"". No stored
     * height (0) gives "-".
     */
    static String formatValue(float height, int units) {
        if (height <= 0)
            return "-";
        if (units == 1) {
            int inches = Math.round(height / 0.0254f);
            return (inches / 12) + "' " + (inches % 12) + "\"";
        }
        return String.format(Locale.getDefault(), "%.2f m", height);
    }

    /**
     * Feet and inches to metres: (5, 9) gives 1.7526.
     */
    static double pairToScale(Pair<Integer, Integer> pair) {
        return (pair.first * 12 + pair.second) * 0.0254;
    }

    /**
     * 0 light, 1 dark, anything else follows the system.
     */
    static void applyTheme(int theme) {
        if (theme == 0)
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        else if (theme == 1)
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        else
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /**
     * Asks for the height, in centimetres for units 0 and in feet and inches otherwise, starting
     * from the stored height or defaultHeight when none is stored. The new height is saved, sent
     * to the watch and handed to listener in metres.
     */
    static void animateProgress(float defaultHeight, int units, Activity activity, LayoutInflater inflater, ProgressListener listener) {
        float height = AppSettings.getFloatSetting("47", activity);
        if (height <= 0)
            height = defaultHeight;
        if (units == 0) {
            DialogFactory.showNumberPicker(activity, "Height", "cm", 100, 250, Math.round(height * 100), inflater,
                    new PercentChangeListener(activity, listener)).show();
        } else {
            int inches = Math.round(height / 0.0254f);
            DialogFactory.showDoubleNumberPicker("Height", inches / 12, 8, 3, "ft", inches % 12, 11, 0, "in", -1, -1,
                    activity, inflater, new ScaleValueListener(activity, listener)).show();
        }
    }

    /**
     * Minutes, as the frequency-goal settings "28" and "30" store them, to seconds.
     */
    public static int toSeconds(int minutes) {
        return minutes * 60;
    }

    /**
     * After goals were added, puts the goals and settings as the wear data item.
     */
    static void syncNewGoals(Context context, int added) {
        if (added > 0)
            GoalsViewModel.syncGoals(context, true);
    }
}
