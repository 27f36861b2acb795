/*
 * Full-screen dialog for creating or editing a weight goal: objective, target amount, plan start
 * and end dates, and color. onCreate reads the arguments built by newInstance into fields, and
 * onCreateView finds the views, takes the current average weight and goals from an activity-scoped
 * GoalsViewModel, observes later weight values and wires the click listeners. The fields
 * objective, goalValue, currentWeight, planStart, planEnd and colorIndex are the state that
 * callbacks read and change. updateCurrentWeight, adjustGoalValue, updateChangeInfo and
 * updateFieldVisibility redraw views from that state, so they need rootView, the inputs and
 * formatter and only work after onCreate and onCreateView have run.
 */
package net.garredex.fitbrowser;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Pair;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

import net.garredex.fitbrowser.goals.Goals;

public class WeightGoalDialog extends DialogFragment implements FitBrowser.HelpProvider{
    private View rootView;
    TextInputEditText objectiveInput;
    TextInputEditText amountInput;
    private TextInputLayout amountLayout;
    TextInputEditText planStartInput;
    private TextInputLayout planStartLayout;
    TextInputEditText planEndInput;
    private TextInputLayout planEndLayout;
    TextInputEditText colorInput;
    private TextInputLayout colorLayout;
    private RelativeLayout planStartRow;
    private TextView plannedEndView;
    public static String TAG = "WeightGoalDialog";
    /**
     * Snapshot of the view model's goal list taken once in onCreateView; stays null when no view
     * model was obtained.
     */
    private ArrayList<Goals> goals = null;
    /**
     * -1 means no objective or color chosen yet; objective values 0, 1 and 2 are the cases
     * updateFieldVisibility and adjustGoalValue branch on.
     */
    int objective = -1, colorIndex = -1;
    /**
     * Epoch milliseconds; onCreate replaces 0 with the current time, so it is set before the view
     * is built.
     */
    long planStart = 0;
    /**
     * 0 means no planned end date; the long-click handler resets it to 0.
     */
    long planEnd = 0;
    int unitIndex = 0;
    /**
     * -1 means no target yet. Kept in the same unit as currentWeight;
     * FitChartBuilder.imperialFactors[unitIndex] scales both for comparison, except when unitIndex
     * is 2.
     */
    float goalValue = -1f;
    /**
     * -1 when creating a new goal; otherwise the edited goal's index, which selects the title and
     * whether fields are prefilled.
     */
    int goalIndex = -1;
    /**
     * -1 while the average weight is unknown, which shows the progress bar and makes
     * adjustGoalValue return at once.
     */
    float currentWeight = 0;
    GoalsViewModel viewModel;

