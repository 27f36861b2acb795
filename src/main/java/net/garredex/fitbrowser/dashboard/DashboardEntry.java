package net.garredex.fitbrowser.dashboard;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.annotations.Expose;

import java.util.Random;

import net.garredex.fitbrowser.DashboardAdapter;

/**
 * Base class for all dashboard entries which need creating and binding views
 * during scrolling.
 */
public abstract class DashboardEntry {

    /**
     * A listener interface to receive onClick event callbacks for items in a view.
     */
    public interface cardClickListener {

        /**
         * Invoked when a DashboardEntry view receives a short or long click event.
         *
         * @param v The View being clicked
         * @param position The position in the adapter of the view being clicked
         * @param longClick True if this is a long click
         */
        void cardClicked(View v, int position, boolean longClick);
    }

    /**
     * An entry is identified by type and ID
     */
    @Expose
    public String type;
    @Expose
    public long ID = -1;

    boolean dataLoaded = false;

    DashboardAdapter dashboardAdapter = null;
    public Context context = null;

    public DashboardEntry(DashboardAdapter adapter, String type, Context context) {
        this.type = type;
        dashboardAdapter = adapter;
        this.context = context;

        // Each construction gets a fresh random ID. Collisions are not checked, and the value
        // differs every time an entry is rebuilt.
        ID = new Random().nextLong();
    }

    /**
     * returns the layout resource ID for this view
     * @return the layout resource ID
     */
    public abstract int getLayoutId();

    /**
     * creates a ViewHolder for this entry
     * @param parent the parent view, used to inflate our layout
     * @return a RecyclerView.ViewHolder object implementing this entry
     */
    public abstract RecyclerView.ViewHolder createViewHolder(ViewGroup parent);

    /**
     * binds a ViewHolder for this entry
     * @param holder a RecyclerView.ViewHolder previously returned by createViewHolder
     */
    public abstract void bindViewHolder(RecyclerView.ViewHolder holder);

    /**
     * Needs a non-null adapter. The field starts null and is set only by the constructor or
     * setDashboardAdapter.
     */
    public void notifyItemChanged(int position) {
        dashboardAdapter.notifyItemChanged(position);
    }
    public void setContext(Context context) {
        this.context = context;
    }
    public void setDashboardAdapter(DashboardAdapter adapter) {
        dashboardAdapter = adapter;
    }
}
