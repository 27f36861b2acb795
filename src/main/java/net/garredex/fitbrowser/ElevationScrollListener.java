/*
 * Gives the date selection bar a shadow while the list is scrolled away from its top, and makes it
 * flat again once the top is reached.
 */
package net.garredex.fitbrowser;

import androidx.recyclerview.widget.RecyclerView;

class ElevationScrollListener extends RecyclerView.OnScrollListener
{
    final SleepFragment owner;
    final DateSelectionView selectionView;

    ElevationScrollListener(SleepFragment owner, DateSelectionView selectionView)
    {
        this.owner = owner;
        this.selectionView = selectionView;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy)
    {
        super.onScrolled(recyclerView, dx, dy);

        if (recyclerView.canScrollVertically(-1))
        {
            // 4 dp is converted to pixels with the screen density, e.g. 4 × 2.75 = 11 px.
            float scale = owner.getResources().getDisplayMetrics().density;
            selectionView.setElevation(4 * scale);
        } else
            selectionView.setElevation(0);
    }
}