    DecimalFormat decimalFormat = new DecimalFormat("###.#");
    UnitFormatter formatter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);

        // Keys must match those written by newInstance; a missing key falls back to the
        // create-mode default given here.
        Bundle args = getArguments();
        if (args != null) {
            goalIndex = args.getInt("goalIndex", -1);
            colorIndex = args.getInt("colorIndex", -1);
            objective = args.getInt("targetObjective", -1);
            goalValue = args.getFloat("goalValueF", -1);
            unitIndex = args.getInt("unitIndex", 0);
            planStart = args.getLong("planstart", 0);
            planEnd = args.getLong("planend", 0);
        }

        if (planStart==0)
            planStart = System.currentTimeMillis();

        if (getActivity()!=null){
            // Scoped to the activity so this dialog gets the same GoalsViewModel instance as the
            // activity's other users; with no activity it stays null and onCreateView skips all
            // weight data.
            viewModel = ViewModelProviders.of(getActivity()).get(GoalsViewModel.class);
        }

        // The first argument 8 matches the row of FitChartBuilder.unitLabelsLong used for the
        // target hint, so values and label use the same unit.
        formatter = new UnitFormatter(8, unitIndex);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.weight_goal_dialog, container, false);

        objectiveInput = rootView.findViewById(R.id.objective_textInputValue);
        amountLayout = rootView.findViewById(R.id.amount_textInputLayout);
        amountInput = rootView.findViewById(R.id.amount_textInputValue);

        planStartLayout = rootView.findViewById(R.id.planStartTextInputLayout);
        planStartInput = rootView.findViewById(R.id.planStartTextInputEditText);

        planEndLayout = rootView.findViewById(R.id.planEndTextInputLayout);
        planEndInput = rootView.findViewById(R.id.planEndTextInputEditText);

        planStartRow = rootView.findViewById(R.id.plannedStartRelativeLayout);

        colorLayout = rootView.findViewById(R.id.colorTextLayout);
        colorInput = rootView.findViewById(R.id.colorTextInput);
        plannedEndView = rootView.findViewById(R.id.plannedEndTextView);

        // Requires the host activity to be a BaseActivity; the account goes to the session fetch
        // and to the start-date click listener.
        GoogleSignInAccount acct = ((BaseActivity) getActivity()).getSignedInAccount();
        if (viewModel!=null){
            goals = viewModel.getGoals().getValue();
            LiveData<Float> currentWeightData = viewModel.getAverageValue();
            // getValue returns null until the LiveData holds a value; -1 then marks the weight as
            // unknown.
            Float currentWeightDataValue = currentWeightData.getValue();
            if (currentWeightDataValue != null)
                currentWeight = currentWeightDataValue;
            else
                currentWeight = -1;
            // Runs only after the inputs above are found, because it can call adjustGoalValue,
            // which writes amountInput; it also runs before updateChangeInfo so the gain or loss
            // text uses the adjusted target.
            updateCurrentWeight();

            updateChangeInfo();
            // Later weight values arrive through CurrentWeightObserver, bound to the view
            // lifecycle so updates stop once the view is destroyed.
            currentWeightData.observe(getViewLifecycleOwner(), new CurrentWeightObserver(this));

            // The fetch is keyed on the account and planStart; the resulting target range is
            // observed through WeightObserver.
            viewModel.fetchSessions(acct, planStart);
            viewModel.getTargetRange().observe(getViewLifecycleOwner(), new WeightObserver(this));
        }

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        final Context wrapper = getContext();
        Drawable closeIcon = wrapper.getDrawable(R.drawable.ic_close_black_24dp);
        if (closeIcon!=null)
            closeIcon.setTint(wrapper.getResources().getColor(R.color.primaryTextColor));
        toolbar.setNavigationIcon(closeIcon);
        toolbar.setNavigationOnClickListener(new DialogDismissClickListener(this));
        toolbar.inflateMenu(R.menu.dialog_savedelete_menu);
        toolbar.setOnMenuItemClickListener(new MenuItemClickListener(this, wrapper));
        TextView titleView = rootView.findViewById(R.id.textView111);
        // goalIndex -1 is create mode, anything else edit mode.
        if (goalIndex == -1)
            titleView.setText(getString(R.string.addweightgoal));
        else
            titleView.setText(getString(R.string.modifyweightgoal));

        objectiveInput.setOnClickListener(new ObjectiveClickListener(this));

        // The hint is the target label followed by the long unit name for the current unitIndex.
        amountLayout.setHint(getString(R.string.target) + FitChartBuilder.unitLabelsLong[8][unitIndex]);
        amountInput.setOnClickListener(new TargetPickerClickListener(this, wrapper, inflater));

        // The start shows as today's label, or otherwise as a short date with abbreviated month.
        if (DateUtils.isToday(planStart))
            planStartInput.setText(R.string.today);
        else
            planStartInput.setText(DateUtils.formatDateTime(getActivity(), planStart, DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_MONTH));

        planStartInput.setOnClickListener(new SyncClickListener(this, acct));

        // planEnd 0 leaves the field empty.
        if (planEnd>0)
            planEndInput.setText(DateUtils.formatDateTime(getActivity(), planEnd, DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_MONTH));

        planEndInput.setOnClickListener(new PlanEndClickListener(this));

        // A long press offers to clear the end date, only when one is set.
        planEndInput.setOnLongClickListener(v -> {
            if (planEnd > 0) {
                AlertDialog deleteConfirmation = new AlertDialog.Builder(getActivity(), R.style.RoundedCornersDialog)
                        .setMessage("Do you want to delete the planned end date?")
                        .setCancelable(false)
                        .setNegativeButton(android.R.string.no, null)
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                            planEnd = 0;
                            planEndInput.setText(null);
                            dialog.dismiss();
                        }).create();

                // getWindow can return null, so the slide animation is set only when a window
                // exists.
                if (deleteConfirmation.getWindow()!=null)
                    deleteConfirmation.getWindow().getAttributes().windowAnimations = R.style.SlidingDialogAnimation;

                deleteConfirmation.show();

                // true consumes the long click; returning false below, when there is no end date,
                // lets the view's normal long-click handling run.
                return true;
            }

            return false;
        });

        colorInput.setOnClickListener(new ColorSettingsHost(this));

        if (goalIndex != -1){
            // -1 means the stored goal has no target value, so the field stays empty.
            if (goalValue != -1){
                amountInput.setText(formatter.format(goalValue));
            }
            colorInput.setText(Goals.GOAL_COLORS_NAMES[colorIndex]);
            // The guard keeps -1 from being used as an index into the name array.
            if (objective>=0){
                objectiveInput.setText(Goals.TARGET_OBJECTIVE_NAMES[objective]);
            }
        }

        // Called once objective is known; with objective -1 it hides the amount, date and color
        // fields, so a new goal first shows only the objective field.
        updateFieldVisibility();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (dialog != null) {
            // -1 is MATCH_PARENT for width and height, so the dialog fills the screen.
            dialog.getWindow().setLayout(-1, -1);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }

    final void showDatePicker() {
        // Date picker dialog
        Calendar cal = Calendar.getInstance();
        // The picker opens at noon on the plan start day, clamped below to now so it never opens
        // in the future; e.g. a start of today 08:00 with the clock at 10:00 opens at 10:00, since
        // noon is still ahead.
        cal.setTimeInMillis(planStart);
        cal.set(Calendar.HOUR_OF_DAY, 12);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        if (cal.getTimeInMillis()>System.currentTimeMillis())
            cal.setTimeInMillis(System.currentTimeMillis());
        DialogFragment datePicker = AddWeightDialogFragment.newInstance(cal.getTimeInMillis(), 0, 0,
                unitIndex, 1, true);
        datePicker.show(getChildFragmentManager().beginTransaction(), AddWeightDialogFragment.TAG);
    }

    /**
     * Shows how far the target is from the current weight: current 80 with target 75 gives the
     * lose text and 5, target 85 gives the gain text and 5, equal values show only the maintain
     * text.
     */
    final void updateChangeInfo(){
        TextView changeInfoView1 = rootView.findViewById(R.id.weightChangeInfoTextView1);
        TextView changeInfoView2 = rootView.findViewById(R.id.weightChangeInfoTextView2);
        TextView changeInfoValueView = rootView.findViewById(R.id.weightChangeValueInfoTextView);

        // Compared at full precision, so a target of 70.9 stays 70.9.
        float tempGoalValue = goalValue;

        // Either value unknown (current weight -1 or no target) hides all three views.
        if (currentWeight>=0 && tempGoalValue != -1) {
            if (currentWeight < tempGoalValue) {
                changeInfoView1.setText(R.string.gain);
                changeInfoValueView.setText(formatter.format(tempGoalValue - currentWeight));
                changeInfoView1.setVisibility(View.VISIBLE);
                changeInfoView2.setVisibility(View.VISIBLE);
                changeInfoValueView.setVisibility(View.VISIBLE);
            } else if (currentWeight > tempGoalValue) {
                changeInfoView1.setText(R.string.loose);
                changeInfoValueView.setText(formatter.format(currentWeight - tempGoalValue));
                changeInfoView1.setVisibility(View.VISIBLE);
                changeInfoView2.setVisibility(View.VISIBLE);
                changeInfoValueView.setVisibility(View.VISIBLE);
            } else {
                changeInfoView1.setText(R.string.maintain);
                changeInfoView1.setVisibility(View.VISIBLE);
                changeInfoView2.setVisibility(View.GONE);
                changeInfoValueView.setVisibility(View.GONE);
            }
        }else{
            changeInfoView1.setVisibility(View.GONE);
            changeInfoView2.setVisibility(View.GONE);
            changeInfoValueView.setVisibility(View.GONE);
        }
    }

    /**
     * With a known weight, shows it, hides the spinner and re-fits the target through
     * adjustGoalValue; with -1, shows the spinner instead.
     */
    final void updateCurrentWeight(){
        TextView currentWeightTextView = rootView.findViewById(R.id.plannedStartValueTextView);
        ProgressBar progressBar = rootView.findViewById(R.id.weight_progressbar);
        if (currentWeight>=0) {
            currentWeightTextView.setText(formatter.format(currentWeight));
            progressBar.setVisibility(View.GONE);
            currentWeightTextView.setVisibility(View.VISIBLE);
            adjustGoalValue();
        }else{
            currentWeightTextView.setText("");
            currentWeightTextView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Objectives 0 and 1 show every field; 2 hides the end-date input and its label; any other
     * value, including -1, hides all of them.
     */
    final void updateFieldVisibility(){
        switch(objective){
            case 0:
            case 1:
                amountLayout.setVisibility(View.VISIBLE);
                planStartLayout.setVisibility(View.VISIBLE);
                planEndLayout.setVisibility(View.VISIBLE);
                colorLayout.setVisibility(View.VISIBLE);
                planStartRow.setVisibility(View.VISIBLE);
                plannedEndView.setVisibility(View.VISIBLE);
                break;
            case 2:
                amountLayout.setVisibility(View.VISIBLE);
                planStartLayout.setVisibility(View.VISIBLE);
                planEndLayout.setVisibility(View.GONE);
                colorLayout.setVisibility(View.VISIBLE);
                planStartRow.setVisibility(View.VISIBLE);
                plannedEndView.setVisibility(View.GONE);
                break;
            default:
                amountLayout.setVisibility(View.GONE);
                planStartLayout.setVisibility(View.GONE);
                planEndLayout.setVisibility(View.GONE);
                colorLayout.setVisibility(View.GONE);
                planStartRow.setVisibility(View.GONE);
                plannedEndView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Moves the target to the nearest round value on the side of the current weight that the
     * objective needs, or sets it equal for objective 2, and writes it to amountInput.
     */
    final void adjustGoalValue(){
        // Covers the unknown weight (-1); nothing is adjusted until a real weight arrives.
        if (currentWeight <= 0)
            return;
        float changeValue = 0;
        // unitIndex 2 works in whole stones and rounded pounds instead of a scaled decimal value.
        if (unitIndex == 2) {
            Pair<Integer, Double> stonePounds =  UnitFormatter.toStonePounds(currentWeight);
            Pair<Integer, Double> targetStonePounds =  null;
            // only adjust when there is more than one stone of weight
            if (stonePounds.first>1){
                if (objective == 2){
                    goalValue = currentWeight;
                    amountInput.setText(formatter.format(goalValue));
                }else if (objective == 0) {
                    // Only when the target is unset or not below current: 10 st 4.4 lb rounds to
                    // 4, giving 10 st 3 lb; 10 st 0.3 lb rounds to 0, giving 9 st 13 lb.
                    if (goalValue >= currentWeight || goalValue<=0){
                        // decrease by one pound if possible
                        if (Math.round(stonePounds.second) >= 1)
                            targetStonePounds =  Pair.create(stonePounds.first, (double)(Math.round(stonePounds.second) - 1));
                        else{
                            // otherwise decrease by one stone
                            targetStonePounds = Pair.create(stonePounds.first - 1, 13d);
                        }
                    }
                }else if (objective == 1){
                    // Only when the target is not above current: 10 st 12.6 lb rounds to 13,
                    // giving 11 st 0 lb; 10 st 5.2 lb gives 10 st 6 lb.
                    if (goalValue <= currentWeight){
                        // at 13 pounds or more, roll over to the next stone
                        if (Math.round(stonePounds.second) >= 13)
                            targetStonePounds = Pair.create(stonePounds.first + 1, 0d);
                        else{
                            // otherwise increase by one pound
                            targetStonePounds =  Pair.create(stonePounds.first, (double)(Math.round(stonePounds.second) + 1));
                        }
                    }
                }
                // Stays null for objective 2 or when the existing target already lies on the right
                // side, leaving goalValue unchanged.
                if (targetStonePounds!=null){
                    // the target value has been updated
                    goalValue = (float)UnitFormatter.toKilograms(targetStonePounds);
                    amountInput.setText(formatter.format(goalValue));
                }
            }
        }else{

            // Both values are compared in the displayed unit, then converted back when stored.
            changeValue = currentWeight * FitChartBuilder.imperialFactors[unitIndex];
            float tempGoalValue = goalValue * FitChartBuilder.imperialFactors[unitIndex];
            if (objective == 2){
                goalValue = currentWeight;
            }else if (objective == 0) {
                // Shown weight 72.05 truncates to 72, the gap 0.05 is under 0.1, so the target
                // becomes 71; 72.4 gives 72. A valid lower target is kept but still round-trips
                // through the factor.
                if (tempGoalValue >= changeValue || tempGoalValue<=0){
                    // keep only the integer part of the current value
                    tempGoalValue = (int)changeValue;
                    if ((changeValue - tempGoalValue) < 0.1){
                        tempGoalValue -= 1;
                    }
                }
                goalValue = tempGoalValue / FitChartBuilder.imperialFactors[unitIndex];
            }else if (objective == 1) {
                // Shown weight 72.5 truncates to 72 and becomes 73; 72.95 has gap 0.95, at least
                // 0.91, so it becomes 74, keeping the target a clear step above current.
                if (tempGoalValue <= changeValue) {
                    // this needs rounding up
                    tempGoalValue = (int) changeValue;
                    if ((changeValue - tempGoalValue) < 0.91) {
                        tempGoalValue += 1;
                    }else
                        tempGoalValue += 2;
                }
                goalValue = tempGoalValue / FitChartBuilder.imperialFactors[unitIndex];
            }

            // goalValue can still be -1 here only when objective is outside 0 to 2 and no target
            // was given.
            if (goalValue != -1)
                amountInput.setText(formatter.format(goalValue));
        }
    }

    /**
     * Without a goal, or with index -1, only unitIndex is stored and onCreate opens in create mode
     * with its defaults.
     */
    public static WeightGoalDialog newInstance(Goals g, int index, int unitIndex){
        WeightGoalDialog result = new WeightGoalDialog();

        Bundle args = new Bundle();
        args.putInt("unitIndex", unitIndex);
        if (g != null) {
            if (index != -1) {
                args.putFloat("goalValueF", (float)g.getTargetObjective().getgoalValue(0));
                args.putLong("planstart", g.getTargetObjective().getStartTime());
                args.putLong("planend", g.getTargetObjective().getEndTime());
                args.putInt("colorIndex", g.getColorIndex());
                args.putInt("goalIndex", index);
                args.putInt("targetObjective", g.getTargetObjective().getObjective());
            }
        }
        result.setArguments(args);
        return result;
    }

    /**
     * Sends every goal field as a string under the same keys as the argument bundle, in a
     * CreateWeightGoal event.
     */
    void logCreateEvent(Context context){
        Bundle bundle = new Bundle();
        bundle.putString("planstart", String.valueOf(planStart));
        bundle.putString("planend", String.valueOf(planEnd));
        bundle.putString("colorIndex", String.valueOf(colorIndex));
        bundle.putString("goalValueF", String.valueOf(goalValue));
        bundle.putString("goalIndex", String.valueOf(goalIndex));
        bundle.putString("targetObjective", String.valueOf(objective));
        FitBrowserApplication.logEvent(context, "CreateWeightGoal", bundle);
    }

    /**
     * The start picker opens at planStart with now as the latest allowed date; DatePickListener
     * gets both date inputs and the account.
     */
    final void showStartDatePicker(final TextInputEditText planStartInput, final TextInputEditText planEndInput, GoogleSignInAccount account){
        DateRangePicker datePicker = new DateRangePicker("Start date",
                planStart,
                -1,
                System.currentTimeMillis(), new DatePickListener(this, planStartInput, planEndInput, account));
        datePicker.show(getChildFragmentManager(), "sss");
    }

    /**
     * If the plan starts on day D at 15:00, the earliest end is D+1 at 00:00 and the latest is six
     * calendar months after that.
     */
    final void showEndDatePicker(final TextInputEditText planEndInput){
        // the end date must be at least one day after the start
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(planStart);
        cal.add(Calendar.DATE, 1);
        // Midnight is set after adding the day, so the earliest end is the start of the next day
        // rather than 24 hours after the start time.
        com.applandeo.materialcalendarview.utils.DateUtils.setMidnight(cal);
        long endDate = cal.getTimeInMillis();
        // +6 months should be the max time range
        cal.add(Calendar.MONTH, 6);
        long maxEndDate = cal.getTimeInMillis();
        DateRangePicker datePicker = new DateRangePicker("Planned end date",
                planEnd,
                endDate,
                maxEndDate, new EndDateSetListener(this, planEndInput));
        datePicker.show(getChildFragmentManager(), "sss");
    }

    @Override
    public String getHelpUrl() {
        return "https://docs.example/weight.html";
    }
}
