/*
 * Lets the user configure one multi-goal home-screen widget: which saved goals it shows, a black
 * or white background, and that background's opacity. All of these live in one SharedPreferences
 * file, under keys made of a shared prefix, the widget id and a per-setting suffix. onCreate reads
 * the widget id from the launching intent and finishes at once if it is missing. It then loads the
 * goals and this widget's stored values to prefill the goal picker, the colour radio buttons and
 * the opacity seek bar. The static save, get and remove helpers are also called by the widget
 * provider, which reads the same keys when drawing and clears them when a widget is deleted.
 */
package net.garredex.fitbrowser.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import net.garredex.fitbrowser.AppLaunchTracker;
import net.garredex.fitbrowser.AppSettings;
import net.garredex.fitbrowser.FitBrowserApplication;
import net.garredex.fitbrowser.GoalsViewModel;
import net.garredex.fitbrowser.R;
import net.garredex.fitbrowser.goals.Goals;

public class FitBrowserWidgetMultConfigActivity extends AppCompatActivity {
    /**
     * Every static helper opens this one file, so all widgets' settings sit side by side and are
     * told apart only by the widget id inside each key.
     */
    private static final String PREFS_NAME = "net.garredex.fitbrowser.widget.FitBrowserWidget";
    /**
     * A full key is prefix + widget id + suffix; for example, widget 42's colour is stored under
     * "multwidget_42BGR_COL".
     */
    private static final String PREF_PREFIX_KEY = "multwidget_";
    private static final String BGR_COL = "BGR_COL";
    private static final String BGR_TRAN = "BGR_TRAN";
    private static final String SELECTED_TILE_GOALS = "SELECTED_TILE_GOALS";

    /**
     * Stays INVALID_APPWIDGET_ID until onCreate reads the intent extra; if it is still invalid
     * there, the activity finishes.
     */
    int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Holds positions in goals, not goal ids. It stays null when no goals exist, and
     * saveSelectedGoals maps such positions back to ids.
     */
    ArrayList<Integer> selectedGoalIndexes = null;
    ArrayList<Goals> goals = null;
    /**
     * Opaque black default, replaced in onCreate by the stored colour; the radio group only offers
     * black and white.
     */
    int backgroundColor = 0xFF000000;
    /**
     * The stored transparency, where 0 means fully opaque; the screen shows its complement as
     * opacity.
     */
    int backgroundTransparency = 0;
    /**
     * Built in the constructor so that it already exists when onCreate installs it on the toolbar
     * menu.
     */
    Toolbar.OnMenuItemClickListener menuItemClickListener;
    AppSettings preferenceStore;


    public FitBrowserWidgetMultConfigActivity() {
        super();
        menuItemClickListener = new MultipleMenuClickListener(this);
    }

