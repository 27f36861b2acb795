/*
 * Adapts a list of DashboardEntry objects to a RecyclerView by letting each entry create and bind
 * its own view. An entry's layout id is its view type, and its ID is its stable item id. View
 * holders report clicks back through the notify methods, which forward them to an optional
 * OnGoalClickListener. As the move listener of SwipeDragItemCallback, it passes each move to the
 * SyncCallback and highlights the row while it is held. When the gesture ends it restores the
 * background and then tells the callback the gesture is complete.
 */
package net.garredex.fitbrowser;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.garredex.fitbrowser.dashboard.DashboardEntry;
import net.garredex.fitbrowser.goals.Goals;

public class DashboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SwipeDragItemCallback.ItemMoveListener{

    /**
     * Held by reference, not copied; setItems only swaps the list, so the caller must also call a
     * notify method before the view reflects the change.
     */
    ArrayList<DashboardEntry> items = null;
    OnGoalClickListener listener = null;
    private SyncCallback moveHandler;
    private Context context;

    public DashboardAdapter(ArrayList<DashboardEntry> entries,
                            OnGoalClickListener listener,
                            SyncCallback moveHandler,
                            Context context)
    {
        items = entries;
        this.listener = listener;
        this.moveHandler = moveHandler;
        this.context = context;
        // With stable ids, each entry's ID must be unique within the list, since RecyclerView
        // matches views to items through getItemId.
        setHasStableIds(true);
    }

    public void setItems(ArrayList<DashboardEntry> items)
    {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int layoutId) {
        RecyclerView.ViewHolder newHolder = null;

        for (DashboardEntry entry : items) {

            if (entry.getLayoutId() == layoutId) {
                newHolder = entry.createViewHolder(parent);
                break;
            }
        }
        return newHolder;
    }

    public void notifyGoalClick(View itemView, int controlResourceId, Goals goal)
    {
        // Each notify method does nothing when no listener was given.
        if (this.listener != null)
        {
            listener.showGoalMenu(itemView, controlResourceId, goal);
        }
    }

    public void notifyItemClick(View itemView, int controlResourceId)
    {
        if (this.listener != null)
        {
            listener.onItemClick(itemView, controlResourceId);
        }
    }

    public void notifyItemButtonClick(View itemView, int layoutId)
    {
        if (this.listener != null)
        {
            listener.showEntryMenu(itemView, layoutId);
        }
    }

    public void notifyItemLongClick(View itemView, int layoutId)
    {
        if (this.listener != null)
        {
            listener.showGoalWeightMenu(itemView, layoutId);
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).ID;
    }

    @Override
    public int getItemViewType(int position)
    {
        return items.get(position).getLayoutId();
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        items.get(position).bindViewHolder(holder);
    }


    public interface OnGoalClickListener
    {
        public void showGoalMenu(View listItem, int resId, Goals goalType);
        public void onItemClick(View listItem, int position);
        public void showEntryMenu(View listItem, int layoutId);
        public void showGoalWeightMenu(View listItem, int layoutId);
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition)
    {
        // Only reports the two positions; items itself is not reordered here.
        moveHandler.onProgress(fromPosition, toPosition);
    }

    @Override
    public void onItemSwiped(RecyclerView.ViewHolder viewHolder)
    {
        viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.row_selected_color));
    }

    @Override
    public void onItemCleared(RecyclerView.ViewHolder viewHolder)
    {
        viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.backgroundColor));
        moveHandler.onComplete();
    }
}
