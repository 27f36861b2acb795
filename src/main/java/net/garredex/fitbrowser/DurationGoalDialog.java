/*
 * Full-screen dialog for adding or editing either a duration goal or a sleep goal. It is driven by
 * arguments that newInstanceWithFlag packs from an existing Goals object. onCreate unpacks them
 * into fields and fills in defaults. onCreateView then builds the toolbar, snackbar and inputs
 * from those fields, hiding the activity and recurrence rows for sleep goals. A goalIndex of -1
 * marks a new goal throughout.
 */
package net.garredex.fitbrowser;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import net.garredex.fitbrowser.goals.Goals;

public class DurationGoalDialog extends DialogFragment implements FitBrowser.HelpProvider, View.OnClickListener {
    public static String TAG = "DurationGoalDialog";
    /**
     * Looked up from the activity in onCreate, so it stays null when no activity is attached at
     * that point.
     */
    GoalsViewModel viewModel;

    @Override
    public void onClick(View v) {
        // Runs as the snackbar action: the host is cast to FitBrowser and asked to open the sleep
        // help page.
        BaseActivity activity = (FitBrowser) getActivity();

        if (activity != null) {
            activity.openLink("https://help.example/sleep.html");
        }
    }


    private View rootView;
    private ArrayList<Goals> goals = null;

    ArrayList<Integer> activityTypes = null;
    /**
     * Length in minutes; -1 until known, and only positive values are written into the input.
     */
    long durationMinutes = -1;
    /**
     * Index into Goals.RECURRANCE_NAMES; -1 until known.
     */
    int recurrenceIndex = -1;
    /**
     * Index into Goals.GOAL_COLORS_NAMES; -1 until known.
     */
    int colorIndex = -1;
    int goalIndex = -1;
    boolean isSleepGoal = false;

    TextInputEditText durationInput;
    TextInputLayout durationInputLayout;

    Snackbar snackbar = null;
    CoordinatorLayout snackbarParent = null;