    /**
     * The CANCELED result is set first so that every early exit, including the finish on a missing
     * id, leaves the host without a placed widget. The goals field must be filled before
     * displaySelectedGoals, because that method indexes into it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

// Set the result to CANCELED.  This will cause the widget host to cancel
// out of the widget placement if the user presses the back button.
        setResult(RESULT_CANCELED);

        setContentView(R.layout.fitbr_widget_conf_multiple);
// Find the toolbar view inside the activity layout
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar3);
// Set up the button icon
        Drawable icon = getDrawable(R.drawable.ic_close_black_24dp);
        // getDrawable may return null, so the tint is applied only when a drawable was found.
        if (icon != null) {
            icon.setTint(getResources().getColor(R.color.primaryTextColor));
        }
        toolbar.setNavigationIcon(icon);
        toolbar.setNavigationOnClickListener(new MultFinishClickListener(this));
// Inflate a menu to be displayed in the toolbar
        toolbar.inflateMenu(R.menu.widget_save_menu);
// Assign the menu item selection handler
        toolbar.setOnMenuItemClickListener(menuItemClickListener);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // The host passes the widget being configured as EXTRA_APPWIDGET_ID; the default keeps
            // widgetId invalid when the extra is absent.
            widgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }


// Si on a pas trouve le widget id => on se casse
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // Nothing can be stored without an id, since every preference key contains it.
            finish();
            return;
        }

        preferenceStore = new AppSettings(this);
        AppLaunchTracker tracker = new AppLaunchTracker(preferenceStore);
        tracker.recordLaunch(FitBrowserWidgetMultConfigActivity.this);

        // The provider reads the same int setting when drawing, so the descriptions shown here
        // match the widget's text.
        int selectedPeriod = preferenceStore.getIntSettingFromPrefs("1");

// Build the array of goals' descriptions
        EditText editText = (TextInputEditText) findViewById(R.id.goalTextInput);
        editText.setText("Select goals");
        // Read the goals from persistent store
        goals = GoalsViewModel.readGoals(this);
        // With no goals the text field gets no click listener, so nothing can be picked and
        // selectedGoalIndexes stays null.
        if (goals != null && goals.size() > 0) {
            // Descriptions are built in goals order, so position i here and in selectedGoalIndexes
            // refer to the same goal.
            String[] goal_descriptions = new String[goals.size()];
            // Stored ids are turned into positions in the current list; an id whose goal no longer
            // exists matches nothing and drops out of the selection.
            ArrayList<Long> selectedGoalIds = getSelectedGoalIds(this, widgetId);
            selectedGoalIndexes = new ArrayList<Integer>();
            for (int i = 0; i < goal_descriptions.length; i++) {
                Goals goal = goals.get(i);
                goal_descriptions[i] = goal.getDescription(selectedPeriod, false, this);
                if (selectedGoalIds.contains(goal.ID)) {
                    selectedGoalIndexes.add(i);
                }
}
// Display the goals which were already selected
            displaySelectedGoals(selectedGoalIndexes, selectedPeriod);
// Set the on click listener for the edit text
            editText.setOnClickListener(new GoalsPickerClickListener(this, goal_descriptions, selectedPeriod));
        } else {
            editText.setText("No goals defined yet");
        }

// Inizialise the background color radio group
        RadioGroup bgroup = findViewById(R.id.BackgroundColorRadioGroup);
        // The listener is attached before setChecked runs below, so restoring the saved choice
        // also goes through it.
        bgroup.setOnCheckedChangeListener(new ColorCheckedListener(FitBrowserWidgetMultConfigActivity.this));
        backgroundColor = getBackgroundColor(this, widgetId);
        // Only an exact Color.BLACK checks the black button; any other stored value checks white.
        if (backgroundColor == Color.BLACK) {
            RadioButton radioButton = findViewById(R.id.black_radioButton);
            radioButton.setChecked(true);
        } else {
            RadioButton radioButton = findViewById(R.id.white_radioButton);
            radioButton.setChecked(true);
        }

// Setup the opacity stuff
        backgroundTransparency = getBackgroundTransparency(this, widgetId);
        TextView seekbar_textview = findViewById(R.id.seekBar2TextView);
// Display the opacity percentage
        seekbar_textview.setText(formatPercent((255 - backgroundTransparency)/255f));
        SeekBar skbar = findViewById(R.id.seekBar2);
        // Progress holds 255 minus the stored transparency, for example 204 when 51 is stored.
        skbar.setProgress(255 - backgroundTransparency);
        OpacitySeekBarListener seekBarListener = new OpacitySeekBarListener(this, seekbar_textview);
        skbar.setOnSeekBarChangeListener(seekBarListener);

    }

    /**
     * Deletes the three per-widget keys; the provider calls this for each deleted widget.
     */
    static void clearWidgetPreferences(Context context, int someWidgetId) {
// The following will remove the selected codes from the shared prefs
// Remove selected goals
        removeSelectedGoals(context, someWidgetId);
// Remove background color
        removeBackgroundColor(context, someWidgetId);
// Remove background transparency
        removeBackgroundTransparency(context, someWidgetId);
    }

