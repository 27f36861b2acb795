/*
 * Finds the newest goal data item among the wearable data items by its stored timestamp, applies
 * it through DataLayerListenerService and reloads the goals. Only items whose path matches the
 * goal path are considered. If none match, or the status is not a success, nothing is applied.
 */
package net.garredex.fitbrowser;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMapItem;

import java.util.Iterator;

class WearableDataSuccessListener implements OnSuccessListener<DataItemBuffer>
{
    final FitBrowser browser;

    WearableDataSuccessListener(FitBrowser browser)
    {
        this.browser = browser;
    }

    @Override
    public void onSuccess(DataItemBuffer items)
    {
        if (items == null)
            return;

        DataItem item = null;
        long last_timestamp = 0;

        if (items.getStatus().isSuccess())
        {
            Iterator<DataItem> it = items.iterator();

            // keep the most recent goal data item
            while (it.hasNext())
            {
                DataItem item2 = it.next();

                String path = item2.getUri().getPath();

                if (path.compareTo("/example/fitbrowser/goalwear_data_36") == 0)
                {
                    DataMapItem item3 = DataMapItem.fromDataItem(item2);
                    long timestamp = item3.getDataMap().getLong("timestamp", (long) 0);

                    // Using >= lets a later item win a tie, and an item without a timestamp (read
                    // as 0) is still chosen when it is the only match. For example, timestamps 5,
                    // 9, 9 pick the third item.
                    if (timestamp >= last_timestamp)
                    {
                        last_timestamp = timestamp;
                        item = item2;
                    }

                }
            }

            if (item != null)
            {
                DataLayerListenerService.handleGoalData(item, browser);
                browser.goalsViewModel.reloadGoals(true);
            }
        }

        // Once the result is non-null, the buffer is released on every path, including a failed
        // status.
        items.release();
    }
}
