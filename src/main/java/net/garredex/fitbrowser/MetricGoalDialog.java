/*
 * Full-screen dialog for adding or editing a metric goal. newInstance stores the goal's
 * measurement, value, filters, color and recurrence in arguments. onCreate restores them and turns
 * the saved exercise names into positions in the view model's exercise list, adding any names that
 * list lacks. onCreateView builds the toolbar and inputs, and measurementIndex decides the number
 * input type and whether the filter field shows activities, exercises or is disabled. Picker
 * listeners read and update the package-visible fields, and logEvent reports them.
 */
package net.garredex.fitbrowser;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import net.garredex.fitbrowser.goals.Goals;

public class MetricGoalDialog extends DialogFragment implements FitBrowser.HelpProvider {

    public static String TAG = "MetricGoalDialog";
    private View rootView = null;
    private ArrayList<Goals> goals = null;

    GoalsViewModel viewModel;
    /**
     * Position in METRIC_NAMES, also used to look up the unit label row; -1 until a measurement is
     * known.
     */
    int measurementIndex = -1;
    int recurrenceIndex = -1;
    int colorIndex = -1;
    ArrayList<Integer> activityIndices = new ArrayList<>();
    /**
     * Holds the same selection as exerciseIndices, kept as names; onCreate derives the indices
     * from these names.
     */
    ArrayList<String> selectedExerciseNames = new ArrayList<>();
    ArrayList<Integer> exerciseIndices = new ArrayList<>();
    /**
     * Readable names of every exercise, filled in onCreate from the view model for the exercise
     * picker.
     */
    String[] allExerciseNames = null;

