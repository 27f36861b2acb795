/*
 * Full-screen dialog for adding or editing a frequency goal. newInstance packs an existing goal
 * into arguments, and onCreate unpacks them into package-visible fields that the picker listeners
 * read and update. onCreateView then builds the toolbar and inputs and fills them in edit mode. A
 * goalIndex of -1 marks a new goal, and logEvent reports the current field values to the
 * application's event log.
 */
package net.garredex.fitbrowser;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;

import net.garredex.fitbrowser.goals.Goals;

public class FrequencyGoalDialog extends DialogFragment implements FitBrowser.HelpProvider {

    public static String TAG = "FrequencyGoalDialog";
    private View rootView = null;
    private ArrayList<Goals> goals = null;

    /**
     * Shared with the activity's other fragments, because onCreate scopes it to the hosting
     * activity.
     */
    GoalsViewModel viewModel = null;
    ArrayList<Integer> activityIndices = new ArrayList<>();
    /**
     * Stays -1 only when the dialog has no arguments; otherwise onCreate sets the stored value, or
     * 0 if the key is missing.
     */
    int frequency = -1;
    int recurrenceIndex = -1;
    int colorIndex = -1;

    TextInputEditText frequencyInput;
    /**
     * -1 means a new goal; any other value is the position that newInstance received with the
     * goal.
     */
    int goalIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
        Bundle args = getArguments();
        // A new goal has no arguments, so every field keeps its default of -1 and the activity
        // list stays empty.
        if (args!=null) {
            goalIndex = args.getInt("goalIndex",-1);
            activityIndices = args.getIntegerArrayList("activityNameIndex");
            // These defaults are 0, not -1, so a bundle that lacks a key yields the first color,
            // recurrence or a frequency of 0.
            colorIndex = args.getInt("colorIndex",0);
            frequency = args.getInt("frequency",0);
            recurrenceIndex = args.getInt("recurranceUnitNameIndex",0);
            // getIntegerArrayList returns null for a missing key; an empty list is used instead so
            // later code can always iterate it.
            if (activityIndices==null) activityIndices = new ArrayList<>();
        }
        if (getActivity()!=null) {
            viewModel = ViewModelProviders.of(getActivity()).get(GoalsViewModel.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.frequency_goal_dialog, container, false);
        if (viewModel!=null) {
            // Takes the current LiveData value once; it is null if no goals have loaded yet.
            goals = viewModel.getGoals().getValue()  ;
        }
        Toolbar mToolbar = rootView.findViewById( R.id.toolbar3 );
        Context context = getContext();
        Drawable icon = context.getDrawable( R.drawable.ic_close_black_24dp );
        // The close icon is tinted with the primary text color; if the drawable cannot be loaded,
        // the toolbar gets a null icon.
        if (icon != null) icon.setTint( context.getResources().getColor(R.color.primaryTextColor) );
        mToolbar.setNavigationIcon( icon );
        mToolbar.setNavigationOnClickListener( new FrequencyGoalCloseListener( this ) );
        mToolbar.inflateMenu(R.menu.dialog_save_menu);
        mToolbar.setOnMenuItemClickListener(new GoalMenuItemListener(this,context));
        TextView screenTitle = rootView.findViewById(R.id.textView3);
        if (goalIndex==-1) screenTitle.setText("Add Frequency Goal");
        else screenTitle.setText("Modify Frequency Goal");
        frequencyInput = rootView.findViewById(R.id.frequency_TextInput);
        TextInputEditText activityInput = rootView.findViewById(R.id.activityTextInput2);
        activityInput.setOnClickListener(new ActivityPickerClickListener(this, context, activityInput));
        TextInputEditText periodInput = rootView.findViewById(R.id.timePeriodTextView3);
        periodInput.setOnClickListener(new RecurrencePickerClickListener( this, periodInput ));
        TextInputEditText colorInput = rootView.findViewById(R.id.colorTextInput3);
        colorInput.setOnClickListener(new FrequencyColorPickerClickListener( this, colorInput ));
        // Only edit mode fills the fields, and it uses recurrenceIndex and colorIndex directly as
        // array positions, so both must be valid positions in their name arrays.
        if (goalIndex!=-1) {
            frequencyInput.setText(String.valueOf(frequency));
            activityInput.setText(Goals.getActivityText( context, activityIndices, false ));
            periodInput.setText(Goals.RECURRANCE_NAMES[recurrenceIndex]);
            colorInput.setText(Goals.GOAL_COLORS_NAMES[colorIndex]);
        }
        return rootView;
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

    public static FrequencyGoalDialog newInstance(Goals selectedGoal, int index) {
        FrequencyGoalDialog dialog = new FrequencyGoalDialog();
        // Arguments are set only when a goal and an index are both given; otherwise onCreate finds
        // no arguments and the dialog opens empty as a new goal.
        if (selectedGoal!=null && index!=-1) {
            Bundle args = new Bundle();
            args.putIntegerArrayList("activityNameIndex", selectedGoal.getActivityType() );
            args.putInt("frequency", selectedGoal.getFrequencyObjective().frequency );
            args.putInt("colorIndex", selectedGoal.getColorIndex() );
            args.putInt("recurranceUnitNameIndex",
                    selectedGoal.convertToRecurranceNames(selectedGoal.getRecurrence()) );
            args.putInt("goalIndex",index);
            dialog.setArguments(args);
        }
        return dialog;
    }

    final void logEvent( Context context ) {
        Bundle args = new Bundle();
        // Makes the activity text usable as an event parameter: spaces and commas become
        // underscores and plus signs become X, so "Running, Walking" turns into
        // "Running__Walking".
        if (activityIndices!=null) {
            String activityText = Goals.getActivityText(context, activityIndices, true );
            if (activityText != null) {
                activityText = activityText.replaceAll(" ", "_");
                // replaceAll takes a regular expression, so the plus sign has to be escaped.
                activityText = activityText.replaceAll("\\+", "X");
                activityText = activityText.replaceAll(",", "_");
                args.putString("activityNameIndex", activityText );
            }
        } else {
            // "No goals" is logged only when the index list is null.
            args.putString("activityNameIndex", "No goals");
        }
        // Every value is sent as a string, so unset fields are logged as "-1".
        args.putString("frequency",String.valueOf(frequency));
        args.putString("colorIndex",String.valueOf(colorIndex));
        args.putString("recurranceUnitNameIndex",String.valueOf(recurrenceIndex));
        args.putString("goalIndex",String.valueOf(goalIndex));
        FitBrowserApplication.logEvent(context, "CreateFrequencyGoal", args);
    }

    @Override
    public String getHelpUrl() {
        return "https://help.example/goals.html#frequency";
    }
}
