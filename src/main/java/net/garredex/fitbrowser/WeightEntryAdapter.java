/*
 * Binds a list of weight measurements to RecyclerView rows, each showing the reading's date and a
 * text that combines the formatted weight and body fat percentage. Rows recorded by this app stay
 * clickable, while rows from other sources are disabled and greyed out. Clicks reach the
 * ItemClickListener through the row's view tag, which onBindViewHolder sets and the view holder
 * reads back, so a holder reports clicks only after it has been bound.
 */
package net.garredex.fitbrowser;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class WeightEntryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<WeightMeasurement> items = null;

    ItemClickListener listener = null;

    /**
     * Body fat is printed with at most one decimal digit and no trailing zero, so 20.0 prints as
     * 20.
     */
    DecimalFormat weightFormat = new DecimalFormat("###.#");
    int unit = 0;

    UnitFormatter weightConverter = null; //convert the weight values according to our selected unit

    //click callbacks for the rows
    public interface ItemClickListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    /**
     * Replaces the list and redraws all rows; a null list shows no rows, since getItemCount then
     * returns 0.
     */
    public void setItems(ArrayList<WeightMeasurement> weightEntries) {
        items = weightEntries;
        notifyDataSetChanged();
    }

    public WeightEntryAdapter(ArrayList<WeightMeasurement> weights, int units, ItemClickListener listener) {
        weightConverter = new UnitFormatter(8, units);
        items = weights;
        this.unit = units;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup container, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.modify_weight_row, container, false);
        WeightViewHolder vh = new WeightViewHolder(view);
        return vh;
    }

    //Static inner class to initialize the views of rows
    public static class WeightViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView dateView;
        TextView weightView;

        ConstraintLayout row;

        public WeightViewHolder(View v) {
            super(v);
            dateView = (TextView) v.findViewById(R.id.dateTextView);
            weightView = (TextView) v.findViewById(R.id.weightTextView);

            row = (ConstraintLayout) v.findViewById(R.id.constraintLayout);
            row.setOnClickListener(this);
            row.setOnLongClickListener(this);
        }
        @Override
        public void onClick(View v) {
            // NO_POSITION means the holder's row was removed or is waiting for layout, so the
            // click is ignored.
            int pos = getAdapterPosition();
            // The listener comes from the row's tag rather than a field, because this class is
            // static and has no adapter reference.
            ItemClickListener listener = (ItemClickListener) v.getTag();
            if (pos != RecyclerView.NO_POSITION && listener != null) {

                // Notify the listener
                listener.onItemClick(v, pos);
            }
        }

        @Override
        public boolean onLongClick(View v) {

            int pos = getAdapterPosition();
            ItemClickListener listener = (ItemClickListener) v.getTag();
            if (pos != RecyclerView.NO_POSITION && listener != null) {
                // Notify the listener
                listener.onItemLongClick(v, pos);
            }

            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }
    }

    @Override
    public int getItemCount() {
        if (items != null)
            return items.size();
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WeightViewHolder vh = (WeightViewHolder) holder;
        Context context = vh.dateView.getContext();

        WeightMeasurement weightItem = items.get(position);

        StringBuilder output = new StringBuilder();

        float bodyFat = weightItem.getBodyFat();
        float bodyWeight = weightItem.getWeight();
        // With weight 80 and body fat 20.5, the text is the formatted weight, a comma and three
        // spaces, the body fat label and "20.5 %". With no weight, only the label and value
        // remain, capitalised. With neither, the text is empty.
        if(bodyWeight > 0) {
            output.append(weightConverter.format(bodyWeight));
        }
        if (bodyFat > 0 && bodyWeight > 0) {
            output.append(",   ");
            output.append(context.getString(R.string.bodyfat2));
            output.append(weightFormat.format(bodyFat));
            output.append(" %");
        }
        else if (bodyFat > 0){
            output.append(context.getString(R.string.bodyfat2));
            output.append(weightFormat.format(bodyFat));
            output.append(" %");
            //Capitalize the 1st letter when there is no weight in front
            output.setCharAt(0, Character.toUpperCase(output.charAt(0)));
        }

        vh.dateView.setText(DateUtils.formatDateTime(context, (long) weightItem.getTimestamp(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL));

        vh.weightView.setText(output);

        // The transition name is the row position as text, so it follows the row's current
        // position and is set again on every bind.
        ViewCompat.setTransitionName(vh.row, String.valueOf(vh.getAdapterPosition()));

        //Set listener in the tag of the view so we can retrieve it at runtime
        vh.row.setTag(this.listener);

        //Enable or disable based on which source added the record
        if (weightItem.getSource() != null && weightItem.getSource().equals("net.garredex.fitbrowser")) {
            // Only records whose source equals the app's package name reach this branch and stay
            // editable, and a null source counts as foreign.
            vh.row.setEnabled(true);
            vh.row.setClickable(true);
            vh.row.setLongClickable(true);
            vh.dateView.setTextColor(ContextCompat.getColor(context, R.color.color_medium_emphasis_text));
            vh.weightView.setTextColor(ContextCompat.getColor(context, R.color.color_emphasis_text));
        } else {
            // Every flag and color is set in both branches, because recycled holders keep the
            // state of the row they showed before.
            vh.row.setEnabled(false);
            vh.row.setClickable(false);
            vh.row.setLongClickable(false);
            vh.dateView.setTextColor(ContextCompat.getColor(context, R.color.color_disabled_text));
            vh.weightView.setTextColor(ContextCompat.getColor(context, R.color.color_disabled_text));
        }
    }

}