    TextInputEditText amountInput;
    TextInputLayout activityLayout = null;
    TextInputLayout amountLayout = null;
    /**
     * Chooses the unit column in unitLabelsLong, and newInstance uses it to convert the stored
     * goal value.
     */
    int unitIndex = 0;
    /**
     * Stored in the chosen unit; -1 until a goal value is known.
     */
    float goalValue = -1;
    int goalIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
        Bundle args = getArguments();
        if (args!=null) {
            // Unlike FrequencyGoalDialog, missing keys default to -1 here; newInstance always sets
            // arguments, so a new goal runs this branch with only unitIndex present.
            goalIndex = args.getInt("goalIndex",-1);
            measurementIndex = args.getInt("selectedMeasurement",-1);
            colorIndex = args.getInt("colorIndex",-1);
            recurrenceIndex = args.getInt("recurranceUnitNameIndex",-1);
            activityIndices = args.getIntegerArrayList("activityNameIndex");
            // null when the key is missing; it is replaced by an empty list below, even when there
            // are no arguments.
            selectedExerciseNames = args.getStringArrayList("exercisesNameIndex");
            goalValue = args.getFloat("goalValueF",-1);
            unitIndex = args.getInt("unitIndex",0);
            if (activityIndices==null) activityIndices = new ArrayList<>();
        }
        if (selectedExerciseNames==null) selectedExerciseNames = new ArrayList<>();
        if (getActivity()!=null) {
            viewModel = ViewModelProviders.of(getActivity()).get(GoalsViewModel.class);
        }
        // Converting the names can add unknown names to the view model's list (see
        // namesToIndices), so the indices match the list the pickers see afterwards.
        exerciseIndices = namesToIndices( selectedExerciseNames, viewModel );
        allExerciseNames = viewModel.getReadableExerciseNames().toArray(new String[]{});
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.metric_goal_dialog, container, false);
        if (viewModel!=null) {
            goals = viewModel.getGoals().getValue();
        }
        Toolbar mToolbar = rootView.findViewById( R.id.toolbar );
        Context context = getContext();
        Drawable icon = context.getDrawable( R.drawable.ic_close_black_24dp );
        if (icon != null) icon.setTint( context.getResources().getColor(R.color.primaryTextColor) );
        mToolbar.setNavigationIcon( icon );
        mToolbar.setNavigationOnClickListener( new DismissViewClickListener( this ) );
        mToolbar.inflateMenu(R.menu.dialog_save_menu);
        mToolbar.setOnMenuItemClickListener(new GoalMenuItemClickListener(this, context));

        activityLayout = rootView.findViewById(R.id.filterActivityTextInputLayout);
        TextView screenTitle = rootView.findViewById(R.id.textView111);
        if (goalIndex==-1) screenTitle.setText("Add Metric Goal");
        else screenTitle.setText("Modify Metric Goal");
        amountLayout = rootView.findViewById(R.id.amount_textInputLayout);
        amountInput = rootView.findViewById(R.id.activity1);
        // Measurement 4 accepts decimals; every other measurement, including -1, accepts whole
        // numbers only.
        if (measurementIndex==4) amountInput.setInputType( InputType.TYPE_CLASS_NUMBER |
                InputType.TYPE_NUMBER_FLAG_DECIMAL );
        else amountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        TextInputEditText activityInput = rootView.findViewById(R.id.filterActivityTextInputEditText);
        activityInput.setOnClickListener(new ActivityPickerListener(this, context, activityInput));
        TextInputEditText measurementInput = rootView.findViewById(R.id.activity2);
        measurementInput.setOnClickListener(new MeasurementClickListener(this, measurementInput, activityInput, context));
        TextInputEditText periodInput = rootView.findViewById(R.id.activity3);
        periodInput.setOnClickListener(new PeriodPickerClickListener( this, periodInput ));
        TextInputEditText colorInput = rootView.findViewById(R.id.colorTextInput);
        colorInput.setOnClickListener(new ColorPickerClickListener( this, colorInput ));
        if (goalIndex!=-1) {

            // Whole-number measurements are shown truncated toward zero, so a stored 12.7 appears
            // as 12 for any measurement other than 4.
            if (measurementIndex==4) amountInput.setText(String.valueOf(goalValue));
            else amountInput.setText(String.valueOf((int) goalValue));
            measurementInput.setText(Goals.METRIC_NAMES[measurementIndex]);
            periodInput.setText(Goals.RECURRANCE_NAMES[recurrenceIndex]);
            colorInput.setText(Goals.GOAL_COLORS_NAMES[colorIndex]);
        }
        // Measurement 5 disables the filter and shows the text Goals produces for a null activity
        // list.
        if (measurementIndex==5) {
            activityInput.setEnabled(false);
            activityInput.setText( Goals.getActivityText( context,null,false) );
        } else {
            activityInput.setEnabled(true);
            // Measurements 6 and 7 filter by exercise names, so the field shows the selected
            // exercises and the hint changes from activity to exercise filter.
            if (measurementIndex==6 || measurementIndex==7) {
                activityInput.setText( Goals.getExercisesText( context, selectedExerciseNames,false) );
                activityLayout.setHint( context.getString( R.string.exercise_filter ) );
            } else {
                activityInput.setText( Goals.getActivityText( context, activityIndices, false) );
                activityLayout.setHint( context.getString( R.string.activity_filter ) );
            }
        }
        // convertMetricNames maps the dialog's measurement position to a row of unitLabelsLong,
        // and the hint becomes the amount string followed by that row's long unit label for
        // unitIndex.
        int metricIndex = Goals.convertMetricNames( measurementIndex, false);
        amountLayout.setHint(getString( R.string.amount ) + FitChartBuilder.unitLabelsLong[metricIndex][unitIndex]);

        return rootView;
    }

    /**
     * Maps each name to its position in vm.getExerciseNames(). Names not found get the positions
     * after the current end, in input order, and are then added to the view model in one call.
     * Example: with known names [A, B] and input [B, X, Y], the result is [1, 2, 3] and [X, Y] is
     * passed to addExerciseNames. These positions assume that call appends the names in that
     * order.
     */
    public static ArrayList<Integer> namesToIndices( ArrayList<String> names,
                                                     GoalsViewModel vm ) {
        ArrayList<Integer> exerciseIndices = new ArrayList<>();
        ArrayList<String> missingNames = new ArrayList<>();
        if (names!=null) {
            ArrayList<String> allNames = vm.getExerciseNames();
            int namesNumber = names.size();
            // If the view model returns no list, the loop is skipped, the result stays empty and
            // no names are added.
            if (allNames!=null) {
                int currentSize = allNames.size();
                for (int i = 0; i< namesNumber; i++) {
                    String name = names.get(i);
                    int index = allNames.indexOf(name);
                    if (index != -1) {
                        exerciseIndices.add(index);
                    } else {
                        // unknown names get the next free index and are registered below
                        missingNames.add(name);
                        exerciseIndices.add(currentSize);
                        currentSize++;
                    }
                }
            }
            if (missingNames.size()>0) {
                vm.addExerciseNames(missingNames);
            }
        } else exerciseIndices = new ArrayList<>();
        return exerciseIndices;
    }

    public static MetricGoalDialog newInstance(Goals selectedGoal,
                                               int index, int unitIndex) {
        MetricGoalDialog dialog = new MetricGoalDialog();
        Bundle args = new Bundle();
        // The unit is stored even for a new goal, so the hint can show a unit before any goal
        // exists.
        args.putInt("unitIndex", unitIndex);
        if (selectedGoal!=null && index!=-1) {
            int metric = selectedGoal.getMetricObjective().getDataTypeNameIndex();
            // The goal value is converted to the requested unit before it is stored as a float.
            float goalValue = (float) selectedGoal.getMetricObjective().getgoalValue( unitIndex );
            args.putInt("selectedMeasurement", metric);
            args.putFloat("goalValueF", goalValue);
            args.putIntegerArrayList("activityNameIndex", selectedGoal.getActivityType() );
            args.putStringArrayList("exercisesNameIndex", selectedGoal.getExerciseTypes() );
            args.putInt("colorIndex", selectedGoal.getColorIndex());
            args.putInt("recurranceUnitNameIndex",
                    selectedGoal.convertToRecurranceNames(selectedGoal.getRecurrence()));
            args.putInt("goalIndex",index);
        }
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Reverses namesToIndices by looking up each position in vm.getExerciseNames(). Positions at
     * or past the end of that list are skipped, so [0, 5] with three known names gives only the
     * first name.
     */
    public static ArrayList<String> indicesToNames( ArrayList<Integer> indices,
                                                    GoalsViewModel vm ) {
        ArrayList<String> names = new ArrayList<>();
        if (indices!=null) {
            int indicesNumber = indices.size();
            ArrayList<String> allNames = vm.getExerciseNames();
            int currentSize = allNames.size();
            for (int i = 0; i< indicesNumber; i++) {
                int index = indices.get(i);
                if (index<currentSize) names.add( allNames.get( index ) );
            }
        }
        return names;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Stretches the dialog window over the whole screen and applies the slide animation;
            // getDialog can be null when the fragment is not shown as a dialog.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }

    /**
     * Logs the current fields as strings, with the activity text cleaned the same way as in
     * FrequencyGoalDialog: spaces and commas become underscores and plus signs become X.
     */
    final void logEvent( Context context ) {
        Bundle args = new Bundle();
        if (activityIndices!=null) {
            String activityText = Goals.getActivityText( context, activityIndices, true);
            if (activityText != null) {
                activityText = activityText.replaceAll(" ", "_");
                activityText = activityText.replaceAll("\\+", "X");
                activityText = activityText.replaceAll(",", "_");
                args.putString("activityNameIndex", activityText);
            }
        } else {
            // "No goals" is logged only when the index list is null.
            args.putString("activityNameIndex", "No goals");
        }
        args.putString("selectedMeasurement",String.valueOf(measurementIndex));
        args.putString("colorIndex",String.valueOf(colorIndex));
        args.putString("recurranceUnitNameIndex",String.valueOf(recurrenceIndex));
        // An unset value is logged as "-1.0", because String.valueOf formats the float with a
        // decimal.
        args.putString("goalValueF",String.valueOf(goalValue));
        args.putString("goalIndex",String.valueOf(goalIndex));
        FitBrowserApplication.logEvent(context, "CreateMetricGoal", args);
    }

    @Override
    public String getHelpUrl() {
        return "https://help.example/goals.html#metric";
    }
}