    /**
     * The system calls this to get the DialogFragment's layout, regardless
     * of whether it's being displayed as a dialog or an embedded fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout to use as dialog or embedded fragment
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.duration_goal_dialog, container, false);

        if (viewModel != null) {
           // Takes a snapshot of the goal list when the view is built; the list is not observed
           // afterwards.
           goals = viewModel.getGoals().getValue();
        }


        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar2);
        Context context = getContext();
        // The close icon is tinted with the primary text colour before it becomes the navigation
        // icon.
        Drawable icon = context.getDrawable(R.drawable.ic_close_black_24dp);

        if (icon != null) {
            icon.setTint(context.getResources().getColor(R.color.primaryTextColor));
        }

        toolbar.setNavigationIcon(icon);
        toolbar.setNavigationOnClickListener(new DurationGoalCloseListener(this));

        toolbar.inflateMenu(R.menu.dialog_save_menu);
        toolbar.setOnMenuItemClickListener(new DurationGoalMenuClickListener(this, context));

        TextView title = (TextView) rootView.findViewById(R.id.textView2);

        // The title depends on the goal type and on whether goalIndex refers to an existing goal.
        if (isSleepGoal) {
            if (goalIndex == -1) {
                title.setText(getString(R.string.add_sleep_goal));
            } else {
                title.setText(getString(R.string.modify_sleep_goal));
            }
        } else {
            if (goalIndex == -1) {
                title.setText(getString(R.string.add_duration_goal));
            } else {
                title.setText(getString(R.string.modify_duration_goal));
            }
        }

        durationInput = (TextInputEditText) rootView.findViewById(R.id.duration_TextInput);
        durationInputLayout = (TextInputLayout) rootView.findViewById(R.id.duration_TextInputLayout);

        snackbarParent = (CoordinatorLayout) rootView.findViewById(R.id.durationLayout);
        // Indefinite snackbar whose action is handled by this dialog's onClick. It is shown only
        // for an existing non-sleep goal that tracks sleep activities.
        snackbar = Snackbar.make(snackbarParent, R.string.sleep_snackbar, Snackbar.LENGTH_INDEFINITE);

        this.snackbar.setAction(R.string.sleep_snackbar_button, this);
        this.snackbar.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.primaryTextColor));
        this.snackbar.setActionTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.colorAccent));
        this.snackbar.setBackgroundTint(androidx.core.content.ContextCompat.getColor(context, R.color.snackbar_background_color));

        BaseTransientBottomBar.Behavior behavior = new BaseTransientBottomBar.Behavior();
        // 2 is SwipeDismissBehavior's any-direction constant, so the snackbar can be swiped away
        // either way.
        behavior.setSwipeDirection(2);
        this.snackbar.setBehavior(behavior);

        TextInputEditText activityInput = (TextInputEditText) rootView.findViewById(R.id.activityTextInput);

        // Sleep goals hide the activity row, because onCreate fixes their activity list to the
        // sleep activity.
        if (isSleepGoal) {
            TextInputLayout activityInputLayout = (TextInputLayout) rootView.findViewById(R.id.activityTextInputLayout);
            activityInputLayout.setVisibility(View.GONE);

        }

        activityInput.setOnClickListener(new DurationActivityPickerClickListener(this, context, activityInput));

        TextInputEditText timePeriodTextView = (TextInputEditText) rootView.findViewById(R.id.timePeriodTextView2);

        if (isSleepGoal) {
            TextInputLayout recurranceTextInputLayout = (TextInputLayout) rootView.findViewById(R.id.reccuranceTextInputLayout);
            recurranceTextInputLayout.setVisibility(View.GONE);

        }

        timePeriodTextView.setOnClickListener(new TimePeriodClickListener(this, timePeriodTextView));

        TextInputEditText colorTextInput = (TextInputEditText) rootView.findViewById((R.id.colorTextInput2));
        colorTextInput.setOnClickListener(new DurationColorPickerClickListener(this, colorTextInput));

        // For sleep goals the duration field cannot be typed into; a tap goes to
        // RefreshClickListener instead.
        if (isSleepGoal) {
            durationInput.setFocusable(false);
            durationInput.setOnClickListener(new RefreshClickListener(this));
        }

        if (isSleepGoal) {
            durationInputLayout.setHint(context.getString(R.string.average_sleepminutes_hint));
        }

        // Only existing goals are prefilled. A non-sleep goal whose types are sleep activities
        // gets the average-minutes hint and the snackbar; any other non-sleep goal gets the
        // total-minutes hint.
        if (goalIndex != -1) {
            if (!isSleepGoal) {
                if (Goals.isSleepActivityFromInt(activityTypes)) {
                    durationInputLayout.setHint(context.getString(R.string.average_minutes_hint));
                    snackbar.show();
                } else {
                    durationInputLayout.setHint(context.getString(R.string.total_minutes_hint));
                }
            }

            if (isSleepGoal) {
                if (durationMinutes > 0) {
                    // Sleep durations are shown as elapsed time from milliseconds; for example,
                    // 450 minutes becomes 27,000,000 ms.
                    long durationMillis = durationMinutes*60L*1000L;
                    durationInput.setText(Goals.elapsedTime(durationMillis, 0, false));
                }
            } else {
                if (durationMinutes > 0) {
                    durationInput.setText(String.valueOf(durationMinutes));
                }
            }
            activityInput.setText(Goals.getActivityText(context, activityTypes, false));
            // Both lookups expect the indexes passed for an existing goal to be valid array
            // positions.
            timePeriodTextView.setText(Goals.RECURRANCE_NAMES[recurrenceIndex]);
            colorTextInput.setText(Goals.GOAL_COLORS_NAMES[colorIndex]);
        }


        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);

        Bundle args = getArguments();

        // Missing keys fall back to -1 or false, and a missing type list is replaced by an empty
        // one just below.
        if (args != null) {
            goalIndex = args.getInt("goalIndex", -1);
            activityTypes = args.getIntegerArrayList("activityNameIndex");
            colorIndex = args.getInt("colorIndex", -1);
            durationMinutes = args.getLong("duration", -1);

            recurrenceIndex = args.getInt("recurranceUnitNameIndex", -1);
            isSleepGoal = args.getBoolean("isSleepGoal", false);
        }

        if (activityTypes == null) {
            activityTypes = new ArrayList<>();
        }

        // New sleep goals get recurrence index 0 and the sleep activity list.
        if (isSleepGoal && goalIndex == -1) {
            recurrenceIndex = 0;
            activityTypes = Goals.getSleepActivity();
        }

        if (getActivity() != null) {
            viewModel = androidx.lifecycle.ViewModelProviders.of(getActivity()).get(GoalsViewModel.class);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // safety check
        Dialog dialog = getDialog();

        // getDialog is null when the fragment is shown embedded; as a dialog, the window is
        // stretched to fill the screen and given the slide animation.
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;

            int height = ViewGroup.LayoutParams.MATCH_PARENT;

            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }

    @Override
    public String getHelpUrl() {
        return "https://help.example/goals.html#duration";
    }

    /**
     * Opens a 24-hour TimePickerDialog preset from durationMinutes and hands the result to
     * TimePickerListener. For 450 minutes it shows 7:30. Hours wrap at 24, so 1500 minutes gives
     * 25 % 24 = 1 hour and 0 minutes. Values that are not positive start at 0:00.
     */
    final void showSleepDurationPicker() {

        int minutes = 0;
        int hours = 0;

        if (durationMinutes > 0) {
            minutes = (int) durationMinutes % 60;
            hours = (int) (durationMinutes / 60) % 24;
        }

        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(getContext(), new TimePickerListener(this), hours, minutes, true);
        mTimePicker.setTitle(R.string.sleep_goal_duration_title);
        mTimePicker.show();
    }