    /**
     * Writes nothing for an invalid widget id. commit writes to disk before returning.
     */
    static void saveBackgroundColor(Context context, int someWidgetId, int color) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor prefsEdit = settings.edit();
        if (someWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            prefsEdit.putInt(PREF_PREFIX_KEY + someWidgetId + BGR_COL, color);
            prefsEdit.commit();
        }
    }

    /**
     * Returns Color.BLACK when nothing is stored, which is also the value the activity treats as
     * the black choice.
     */
    public static int getBackgroundColor(Context context, int someWidgetId) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        return settings.getInt(PREF_PREFIX_KEY + someWidgetId + BGR_COL, Color.BLACK);
    }

    /**
     * Uses the same guard and synchronous commit as saveBackgroundColor.
     */
    static void saveBackgroundTransparency(Context context, int someWidgetId, int transparency) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor prefsEdit = settings.edit();
        if (someWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            prefsEdit.putInt(PREF_PREFIX_KEY + someWidgetId + BGR_TRAN, transparency);
            prefsEdit.commit();
        }
    }

    /**
     * Defaults to 0, that is fully opaque, for a widget that was never configured.
     */
    public static int getBackgroundTransparency(Context context, int someWidgetId) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        return settings.getInt(PREF_PREFIX_KEY + someWidgetId + BGR_TRAN, 0);
    }

    /**
     * Converts positions in goals into goal ids stored as strings, so the selection survives the
     * list being reordered. Every index must be valid for goals. Null indexes or an invalid widget
     * id leave the stored set as it was, and an empty list stores an empty set.
     */
    public static void saveSelectedGoals(Context context, int someWidgetId, ArrayList<Integer> selectedIndexes, ArrayList<Goals> goals) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor prefsEdit = settings.edit();
        if (selectedIndexes != null && someWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            Set<String> mySet = new HashSet<String>();
// Add the ids of the selected goals
            for (Integer index : selectedIndexes) {
                mySet.add(String.valueOf(goals.get(index).ID));
            }
            prefsEdit.putStringSet(PREF_PREFIX_KEY + someWidgetId + SELECTED_TILE_GOALS,
                    mySet);
            prefsEdit.commit();
        }
    }

    /**
     * Id-based counterpart of saveSelectedGoals, used when ids are already at hand, as in
     * removeGoalFromWidgets. Duplicate ids collapse into one entry of the set.
     */
    public static void saveSelectedGoalIds(Context context, int widgetId,
                                           ArrayList<Long> selectedGoalIds) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor prefsEdit = settings.edit();
        if (selectedGoalIds != null && widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            Set<String> mySet = new HashSet<String>();
// Add the ids of the selected goals
            for (Long id : selectedGoalIds) {
                mySet.add(String.valueOf(id));
            }
            prefsEdit.putStringSet(PREF_PREFIX_KEY + widgetId + SELECTED_TILE_GOALS,
                    mySet);
            prefsEdit.commit();
        }
    }

    /**
     * All three remove helpers use apply: the in-memory preferences change at once and the disk
     * write happens later.
     */
    private static void removeBackgroundColor(Context context, int someWidgetId) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor prefsEdit = settings.edit();
        prefsEdit.remove(PREF_PREFIX_KEY + someWidgetId + BGR_COL);
        prefsEdit.apply();
    }

    private static void removeBackgroundTransparency(Context context, int someWidgetId) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor prefsEdit = settings.edit();
        prefsEdit.remove(PREF_PREFIX_KEY + someWidgetId + BGR_TRAN);
        prefsEdit.apply();
    }

    private static void removeSelectedGoals(Context context, int someWidgetId) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor prefsEdit = settings.edit();
        prefsEdit.remove(PREF_PREFIX_KEY + someWidgetId + SELECTED_TILE_GOALS);
        prefsEdit.apply();
    }

    /**
     * Reads the stored set, defaulting to empty, and parses each string to a long. Strings that
     * fail to parse are skipped, so the result may be empty but is never null. Its order follows
     * the HashSet, not the order in which goals were selected.
     */
    public static ArrayList<Long> getSelectedGoalIds(Context context, int widgetId) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        Set<String> mySet = settings.getStringSet(PREF_PREFIX_KEY + widgetId + SELECTED_TILE_GOALS,
                new HashSet<String>());
        // Iterates over a copy, so the set object held by SharedPreferences is never touched.
        mySet = new HashSet<String>(mySet);
        ArrayList<Long> selectedGoalIds = new ArrayList<Long>();
        for (String idString : mySet) {
            try {
                long id = Long.parseLong(idString);
                selectedGoalIds.add(id);
            } catch (NumberFormatException ex) {
                // Skip ids that cannot be parsed
            }
        }
        return selectedGoalIds;
    }

    /**
     * Here selectedGoalIds holds positions in the goals field, as built in onCreate, and the goals
     * field must already be loaded. Descriptions are joined with newlines, and each line becomes
     * one bullet.
     */
    void displaySelectedGoals(ArrayList<Integer> selectedGoalIds, int timePeriod) {
        TextView tv = findViewById(R.id.selectedGoalsTextView);
        if (selectedGoalIds != null && selectedGoalIds.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (Integer index : selectedGoalIds) {
                sb.append(this.goals.get(index).getDescription(timePeriod, false, this));
                sb.append("\n");
            }
            SpannableStringBuilder sp = buildBulletText(sb.toString());
            tv.setText(sp);
        } else {
            tv.setText("No goals selected");
        }

    }

    /**
     * Each line gets its own BulletSpan. Lines are rejoined with newlines except after the last
     * one. split drops trailing empty strings, so the final newline added by displaySelectedGoals
     * makes no empty bullet.
     */
    private SpannableStringBuilder buildBulletText(String string) {
        String[] lines = string.split("\n");
        // The cast truncates after multiplying. Density 2.625 gives 26 px.
        int gapWidth = (int) (getResources().getDisplayMetrics().density * 10); // gap between the bullet and text
        SpannableStringBuilder sb = new SpannableStringBuilder();
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            SpannableString spannableString = new SpannableString(line);
            spannableString.setSpan(new BulletSpan(gapWidth), 0, line.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            sb.append(spannableString);
            if (i < (lines.length - 1))
                sb.append("\n");
        }

        return sb;
    }

    /**
     * Rounds to a whole percentage in the default locale; 0.8 gives "80%" and 0.996 gives "100%".
     */
    public static String formatPercent(float amount) {
        return String.format("%.0f", amount * 100) + "%";
    }

    /**
     * Stores "true" or "false" as a user property through the application class; the provider sets
     * it to false when its last widget is disabled.
     */
    public static void saveMultiWidgetUserFlag(Context context, boolean isUser) {
        FitBrowserApplication.setUserProperty(context, "multi_widget_user",
                String.valueOf(isUser));
    }
}
