/*
 * Builds one row of a workout's exercise table in a dashboard list, with title, subtitle,
 * duration, reps and weight columns. createViewHolder inflates the row layout and the holder
 * caches its five text views; bindViewHolder then picks one of three styles from the bold and
 * emphasized flags and whether a subtitle is present, and fills in the texts. hasLaps lets callers
 * check whether a workout has any exercises to show before adding rows.
 */
package net.garredex.fitbrowser.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import net.garredex.fitbrowser.WorkoutStats;
import net.garredex.fitbrowser.DashboardAdapter;
import net.garredex.fitbrowser.R;
import net.garredex.fitbrowser.dashboard.DashboardEntry;

// Entry responsible for the row describing a single set during the workout.
public class ExerciseRowEntry extends DashboardEntry {
    private final String title;
    private final String subtitle;
    private final String duration;
    private final String reps;
    private final String weight;

    /**
     * Style flags: bold wins over emphasized, and emphasized only counts when the row has no
     * subtitle.
     */
    boolean bold = false;
    boolean emphasized = false;

    /**
     * True only when the workout is non-null and its exercise list is non-null and non-empty.
     */
    public static boolean hasLaps(WorkoutStats workout) {
        if ( workout != null ){
            if ((workout.exercises != null) && (workout.exercises.size() != 0)) {
                return true;
            }
        }
        return false;
    }

    public ExerciseRowEntry(Context context, DashboardAdapter adapter, String title, String subtitle,
                            String duration, String reps, String weight, boolean bold, boolean emphasized) {
        super(adapter, "ExerciseRowEntry", context);
        this.title = title;
        this.subtitle = subtitle;
        this.duration = duration;
        this.reps = reps;
        this.weight = weight;
        this.bold = bold;
        this.emphasized = emphasized;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder) {
        ExerciseRowEntry.ExerciseViewHolder exercisesHolder = (ExerciseRowEntry.ExerciseViewHolder) holder;
        // Holders are recycled, so each branch sets colour and typeface explicitly instead of
        // relying on the view's earlier state. Bold keeps the current font family and only changes
        // the style, all columns in the minor colour.
        if ( bold ){
            exercisesHolder.titleView.setTextColor(ContextCompat.getColor(context, R.color.activity_minor_text_color));
            exercisesHolder.titleView.setTypeface(exercisesHolder.titleView.getTypeface(), Typeface.BOLD);
            exercisesHolder.subtitleView.setTextColor(ContextCompat.getColor(context, R.color.activity_minor_text_color));
            exercisesHolder.subtitleView.setTypeface(exercisesHolder.subtitleView.getTypeface(), Typeface.BOLD);
            exercisesHolder.durationView.setTextColor(ContextCompat.getColor(context, R.color.activity_minor_text_color));
            exercisesHolder.durationView.setTypeface(exercisesHolder.durationView.getTypeface(), Typeface.BOLD);
            exercisesHolder.repsView.setTextColor(ContextCompat.getColor(context, R.color.activity_minor_text_color));
            exercisesHolder.repsView.setTypeface(exercisesHolder.repsView.getTypeface(), Typeface.BOLD);
            exercisesHolder.weightView.setTextColor(ContextCompat.getColor(context, R.color.activity_minor_text_color));
            exercisesHolder.weightView.setTypeface(exercisesHolder.weightView.getTypeface(), Typeface.BOLD);
        } else if ( emphasized && (subtitle == null) ){
            exercisesHolder.titleView.setTextColor(ContextCompat.getColor(context, R.color.activity_major_text_color));
            // A null typeface with NORMAL resets to the default family, which also undoes a bold
            // style left from an earlier bind.
            exercisesHolder.titleView.setTypeface(null, Typeface.NORMAL);
            exercisesHolder.durationView.setTextColor(ContextCompat.getColor(context, R.color.activity_major_text_color));
            exercisesHolder.durationView.setTypeface(null, Typeface.NORMAL);
            exercisesHolder.repsView.setTextColor(ContextCompat.getColor(context, R.color.activity_major_text_color));
            exercisesHolder.repsView.setTypeface(null, Typeface.NORMAL);
            exercisesHolder.weightView.setTextColor(ContextCompat.getColor(context, R.color.activity_major_text_color));
            exercisesHolder.weightView.setTypeface(null, Typeface.NORMAL);
        } else {
            // In the plain style a row with a subtitle gets the header colour for its title, while
            // one without uses the major colour.
            if ( subtitle != null ){
                exercisesHolder.titleView.setTextColor(ContextCompat.getColor(context, R.color.activity_header_text_color));
            } else {
                exercisesHolder.titleView.setTextColor(ContextCompat.getColor(context, R.color.activity_major_text_color));
            }
            exercisesHolder.titleView.setTypeface(null, Typeface.NORMAL);
            exercisesHolder.subtitleView.setTextColor(ContextCompat.getColor(context, R.color.activity_major_text_color));
            exercisesHolder.subtitleView.setTypeface(null, Typeface.NORMAL);
            // Numeric columns stay in the minor colour in the plain style.
            exercisesHolder.durationView.setTextColor(ContextCompat.getColor(context, R.color.activity_minor_text_color));
            exercisesHolder.durationView.setTypeface(null, Typeface.NORMAL);
            exercisesHolder.repsView.setTextColor(ContextCompat.getColor(context, R.color.activity_minor_text_color));
            exercisesHolder.repsView.setTypeface(null, Typeface.NORMAL);
            exercisesHolder.weightView.setTextColor(ContextCompat.getColor(context, R.color.activity_minor_text_color));
            exercisesHolder.weightView.setTypeface(null, Typeface.NORMAL);
        }
        exercisesHolder.titleView.setText(title);
        // A null subtitle is written as empty text so a recycled view does not keep an earlier
        // row's subtitle.
        if ( subtitle != null ){
            exercisesHolder.subtitleView.setText(subtitle);
        } else {
            exercisesHolder.subtitleView.setText("");
        }
        exercisesHolder.durationView.setText(duration);
        exercisesHolder.repsView.setText(reps);
        exercisesHolder.weightView.setText(weight);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(getLayoutId(), parent, false);
        return new ExerciseViewHolder(view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_exercises_row;
    }



    /**
     * Caches the five column views of one inflated row so binding does not search the layout
     * again.
     */
    public static class ExerciseViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView subtitleView;
        TextView durationView;
        TextView repsView;
        TextView weightView;

        public ExerciseViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.firstTextView);
            subtitleView = itemView.findViewById(R.id.exerciseTextView);
            durationView = itemView.findViewById(R.id.durationTextView);
            repsView = itemView.findViewById(R.id.repTextView);
            weightView = itemView.findViewById(R.id.weightTextView);
        }
    }

}