    /**
     * Shorthand for newInstanceWithFlag with the sleep flag false.
     */
    public static DurationGoalDialog newInstance(Goals g, int goalIndex) {
        return newInstanceWithFlag(g, goalIndex, false);
    }

    public static DurationGoalDialog newInstanceWithFlag(
            Goals g, int goalIndex, boolean isSleepGoal) {

        DurationGoalDialog dialog = new DurationGoalDialog();
        Bundle args = new Bundle();

        // New goals carry only the sleep flag. Otherwise the dialog gets the goal's types, its
        // duration in minutes, colour, recurrence index and goal index, plus the goal's own sleep
        // flag, which takes the place of the isSleepGoal parameter.
        if (g == null || goalIndex == -1) {
            args.putBoolean("isSleepGoal", isSleepGoal);
        } else {
            args.putIntegerArrayList("activityNameIndex", g.getActivityType());
            args.putLong("duration", g.getDurationObjective().getDuration(TimeUnit.MINUTES));

            args.putInt("colorIndex", g.getColorIndex());
            args.putInt("recurranceUnitNameIndex", g.convertToRecurranceNames(g.getRecurrence()));
            args.putInt("goalIndex", goalIndex);
            args.putBoolean("isSleepGoal", g.isSleepGoal());

        }

        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Builds a bundle from the current fields and logs it as a CreateDurationGoal event; it
     * changes no goal data. In the activity text, spaces and commas become underscores and plus
     * signs become X, so "A + B, C" becomes "A_X_B__C".
     */
    final void saveGoal(Context c) {
        Bundle bundle = new Bundle();

        if (activityTypes != null) {
            String activity = Goals.getActivityText(c, activityTypes, true);

            // When getActivityText returns null, the bundle simply has no activity key.
            if (activity != null) {
                bundle.putString("activityNameIndex", activity.replaceAll(" ", "_").replaceAll("\\+", "X").replaceAll(",", "_"));
            }
        } else {
            bundle.putString("activityNameIndex", "No goals");
        }
        bundle.putLong("duration", durationMinutes);
        bundle.putString("colorIndex", String.valueOf(colorIndex));
        bundle.putString("recurranceUnitNameIndex", String.valueOf(recurrenceIndex));
        bundle.putString("goalIndex", String.valueOf(goalIndex));

        FitBrowserApplication.logEvent(c, "CreateDurationGoal", bundle);
    }
}
